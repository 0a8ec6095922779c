/*
 * Gson model for one archive entry in RetAiDataCompressList. Every field is held in the string
 * form the reply sends, including size, packed size, date and the encrypted flag, so any numeric
 * or date handling falls to callers. It extends RetAiDataError, so each entry also carries those
 * inherited fields.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCompressListData extends RetAiDataError {
    private static final long serialVersionUID = -1860402780957427146L;

    @SerializedName("filename")
    private String mFilename;

    @SerializedName("text")
    private String mText;

    @SerializedName("attributes")
    private String mAttributes;

    @SerializedName("encrypted")
    private String mEncrypted;

    @SerializedName("method")
    private String mMethod;

    /**
     * size and packedsize stay strings; parse them before comparing as numbers, since "9" sorts
     * after "10" as text.
     */
    @SerializedName("size")
    private String mSize;

    @SerializedName("packedsize")
    private String mPackedsize;

    @SerializedName("date")
    private String mDate;

    public String getFilename() {
        return mFilename;
    }

    public String getText() {
        return mText;
    }

    public String getAttributes() {
        return mAttributes;
    }

    public String getEncrypted() {
        return mEncrypted;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getSize() {
        return mSize;
    }

    public String getPackedsize() {
        return mPackedsize;
    }

    public String getDate() {
        return mDate;
    }
}
