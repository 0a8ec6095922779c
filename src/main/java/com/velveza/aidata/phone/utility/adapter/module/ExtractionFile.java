/*
 * Serializable holder for one archive entry's listing details, with every value kept as a string
 * and a checked flag used for selection.
 */
package com.velveza.aidata.phone.utility.adapter.module;

import java.io.Serializable;

public class ExtractionFile implements Serializable {
    /**
     * The same value as `FileData`'s; it is fixed so serialized copies stay readable while the
     * fields stay unchanged.
     */
    private static final long serialVersionUID = 2686900346953801081L;

    private String mFileName;
    private String mText;
    private String mAttributes;
    private String mEncrypted;
    private String mMethod;
    /**
     * Size and packed size are kept as text exactly as received; nothing here parses them.
     */
    private String mSize;
    private String mPackedsize;
    private String mDate;
    /**
     * Entries start unchecked until `setChecked` changes them.
     */
    private boolean mIsChecked = false;

    public void setChecked(boolean isChecked){
        mIsChecked = isChecked;
    }

    public boolean isChecked(){
        return mIsChecked;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }
    public String getFileName(){
        return mFileName;
    }

    public void setText(String text){
        mText = text;
    }
    public String getText(){
        return mText;
    }

    public void setAttributes(String attributes){
        mAttributes = attributes;
    }
    public String getAttributes(){
        return mAttributes;
    }

    public void setEncrypted(String encrypted){
        mEncrypted = encrypted;
    }
    public String getEncrypted(){
        return mEncrypted;
    }

    public void setMethod(String method){
        mMethod = method;
    }
    public String getMethod(){
        return mMethod;
    }

    public void setSize(String size){
        this.mSize = size;
    }
    public String getSize(){
        return mSize;
    }

    public void setPackedsize(String packedsize){
        this.mPackedsize = packedsize;
    }
    public String getPackedsize(){
        return mPackedsize;
    }

    public void setDate(String date){
        mDate = date;
    }
    public String getDate(){
        return mDate;
    }
}
