/*
 * Gson result for a copy or move request, holding the "pid" integer beside the RetAiDataError
 * fields.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCopyAndMove extends RetAiDataError {
    private static final long serialVersionUID = -1860402780957427146L;

    @SerializedName("pid")
    private Integer mPid;

    /**
     * Unboxing mPid throws NullPointerException when the reply had no "pid".
     */
    public int getPid() {
        return mPid;
    }
}
