package com.velveza.library.login.upload;

/**
 * The upload session, kept apart from User: set by LoginTool(context, true).
 */
public class UploadUser {
    public static String sid;
    public static String hostId;
    public static String account;

    public static String getSid() {
        return sid;
    }

    public static String getHostId() {
        return hostId;
    }

    public static String getAccount() {
        return account;
    }
}
