/*
 * Gson result for a folder-tree request: "data" becomes a list of RetAiDataGetTreeData nodes, plus
 * the "haslargefiles" flag.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RetAiDataGetTree extends RetAiDataError {
    private static final long serialVersionUID = 2260069537747003003L;

    @SerializedName("haslargefiles")
    private Boolean mHasLargeFiles;

    @SerializedName("data")
    private ArrayList<RetAiDataGetTreeData> mData;

    /**
     * Unboxes the Boolean, so a reply without "haslargefiles" throws NullPointerException.
     */
    public boolean hasLargeFiles() {
        return mHasLargeFiles;
    }

    public ArrayList<RetAiDataGetTreeData> getData() {
        return mData;
    }

}
