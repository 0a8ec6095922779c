/*
 * Gson result for a share-link request: "data" becomes a list of RetAiDataShareLinkData, and
 * "expiration_date" is held as a string at the top level as well.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RetAiDataShareLink extends RetAiDataError {
    private static final long serialVersionUID = 6027972479627817243L;

    @SerializedName("expiration_date")
    private String mExpirationDate;

    @SerializedName("data")
    private ArrayList<RetAiDataShareLinkData> mDatas;

    /**
     * Returns the parsed list itself, or null when the reply had no "data".
     */
    public ArrayList<RetAiDataShareLinkData> getDatas() {
        return mDatas;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }
}
