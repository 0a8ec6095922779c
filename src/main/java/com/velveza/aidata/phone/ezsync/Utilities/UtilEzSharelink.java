/*
 * Holds one list of EzSyncFile entries on a lazily created shared instance; getShareList returns
 * null until setShareList stores the caller's list itself, not a copy.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import com.velveza.aidata.phone.ezsync.model.EzSyncFile;

import java.util.ArrayList;

public class UtilEzSharelink {
    private static volatile UtilEzSharelink instance;
    private ArrayList<EzSyncFile> mShareList;



    public UtilEzSharelink() { }
    public static UtilEzSharelink getInstance() {
        if (instance == null) {
            instance = new UtilEzSharelink();
        }
        return instance;
    }

    public ArrayList<EzSyncFile> getShareList() {
        return mShareList;
    }

    public void setShareList(ArrayList<EzSyncFile> shareList) {
        this.mShareList = shareList;
    }




}
