/*
 * Gson model for one search hit in RetAiDataGetListSearch and RetAiDataGetListSearchComplete. It
 * offers the same getters as RetAiDataGetListData but reads short keys: "text" for the name, plus
 * "folder", "type", "path" and "filesize", and "at", "ct" and "mt" for the times. It has no item
 * type, so nothing here depends on the logged-in version.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetAiDataGetListDataSearch extends RetAiDataError implements Serializable {
    private static final long serialVersionUID = 4694330276371102729L;

    @SerializedName("exist_subdir")
    private Integer mHasdir;

    /**
     * getFolder and getHasdDir unbox these Integers, so a hit missing "folder" or "exist_subdir"
     * throws NullPointerException.
     */
    @SerializedName("folder")
    private Integer mFolder;

    @SerializedName("text")
    private String mText;

    @SerializedName("type")
    private String mType;

    @SerializedName("path")
    private String mPath;

    @SerializedName("filesize")
    private Double mFileSize;

    @SerializedName("at")
    private String mAccessTime;

    @SerializedName("ct")
    private String mChgStatuseTime;

    @SerializedName("mt")
    private String mModifyTime;

    @SerializedName("permission")
    private String mPermission;

    @SerializedName("owner")
    private String mOwner;

    @SerializedName("group")
    private String mGroup;

    @SerializedName("physical_path")
    private String mPhysicalPath;

    /**
     * Primitive, so a missing "enabled_acl" reads as false.
     */
    @SerializedName("enabled_acl")
    private boolean mAclEnable;

    @SerializedName("access_permission")
    private String mPermissionAcl;

    public String getName() {
        return mText;
    }

    public String getType() {
        return mType;
    }

    public int getFolder() {
        return mFolder;
    }

    /**
     * Unboxes mFileSize; a hit without "filesize" throws NullPointerException.
     */
    public double getSize() {
        return mFileSize;
    }

    public String getModifyTime() {
        return mModifyTime;
    }

    public String getPath() {
        return mPath;
    }

    public String getPhysicalPath() {
        return mPhysicalPath;
    }

    public int getHasdDir() {
        return mHasdir;
    }

    public boolean getAclEnable() {
        return mAclEnable;
    }

    public String getPermissionAcl() {
        return mPermissionAcl;
    }
}
