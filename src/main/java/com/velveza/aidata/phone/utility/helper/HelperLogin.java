/*
 * Holds login state shared across the app: static configuration strings copied from a logged-in
 * server by buildUpNASConfig, the server version, and the activity handed to the library login
 * flow. setLoginByAiData in HelperLoginFromLibrary fills these statics after a successful login,
 * and other code reads them through the public fields. The password helpers wrap Des3 and return
 * the input unchanged when it throws.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.Activity;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.module.Member;
import com.velveza.library.login.Server;

/**
 * Shared code for login management
 */

public class HelperLogin {
    public final static String TAG = "HelperLogin";
    public static String version;
    public static String config_account;
    public static String config_isadministrators;
    public static String config_isAdminGroup;
    public static String config_osbit;
    public static String config_model;
    public static String config_serial;
    public static String config_hostid;
    public static String config_chassis;
    public static String config_haslcm;
    public static String config_hasotbakup;
    public static String config_platform;
    public static String config_lanport;
    public static String config_sataport;
    public static String config_satabay;
    public static String config_isfromlocal;
    public static String config_islocal;
    public static String config_version;

    /**
     * Static, so each new HelperLogin replaces the activity for every instance, and
     * init_loginExistedServer uses whichever was set last.
     */
    private static Activity mParentActivity;

    public HelperLogin(Activity activity) {
        mParentActivity = activity;
    }

    // Des3 encode password
    public String ENCODE_PW(String rawPW) {
        try {
            // Any exception is only printed, so a failed encode returns the raw text.
            rawPW = Des3.encode(rawPW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawPW;
    }

    // Des3 decode password
    private String DECODE_PW(String aesPW) {
        // Des3.createSecretKey is called before decoding; encoding in this class does not call it.
        Des3.createSecretKey();
        try {
            aesPW = Des3.decode(aesPW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aesPW;
    }

    // Login to exist server
    public void init_loginExistedServer(Member member) {
        HelperLoginFromLibrary helperLoginFromLibrary = new HelperLoginFromLibrary();
        helperLoginFromLibrary.initLibraryLogin(mParentActivity, member);
    }

    public static String getHost(Member member) {
        String host;
        if (!member.getHost().contains(".")) {
            host = (member.getHost() + ".myasustor.com:" + member.getPort());
        } else {
            if (member.getHost().contains(":")) {
                host = member.getHost();
            } else {
                host = (member.getHost() + ":" + member.getPort());
            }
        }
        return host;
    }

    public static String getVersion() {
        if (version == null) {
            return "0";
        }
        return version.replace(".", "").substring(0, 3);
    }

    public static void setVersion(String version) {
        HelperLogin.version = version;
    }

    /**
     * Overwrites every config_ field from the server in one go; the host id field takes the
     * server's MAC value.
     */
    public static void buildUpNASConfig(Server server) {
        config_account = server.getAccount();
        config_isadministrators = server.getIsadministrators();
        config_isAdminGroup = server.getIsAdminGroup();
        config_osbit = server.getOsbit();
        config_chassis = server.getChassis();
        config_haslcm = server.getHaslcm();
        config_hasotbakup = server.getHasotbakup();
        config_model = server.getModel();
        config_serial = server.getSerial();
        config_hostid = server.getMac();
        config_platform = server.getPlatform();
        config_lanport = server.getLanport();
        config_sataport = server.getSataport();
        config_satabay = server.getSatabay();
        config_isfromlocal = server.getIsfromlocal();
        config_islocal = server.getIslocal();
        config_version = server.getVersion();
    }

}
