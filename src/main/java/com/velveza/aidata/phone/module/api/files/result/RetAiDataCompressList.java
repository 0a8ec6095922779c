/*
 * Gson result for listing an archive's entries: "datas" becomes a list of
 * RetAiDataCompressListData, and "all" is kept as a raw string.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RetAiDataCompressList extends RetAiDataError {
    private static final long serialVersionUID = -1860402780957427146L;

    @SerializedName("datas")
    private ArrayList<RetAiDataCompressListData> mData;

    @SerializedName("all")
    private String mAll;

    /**
     * Returns the list Gson built, or null if the reply had no "datas"; callers get the field
     * itself, not a copy.
     */
    public ArrayList<RetAiDataCompressListData> getData() {
        return mData;
    }

    public String getAll() {
        return mAll;
    }
}
