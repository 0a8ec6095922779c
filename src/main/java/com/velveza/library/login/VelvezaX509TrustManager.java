/*
 * Implements X509TrustManager with client and server checks that return without throwing for any
 * chain, plus an empty issuer list; the KeyStore passed to the constructor is not kept.
 */
package com.velveza.library.login;

import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts the NAS's self-signed certificate, as the callers' trustAllHosts() asks.
 */
public class VelvezaX509TrustManager implements X509TrustManager {

    public VelvezaX509TrustManager(KeyStore keyStore) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
