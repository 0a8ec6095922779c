/*
 * Room entity for table_upload: every TaskEntity column plus an uploadLength text column.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.room.Entity;

@Entity(tableName = "table_upload")
public class UploadTaskEntity extends TaskEntity {
    private String uploadLength;

    public String getUploadLength() {
        return uploadLength;
    }

    public void setUploadLength(String uploadLength) {
        this.uploadLength = uploadLength;
    }
}
