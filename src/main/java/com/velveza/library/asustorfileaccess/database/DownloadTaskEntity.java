/*
 * Room entity for table_download: every TaskEntity column plus downloadLength, kept as text like
 * the others.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.room.Entity;

@Entity(tableName = "table_download")
public class DownloadTaskEntity extends TaskEntity {
    private String downloadLength;

    public String getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(String downloadLength) {
        this.downloadLength = downloadLength;
    }
}
