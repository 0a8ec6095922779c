/*
 * Constants with no logic: an intent filter name, an extra key with its values 0 and 1, and two
 * small enums.
 */
package com.velveza.library.login;

public class Define {
    public static final String INTENT_FILTER = "com.velveza.library.login.filter";
    public static final String ACT_SHOW = "act_show";
    public static final int DEFAULT = 0;
    public static final int SHOW_AUTO_SCAN_NAS = 1;

    public enum loginAct {
        GENERAL
    }

    public enum actErrorType {
        recycle_restore, recycle_empty
    }
}
