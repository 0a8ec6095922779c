/*
 * Gson result for a finished search: the same "total" count and "datas" list of
 * RetAiDataGetListDataSearch as RetAiDataGetListSearch. It has "overlimit" in place of
 * "haslargefiles" and reads the lowercase "all" key.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RetAiDataGetListSearchComplete extends RetAiDataError {
    private static final long serialVersionUID = 1608336670543846913L;

    @SerializedName("total")
    private Integer mTotal = 0;

    @SerializedName("all")
    private Integer mAllCount;

    /**
     * Primitive int, so an absent "overlimit" reads as 0; mAllCount has no default, and
     * getAllCount throws NullPointerException when "all" is missing.
     */
    @SerializedName("overlimit")
    private int mOverlimit;

    @SerializedName("datas")
    private ArrayList<RetAiDataGetListDataSearch> mData;

    public int getAllCount() {
        return mAllCount;
    }

    public int getTotal() {
        return mTotal;
    }

    public int getOverlimit() {
        return mOverlimit;
    }

    public ArrayList<RetAiDataGetListDataSearch> getData() {
        return mData;
    }

}
