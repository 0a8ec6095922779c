/*
 * Gson result for a delete request, holding "pid" and "delway" integers beside the RetAiDataError
 * fields.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataDelete extends RetAiDataError {
    private static final long serialVersionUID = -1860402780957427146L;

    @SerializedName("pid")
    private Integer mPid;

    @SerializedName("delway")
    private Integer mDelway;

    /**
     * Both getters unbox, so either key missing from the reply throws NullPointerException here.
     */
    public int getPid() {
        return mPid;
    }

    public int getDelway() {
        return mDelway;
    }
}
