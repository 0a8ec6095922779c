/*
 * Holds the last login's session in static fields that last for the whole process; sid can be
 * written from anywhere, the other fields only from this package, and every field is null until
 * set.
 */
package com.velveza.library.login;

/**
 * The session of the last login: set by LoginTool.
 */
public class User {
    public static String sid;
    static String hostId;
    static String serverName;
    static String port;
    static String account;

    public static String getSid() {
        return sid;
    }

    public static String getHostId() {
        return hostId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static String getPort() {
        return port;
    }
}
