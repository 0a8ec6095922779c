/*
 * Keeps the widgets of one file-list row so an adapter can fill a row without searching its view
 * tree again. These are the selection check box, kind icon, name, size and date labels, and the
 * layouts around them. Each setter stores one view and its getter returns the same reference.
 * Nothing is created or checked here.
 */
package com.velveza.aidata.phone.utility.adapter.resource;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FileView {

    private CheckBox mChkSelected;
    private ImageView mImgFileKind;
    private TextView mTxtName;
    private RelativeLayout mLlvFileData;
    private TextView mTxtSize;
    private TextView mTxtDate;
    /**
     * Two RelativeLayout fields are kept apart: getFileItem returns this one and getFileData
     * returns mLlvFileData, so callers must pair each setter with its own getter.
     */
    private RelativeLayout mRlvFileItem;
    private LinearLayout mLlvItemActions;
    private LinearLayout layoutContent  ;

    public FileView()
    {
    }
    //-------------------------
    //Setter Method
    //-------------------------
    public void setFileItem( RelativeLayout value)
    {
        mRlvFileItem = value;
    }
    public void setSelected( CheckBox value)
    {
        mChkSelected = value;
    }
    public void setImgKind(ImageView value)
    {
        mImgFileKind = value;
    }
    public void setName(TextView value)
    {
        mTxtName = value;
    }
    public void setFileData( RelativeLayout value)
    {
        mLlvFileData = value;
    }
    public void setSize(TextView value)
    {
        mTxtSize = value;
    }
    public void setDate(TextView value)
    {
        mTxtDate = value;
    }
    public void setLlvItemActions( LinearLayout value)
    {
        mLlvItemActions = value;
    }

    //-------------------------
    //Getter Method
    //-------------------------
    public RelativeLayout getFileItem()
    {
        return mRlvFileItem;
    }

    /**
     * getCheckBox pairs with setSelected rather than a setter of the same name, and it returns
     * null if setSelected was never called.
     */
    public CheckBox getCheckBox()
    {
        return mChkSelected;
    }
    public ImageView getImgKind()
    {
        return mImgFileKind;
    }
    public TextView getName()
    {
        return mTxtName;
    }
    public RelativeLayout getFileData()
    {
        return mLlvFileData;
    }
    public TextView getSize()
    {
        return mTxtSize;
    }
    public TextView getDate()
    {
        return mTxtDate;
    }
    public LinearLayout getLlvItemActions()
    {
        return mLlvItemActions;
    }

    /**
     * Returns null until setLayoutContent has been called; no other method here reads or writes
     * layoutContent.
     */
    public LinearLayout getLayoutContent() {
        return layoutContent;
    }

    public void setLayoutContent(LinearLayout layoutContent) {
        this.layoutContent = layoutContent;
    }
}
