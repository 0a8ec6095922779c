/*
 * Decides whether an ACL privilege mask grants given privileges by writing each number as a
 * 13-character binary string and comparing characters at matching positions. The constants are the
 * 13 single-bit flags, from 1 up to 4096, that callers pass as permissions.
 */
package com.velveza.aidata.phone.utility.helper;

public class HelperAclPrivilegeChecker {

    /* 13 privileges */
    public static int ASACL_PERM_READ_DATA_OR_LIST_DIR = 1;                // 1
    public static int ASACL_PERM_WRITE_DATA_OR_ADD_FILE = 2;               // 2
    public static int ASACL_PERM_APPEND_DATA_OR_ADD_DIR = 4;               // 3
    public static int ASACL_PERM_READ_EX_ATTRS = 8;                        // 4
    public static int ASACL_PERM_WRITE_EX_ATTRS = 16;                      // 5
    public static int ASACL_PERM_EXECUTE_OR_TRAVERSE = 32;                 // 6
    public static int ASACL_PERM_DELETE_CHILD = 64;                        // 7
    public static int ASACL_PERM_READ_ATTRS = 128;                         // 8
    public static int ASACL_PERM_WRITE_ATTRS = 256;                        // 9
    public static int ASACL_PERM_DELETE = 512;                             // 10
    public static int ASACL_PERM_READ_PERM = 1024;                         // 11
    public static int ASACL_PERM_WRITE_PERM = 2048;                        // 12
    public static int ASACL_PERM_TAKE_OWNERSHIP = 4096;					// 13

    /**
     *
     * @param current_privilege - privilege of the file. int
     * @param permissions - permissions that you want to check. int
     * @return boolean - privilege granted?
     *
     */
    public static boolean checkAclPrivilege(int current_privilege, int...permissions) {
        // fillString already left-pads to 13 characters, so the padding loop below finds nothing
        // to add.
        String check = Integer.toBinaryString(current_privilege);
        boolean privilege = false;
        check = fillString(check);

        // 不足長度就填0
        if(check.length() < 13) {
            for(int i = check.length(); i < 13; i++)
                check = "0" + check;
        }

        // Every permission must match, and with no permissions the method returns false. For each
        // one, only the position of its first '1', its highest set bit, is compared. Example:
        // current 8191 gives "1111111111111" and READ_PERM 1024 gives "0010000000000", index 2,
        // where both have '1', so the check is true; with current 0 the '0' differs and it returns
        // false. Each permission must be nonzero, or indexOf returns -1 and charAt throws.
        for(int i = 0 ; i < permissions.length ; i++) {
            String permission_string = Integer.toBinaryString(permissions[i]);
            permission_string = fillString(permission_string);
            int index = permission_string.indexOf("1");
            if(permission_string.charAt(index) == check.charAt(index)) {
                privilege = true;
            } else {
                return false;
            }
        }
        return privilege;
    }

    /**
     * Left-pads with '0' to 13 characters; longer strings come back unchanged.
     */
    private static String fillString(String str) {
        if(str.length() < 13) {
            for(int i = str.length(); i < 13; i++)
                str = "0" + str;
        }
        return str;
    }
}
