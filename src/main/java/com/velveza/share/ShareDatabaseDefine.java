/*
 * Holds the source table name and a set of column-name keys. The keys are the same strings as the
 * login table columns in ShareLoginDatabase and the ContentValues keys that ServerLoginDataHelper
 * writes as literals.
 */
package com.velveza.share;

public class ShareDatabaseDefine {
    /**
     * Name of the ServerListDB table that ServerLoginDataHelper reads, not of the provider's login
     * table.
     */
    public final static String TABLE_NAME = "SERVER_LIST_TABLE";
    public final static String CLOUD_ID = "cloudId";
    public final static String HOST = "host";
    public final static String ACCOUNT = "account";
    public final static String PASSWORD = "password";
    public final static String PORT = "port";
    public final static String IS_USE_HTTPS = "isUseHttps";
    public final static String DDNS = "ddns";
    public final static String HOST_ID = "hostId";
    //http
    public final static String PORT_HTTP = "portHttp";
    //https
    public final static String PORT_HTTPS = "portHttps";
    //wanip
    public final static String WAN_IP = "wanIp";
    //server name
    public final static String SERVER_NAME = "serverName";
    public final static String IP_ARRAY = "ipArray";
    public final static String MAC_ARRAY = "macArray";
    public final static String SERIAL = "serial";
    public final static String WOW_USER_NAME = "wowUserName";
    public final static String WOW_PWD = "wowPwd";
    public final static String WOW_DEVICES = "wowDevices";
    public final static String ENABLE_WOW = "enableWow";
}
