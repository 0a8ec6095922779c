/*
 * Gson result for creating a folder: text and id come through as strings. The integer "cls" and
 * "type" codes are turned into EnumAiData.RetCls and RetType constants on each getter call rather
 * than at parse time.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.enumeration.EnumAiData;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

public class RetAiDataCreateFolder extends RetAiDataError {
    private static final long serialVersionUID = -8597753248512531457L;

    @SerializedName("text")
    private String mText;

    @SerializedName("id")
    private String mId;

    @SerializedName("cls")
    private Integer mCls;

    @SerializedName("type")
    private Integer mType;

    public String getText() {
        return mText;
    }

    public String getId() {
        return mId;
    }

    /**
     * Passes the raw Integer, possibly null, to RetCls.getKey; what an unknown or absent code
     * yields depends on that method.
     */
    public EnumAiData.RetCls getCls() {
        return EnumAiData.RetCls.getKey(mCls);
    }

    public EnumAiData.RetType getType() {
        return EnumAiData.RetType.getKey(mType);
    }
}
