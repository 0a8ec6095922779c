/*
 * Gson fills these fields from the listing by their exact names, and the FileData overrides let an
 * item stand in wherever a FileData is used: getId returns uid, and size is kept as a double.
 */
package com.velveza.aidata.phone.ezsync.model;

import com.velveza.aidata.phone.utility.adapter.module.FileData;

/**
 * An item of the EZ Sync space as ezsync.cgi lists it (read and written with Gson).
 */
public class EzSyncFile extends FileData {
    private static final long serialVersionUID = 5326425813467823190L;

    private String uid;
    private String version;
    private String name;
    private String type;
    private double size;
    private long modifiedtime;
    private String parent;
    private String extension;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getId() {
        return uid;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    @Override
    public double getSize() {
        return size;
    }

    public long getModifiedtime() {
        return modifiedtime;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getExtension() {
        // A missing extension reads as "", so callers can compare or concatenate it without a null
        // check.
        return extension == null ? "" : extension;
    }
}
