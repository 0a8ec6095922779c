/*
 * Process-wide static text holders with no logic. Each field starts null until other code assigns
 * it, and flags such as isadministrators are kept as strings, not booleans.
 */
package com.velveza.feedback;

public class NasProperties {
    public static String appVersion;
    public static String account;
    public static String isadministrators;
    public static String isAdminGroup;
    public static String osbit;
    public static String chassis;
    public static String haslcm;
    public static String hasotbakup;
    public static String model;
    public static String serial;
    public static String hostid;
    public static String version;
    public static String platform;
    public static String lanport;
    public static String sataport;
    public static String satabay;
    public static String isfromlocal;
    public static String islocal;
}
