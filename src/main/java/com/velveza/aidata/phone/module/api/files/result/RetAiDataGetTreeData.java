/*
 * Gson model for one node of a RetAiDataGetTree reply, using the same snake_case keys as
 * RetAiDataGetListData. Unlike that class it does not extend RetAiDataError and implements
 * Serializable directly. getItemType reads the logged-in version from HelperLogin on each call,
 * returning 1 below version 250 and the reply's item_type otherwise.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetAiDataGetTreeData implements Serializable {
    private static final long serialVersionUID = -5445612680862999192L;

    @SerializedName("exist_subdir")
    private Integer mHasdir;

    @SerializedName("is_dir")
    private Integer mFolder;

    /**
     * Defaults to 1, and Gson keeps that value through the implicit no-arg constructor. A reply
     * without "item_type" therefore still yields 1 from getItemType at any version.
     */
    @SerializedName("item_type")
    private Integer mItemType = 1;

    @SerializedName("filename")
    private String mText;

    @SerializedName("extension_type")
    private String mType;

    @SerializedName("file_path")
    private String mPath;

    @SerializedName("physical_path")
    private String mPhysicalPath;

    @SerializedName("file_size")
    private Double mFileSize;

    @SerializedName("access_time")
    private String mAccessTime;

    @SerializedName("change_time")
    private String mChgStatuseTime;

    @SerializedName("modify_time")
    private String mModifyTime;

    @SerializedName("group")
    private String mGroup;

    @SerializedName("owner")
    private String mOwner;

    @SerializedName("file_permission")
    private String mPermission;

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

    /**
     * Unboxes mFolder, so a node missing "is_dir" throws NullPointerException; the same holds for
     * getSize and getHasdDir with their keys.
     */
    public int getFolder() {
        return mFolder;
    }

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

    /**
     * parseInt throws NumberFormatException if the version string is not a plain integer. For
     * example, "249" gives 1, while "250" gives mItemType.
     */
    public int getItemType() {
        // Versions below 250 always report item type 1
        if (Integer.parseInt(HelperLogin.getVersion()) < 250) {
            return 1;
        } else {
            return mItemType;
        }
    }

}
