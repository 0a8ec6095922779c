/*
 * Gson result for polling a copy or move: the current file name, a progress value and a
 * "transmit_rate" value, each left null when absent from the reply.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCopyAndMoveStatus extends RetAiDataError {
    private static final long serialVersionUID = -1860402780957427146L;

    @SerializedName("file")
    private String mFile;

    @SerializedName("progress")
    private Double mProgress;

    @SerializedName("transmit_rate")
    private Double mRate;

    /**
     * Returns the boxed Double, so callers must check for null before unboxing.
     */
    public Double getProgress() {
        return mProgress;
    }

    public String getFile() {
        return mFile;
    }

    public Double getRate() {
        return mRate;
    }
}
