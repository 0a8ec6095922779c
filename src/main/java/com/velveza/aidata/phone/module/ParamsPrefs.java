/*
 * Preference key names for the signed-in account and for app settings, plus one placeholder value
 * for the logged-out state.
 */
package com.velveza.aidata.phone.module;

public class ParamsPrefs {

    /**
     * This is a value rather than a key: a display string, unlike every other constant here.
     */
    public static final String NOT_LOGGED_IN = "{Not Logged in}";

    public static final String AI_DATA_URL = "AiDataUrl";
    public static final String AI_DATA_ACCT = "AiDataAccount";
    public static final String AI_DATA_NAME = "AiDataUserName";
    /**
     * The constant name says SID but the stored key is "AiDataToken", so readers and writers must
     * both go through the constant.
     */
    public static final String AI_DATA_SID = "AiDataToken";
    public static final String AI_DATA_ID = "AiDataId";
    public static final String AI_DATA_IS_ADMIN = "AiDataAdmin";

    public static final String AI_DATA_STORAGE_TYPE = "StorageType";
    public static final String AI_DATA_STORAGE_PATH = "StoragePath";
    public static final String AI_DATA_SORT_TYPE = "SortType";
    public static final String AI_DATA_LOCKSCREEN = "Lockscreen";
    public static final String AI_DATA_LIMITED_SIZE = "LimitedSize";
    public static final String AI_DATA_3G_NOTIFICATION = "ThreeGNotification";
    public static final String AI_DATA_SAME_FILE_HANDLING = "SameFileHandling";
    public static final String AI_DATA_APP_LOCK = "AppLock";
    public static final String AI_DATA_APP_LOCK_PASSWORD = "AppLockPassword";
    /**
     * These two keys use snake_case, unlike the CamelCase keys above them.
     */
    public static final String AI_DATA_DOWNLOAD_SIZE = "download_size";
    public static final String AI_DATA_BYTE_DOWNLOAD_SIZE = "byte_download_size";

}
