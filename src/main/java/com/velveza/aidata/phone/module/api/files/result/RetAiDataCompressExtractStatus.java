/*
 * Gson result for an extraction status poll, holding the reply's state string, path, filename and
 * percent beside the RetAiDataError fields. setPercent is the only setter, so callers can
 * overwrite the parsed percent after deserialization.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCompressExtractStatus extends RetAiDataError {
    private static final long serialVersionUID = 738159959177808359L;

    @SerializedName("state")
    private String mState;

    @SerializedName("path")
    private String mPath;

    @SerializedName("filename")
    private String mFile;

    /**
     * Primitive int, so a reply without "percent" leaves 0 rather than null.
     */
    @SerializedName("percent")
    private int mPercent;

    public String getState() {
        return mState;
    }

    public String getPath() {
        return mPath;
    }

    public String getFile() {
        return mFile;
    }

    public int getPercent() {
        return mPercent;
    }

    public void setPercent(int percentage) {
        mPercent = percentage;
    }
}
