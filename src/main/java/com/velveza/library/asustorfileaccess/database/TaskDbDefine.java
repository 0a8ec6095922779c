/*
 * Holds the status strings stored in the task tables' status column, plus an annotation that
 * limits String parameters to those values.
 */
package com.velveza.library.asustorfileaccess.database;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface TaskDbDefine {

    String SUCCESS = "success";
    String ERROR_CODE = "error_code";

    String ACCESS_STATUS_WAIT = "wait";
    String ACCESS_STATUS_PAUSE = "pause";
    String ACCESS_STATUS_SUCCESS = "success";
    String ACCESS_STATUS_FAIL = "fail";

    /**
     * SOURCE retention means only lint checks these values, and any string passes at runtime.
     * ACCESS_STATUS_SUCCESS has the same value as SUCCESS.
     */
    @StringDef({ACCESS_STATUS_WAIT, ACCESS_STATUS_PAUSE, ACCESS_STATUS_SUCCESS, ACCESS_STATUS_FAIL})
    @Retention(RetentionPolicy.SOURCE)
    @interface AccessStatus {
    }
}
