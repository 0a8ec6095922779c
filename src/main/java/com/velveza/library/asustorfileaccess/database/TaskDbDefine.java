package com.velveza.library.asustorfileaccess.database;

public interface TaskDbDefine {

    String SUCCESS = "success";
    String ERROR_CODE = "error_code";

    String ACCESS_STATUS_WAIT = "wait";
    String ACCESS_STATUS_PAUSE = "pause";
    String ACCESS_STATUS_SUCCESS = "success";
    String ACCESS_STATUS_FAIL = "fail";
}
