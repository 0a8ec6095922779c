/*
 * Holds the success flag, error code and error message of a server reply, filled by Gson through
 * the SerializedName keys, and its getters turn missing JSON fields into defaults.
 */
package com.velveza.aidata.phone.module.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetAiDataError implements Serializable {

    private static final long serialVersionUID = -594906917231324027L;

    @SerializedName("success")
    private Boolean mSuccess;

    @SerializedName("error_code")
    private Integer mErrCode;

    @SerializedName("error_msg")
    private String mErrMsg;

    public boolean isSuccess() {
        return mSuccess == null ? false : mSuccess.booleanValue();
    }

    public void setSuccess(boolean value) {
        mSuccess = value;
    }

    /**
     * Absent fields read as false, -1 and the empty string, so callers never see null, and -1
     * marks a reply that had no error_code.
     */
    public int getErrCode() {
        return mErrCode == null ? -1 : mErrCode.intValue();
    }

    public void setErrCode(int code) {
        mErrCode = code;
    }

    public String getErrMsg() {
        return mErrMsg == null ? "" : mErrMsg;
    }

    public void setErrMsg(String msg) {
        mErrMsg = msg;
    }
}
