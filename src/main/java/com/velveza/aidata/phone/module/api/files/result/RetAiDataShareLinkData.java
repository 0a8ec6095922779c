/*
 * Gson model for one shared item in a RetAiDataShareLink reply. It carries the item's "MD5", name,
 * size, type, paths, dates, user, password, permission and "url_link" as the reply sends them.
 * Apart from size every value is an unparsed string, so date and permission handling fall to
 * callers. getLink reads "url_link", and getPath and getFilePath read the separate "path" and
 * "file_path" keys.
 */
package com.velveza.aidata.phone.module.api.files.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RetAiDataShareLinkData implements Serializable {
    private static final long serialVersionUID = 6027972479627817243L;

    /**
     * The key is matched case-sensitively, so only an uppercase "MD5" key fills this field.
     */
    @SerializedName("MD5")
    private String mMd5;

    @SerializedName("name")
    private String mName;

    @SerializedName("size")
    private Double mSize;

    @SerializedName("type")
    private String mType;

    @SerializedName("path")
    private String mPath;

    @SerializedName("date")
    private String mDate;

    @SerializedName("date_type")
    private String mDateType;

    @SerializedName("end_date")
    private String mEndDate;

    @SerializedName("user")
    private String mUser;

    @SerializedName("password")
    private String mPassword;

    @SerializedName("permission")
    private String mPermission;

    @SerializedName("expiration_date")
    private String mExpirationDate;

    @SerializedName("url_link")
    private String mUrlLink;

    @SerializedName("file_path")
    private String mFilePath;

    public String getMd5() {
        return mMd5;
    }

    public String getName() {
        return mName;
    }

    /**
     * Unboxes mSize; an item without "size" throws NullPointerException.
     */
    public double getSize() {
        return mSize;
    }

    public String getType() {
        return mType;
    }

    public String getPath() {
        return mPath;
    }

    public String getDate() {
        return mDate;
    }

    public String getDateType() {
        return mDateType;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getUser() {
        return mUser;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPermission() {
        return mPermission;
    }

    public String getExpirationDate() {
        return mExpirationDate;
    }

    public String getLink() {
        return mUrlLink;
    }

    public String getFilePath() {
        return mFilePath;
    }
}
