/*
 * Holds the widgets of one cloud-account row so an adapter can look them up once and reuse them.
 * Each setter stores a view and the matching getter returns that same reference.
 */
package com.velveza.aidata.phone.utility.adapter.resource;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CloudListView {

    /**
     * These fields start null and stay null until the matching setter runs, so callers must fill
     * them before reading them through the getters.
     */
    private ImageView mCloudLogo, mImgLogout, mWOL, mAddAccount;
    private TextView mTxtUserName, mDescription;
    private RelativeLayout mServerLayout;

    public CloudListView() {
    }

    //-------------------------
    // Setter Method
    //-------------------------
    public void setImgLogo(ImageView value) {
        mCloudLogo = value;
    }

    public void setTxtUserName(TextView value) {
        mTxtUserName = value;
    }

    public void setImgLogout(ImageView value) {
        mImgLogout = value;
    }

    /**
     * The parameter name differs from the field, but the value is stored as the server layout and
     * read back unchanged by getServerLayout.
     */
    public void setServerLayout(RelativeLayout mLayoutCloudList) {
        this.mServerLayout = mLayoutCloudList;
    }

    public void setDescription(TextView mDescription) {
        this.mDescription = mDescription;
    }

    public void setWOL(ImageView mWOL) {
        this.mWOL = mWOL;
    }

    public void setAddAccount(ImageView mAddAccount) {
        this.mAddAccount = mAddAccount;
    }

    //-------------------------
    // Getter Method
    //-------------------------
    public ImageView getLogo() {
        return mCloudLogo;
    }

    public TextView getUserName() {
        return mTxtUserName;
    }

    public ImageView getLogout() {
        return mImgLogout;
    }

    public RelativeLayout getServerLayout() {
        return mServerLayout;
    }

    public TextView getDescription() {
        return mDescription;
    }

    public ImageView getWOL() {
        return mWOL;
    }

    public ImageView getAddAccount() {
        return mAddAccount;
    }

}
