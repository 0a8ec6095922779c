package com.velveza.library.login;

/**
 * The address that answered the last login: "http(s)://host:port".
 */
public class WebServer {
    public static String ipPort;
    static String ipUrl;

    public static String getIpUrl() {
        return ipUrl;
    }

    public static String getRedirectedUrl() {
        return ipUrl;
    }
}
