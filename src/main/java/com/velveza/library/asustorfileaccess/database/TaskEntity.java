/*
 * Room maps each private field to a column of both subclass tables through the matching getter and
 * setter, so changing a field alters table_download and table_upload together. Every column except
 * uId is text, including sizes, times and codes.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.room.PrimaryKey;

/**
 * The columns table_download and table_upload share: a transfer task in the queue.
 */
public abstract class TaskEntity {
    /**
     * With autoGenerate, inserting a row whose uId is 0 gets the next id from SQLite; a non-zero
     * uId is inserted as given.
     */
    @PrimaryKey(autoGenerate = true)
    private long uId;
    private String hostId;
    private String account;
    private String path;
    private String targetPath;
    private String fileName;
    /**
     * Stored as text, so SQL ordering on this column is textual: "9" sorts after "10".
     */
    private String fileSize;
    private String fileModifyTime;
    private String errorCode;
    private String status;
    private String cloudType;
    private String accessTime;
    /**
     * Also stored as a string; any flag meaning comes from the code that writes it.
     */
    private String overwrite;

    /**
     * Room pairs uId with getUId and setUId by name, so renaming the field means renaming both
     * accessors.
     */
    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileModifyTime() {
        return fileModifyTime;
    }

    public void setFileModifyTime(String fileModifyTime) {
        this.fileModifyTime = fileModifyTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCloudType() {
        return cloudType;
    }

    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }

    public String getAccessTime() {
        return accessTime;
    }

    public void setAccessTime(String accessTime) {
        this.accessTime = accessTime;
    }

    public String getOverwrite() {
        return overwrite;
    }

    public void setOverwrite(String overwrite) {
        this.overwrite = overwrite;
    }
}
