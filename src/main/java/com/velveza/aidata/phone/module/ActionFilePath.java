/*
 * Serializable holder for an original folder path plus a folder name and path that can be set
 * later. The original path has no setter, so it stays as the constructor set it.
 */
package com.velveza.aidata.phone.module;

import java.io.Serializable;

public class ActionFilePath implements Serializable {

    private static final long serialVersionUID = 6595316193444693299L;
    
    /**
     * Has no setter, so only the constructors assign it.
     */
    private String mOriFolderPath;
    private String mFolderName;
    private String mFolderPath;
    
    public String getOriFolderPath() {
        return mOriFolderPath;
    }
    
    public void setFolderName(String name) {
        mFolderName = name;
    }

    public String getFolderName() {
        return mFolderName;
    }
    
    public void setFolderPath(String path) {
        mFolderPath = path;
    }

    public String getFolderPath() {
        return mFolderPath;
    }
    
    /**
     * Starts the name and path as empty strings rather than null, so their getters return "" until
     * they are set.
     */
    public ActionFilePath( String path ) {
        mOriFolderPath = path;
        mFolderName = "";
        mFolderPath = "";
    }
    
    public ActionFilePath( String oriPath, String name, String path ) {
        mOriFolderPath = oriPath;
        mFolderName = name;
        mFolderPath = path;
    }
}
