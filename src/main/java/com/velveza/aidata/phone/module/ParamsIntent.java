/*
 * String constants used as keys for values handed between screens, covering cloud results, action
 * requests and results, upload flags, file and folder paths, names, the member object and its
 * database id.
 */
package com.velveza.aidata.phone.module;

public class ParamsIntent {

    // Base Action
    public static final String FILE_LIST = "file_list";
    public static final String CLOUD_RESULT = "cloud_result";
    public static final String CLOUD_TYPE = "cloud_type";
    public static final String CLOUD_IP = "cloud_ip";
    public static final String ANYWHERE_DOOR = "anywhere_door";
    public static final String CLOUD_IS_NAS = "cloud_is_nas";
    public static final String ACTIONS_TYPE = "actions_type";
    public static final String ACTIONS_RESULT = "actions_result";
    public static final String ACTIONS_REQUEST = "actions_request";

    /**
     * These two values drop the actions_ prefix that the neighbouring action keys use, so the
     * stored key is "upload_file" and "is_upload".
     */
    public static final String ACTIONS_UPLOAD_FILE = "upload_file";
    public static final String ACTIONS_FOLDER_PATH = "actions_folder_path";
    public static final String ACTIONS_IS_UPLOAD = "is_upload";
    public static final String IS_FOLDER = "is_folder";
    public static final String FILE_PATH = "file_path";

    public static final String FILE_DATA = "file_data";
    public static final String ACTIONS_ID = "actions_id";

    /**
     * MEMBER and MEMBER_DB_ID are separate keys, with values "member" and "db_id". Reading with
     * one does not return what was stored under the other.
     */
    public static final String MEMBER = "member";
    public static final String ITEM_TYPE = "item_type";
    public static final String FOLDER_PATH = "folder_path";
    public static final String CURRENT_NAME = "current_name";
    public static final String TARGET_NAME = "target_name";
    public static final String PARENT_FOLDER_NAME = "parent_folder_name";
    public static final String FOLDER_NAME = "folder_name";
    public static final String ACL_PRIVILEGE = "acl_privilege";
    public static final String MEMBER_DB_ID = "db_id";

}
