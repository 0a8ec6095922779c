/*
 * Integer codes that DownloadHelper stores on failed tasks, plus 5000, which it turns into a pause
 * and a logout; getErrorMessage returns an empty string for every code.
 */
package com.velveza.library.asustorfileaccess;

public class ErrorDefine {
    public static final int errorCode_9000 = 9000;
    public static final int errorCode_9001 = 9001;
    public static final int errorCode_9002 = 9002;
    public static final int errorCode_9004 = 9004;
    public static final int errorCode_9005 = 9005;

    public static final int errorCode_5000 = 5000;
    public static final int errorCode_5034 = 5034;

    public ErrorDefine() {
    }

    public String getErrorMessage(int code) {
        switch (code) {
            default:
                return "";
        }
    }
}
