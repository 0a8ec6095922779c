/*
 * Gson result for a start-extraction call: it carries the "pid" integer from the JSON reply beside
 * the fields inherited from RetAiDataError.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCompressExtract extends RetAiDataError {
    private static final long serialVersionUID = 7608587269952830267L;

    @SerializedName("pid")
    private Integer mPid;

    /**
     * Unboxes mPid, so a reply without "pid" makes this throw NullPointerException.
     */
    public int getPid() {
        return mPid;
    }
}
