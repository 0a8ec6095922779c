/*
 * Serializable model for one file or folder entry in a listing. The kind is stored as an int and
 * converted through `EnumFile.Kind`, and it can be set from the enum, a mime type or a file name.
 * The size is kept as a Double and formatted by `HelperFile`. `getItemType` derives recycle-bin
 * item types from the id when `HelperLogin` reports server version 250 or later, and it writes the
 * result back into the stored type.
 */
package com.velveza.aidata.phone.utility.adapter.module;

import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperTimer;

import java.io.Serializable;

public class FileData implements Serializable {
    private static final long serialVersionUID = 2686900346953801081L;

    private String mId;
    /**
     * Int value of an `EnumFile.Kind`; `getKind` maps it back to the enum.
     */
    private int mKind;
    private String mName;
    private String mPath;
    /**
     * Set directly from a Double or parsed from text; a separate byte count is kept in
     * `mByteSize`.
     */
    private Double mSize;
    private String mLink;
    private String mShareLink;
    private String mSizeWithUnit;
    private String mAiFileType;
    private int mKindResource;
    private String mModifyTime;
    private boolean mIsChecked = false;
    private boolean mOpenMenu = false;
    private boolean mAclEnable = false;
    private String mAclPermission = "8127";
    /**
     * Starts at 1, the plain-item value that `getItemType` treats as not yet classified.
     */
    private int mItemType = 1;
    private String ezSyncUid;

    // Add Thumbnail Personalization
    private int mOffset;
    private boolean needCheckThumbnail;
    private int thumbnailStatus;
    private long mByteSize;
    private String mThumbnailPath;

    public void setChecked(boolean isChecked){
        mIsChecked = isChecked;
    }

    public boolean isChecked(){
        return mIsChecked;
    }

    public void setId(String id) {
        mId = id;
    }
    public String getId(){
        return mId;
    }

    public void setName(String name) {
        mName = name;
    }
    public String getName(){
        return mName;
    }

    public void setDownloadLink(String link) {
        mLink = link;
    }
    public String getDownloadLink(){
        // A null link is returned as an empty string, so callers need no null check.
        return mLink == null ? "" : mLink;
    }

    public void setShareLink(String shareLink) {
        mShareLink = shareLink;
    }
    public String getShareLink(){
        return mShareLink == null ? "" : mShareLink;
    }

    public void setFilePath(String path) {
        mPath = path;
    }
    public String getFilePath(){
        return mPath;
    }

    public void setKind(EnumFile.Kind kind) {
        mKind = kind.getValue();
    }

    public void setFileTypeByMimeType(String mime) {
        mKind = EnumFile.Kind.getFileType(mime).getValue();
    }

    public void setFileTypeByFileName(String filename) {
        mKind = EnumFile.Kind.getFileTypeByFileName(filename).getValue();
    }

    public EnumFile.Kind getKind() {
        return EnumFile.Kind.getKey(mKind);
    }

    public void setAiFileType(String filetype) {
        mAiFileType = filetype;
    }
    public String getAiType() {
        return mAiFileType;
    }

    public void setKindRes(int res) {
        mKindResource = res;
    }
    public int getKindRes() {
        return mKindResource;
    }

    public void setSize(Double size) {
        mSize = size;
    }

    public void setSize(String size) {
        // `Double.valueOf` throws NumberFormatException on text that is not a number.
        mSize = Double.valueOf(size);
    }

    public String getFileSize() {
        // to calculate file size with byte to other unit
        return HelperFile.getSizeWithUnit(mSize);
    }

    public double getSize() {
        return mSize;
    }

    public long getByteSize() {
        return mByteSize;
    }

    public void setByteSize(long mByteSize) {
        this.mByteSize = mByteSize;
    }

    public void setSizeWithUnit(String size) {
        mSizeWithUnit = size;
    }

    public String getSizeWithUnit() {
        return mSizeWithUnit;
    }

    public void setModifyTime(String modifyTime) {
        mModifyTime = modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        // Epoch-based times are turned into the app's display format; the String overload stores
        // its text unchanged.
        mModifyTime = HelperTimer.parseToAppFormat(modifyTime);
    }

    public String getModifyTime() {
        return mModifyTime;
    }

    public void setOpenMenu(boolean openMenu) {
        mOpenMenu = openMenu;
    }
    public Boolean isOpenMenu() {
        return mOpenMenu;
    }

    public void setAclEnable(boolean aclEnable) {
        mAclEnable = aclEnable;
    }
    public Boolean isAclEnable() {
        return mAclEnable;
    }

    public void setAclPermission(String permission) {
        mAclPermission = permission;
    }
    public String getAclPermission() {
        return mAclPermission;
    }

    public void setItemType(int type) {
        mItemType = type;
    }

    /**
     * Versions below 250 always return 1 and leave the field as it is. Example at 250: id
     * "/x/#Recycle" becomes 8, "/x/#Recycle/a.txt" becomes 2, or 4 for a folder. Because the
     * result replaces 1, later calls skip this step. The version text must be numeric, or
     * `parseInt` throws.
     */
    public int getItemType() {
        int itemType = 1;

        // item types are only used from server version 250 on
        if (Integer.parseInt(HelperLogin.getVersion()) >= 250) {

            // item inside a recycle bin
            if (mItemType == 1 && mId != null && mId.contains("#Recycle")) {

                // the recycle bin folder itself
                if (mId.endsWith("#Recycle")) {
                    mItemType = 8;

                } else {
                    mItemType = (getKind().equals(EnumFile.Kind.Folder)) ? 4 : 2;
                }
            }
            // Values stored through `setItemType` are returned here too, once the version check
            // passes.
            itemType = mItemType;
        }
        return itemType;
    }


    public String getThumbnailPath() {
        return mThumbnailPath;
    }

    public void setThumbnailPath(String mThumbnailPath) {
        this.mThumbnailPath = mThumbnailPath;
    }

    public String getEzSyncUid() {
        return ezSyncUid;
    }

    public void setEzSyncUid(String ezSyncUid) {
        this.ezSyncUid = ezSyncUid;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int mOffset) {
        this.mOffset = mOffset;
    }

    public boolean isNeedCheckThumbnail() {
        return needCheckThumbnail;
    }

    public void setNeedCheckThumbnail(boolean needCheckThumbnail) {
        this.needCheckThumbnail = needCheckThumbnail;
    }

    public int getThumbnailStatus() {
        return thumbnailStatus;
    }

    public void setThumbnailStatus(int thumbnailStatus) {
        this.thumbnailStatus = thumbnailStatus;
    }
}
