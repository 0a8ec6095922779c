/*
 * Gives the app one shared Room database in fileAccess.db, holding the upload and download task
 * tables, and hands out its FileDao for every read and write.
 */
package com.velveza.library.asustorfileaccess.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

@Database(entities = {UploadTaskEntity.class, DownloadTaskEntity.class}, version = 1, exportSchema = false)
public abstract class FileAccessDatabase extends RoomDatabase {

    public static final String DB_NAME = "fileAccess.db";
    private static FileAccessDatabase mInstance;

    // Builds the instance on the first call and returns that object afterwards. Main-thread
    // queries are allowed, so FileDao calls may run on the UI thread.
    public static FileAccessDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = Room.databaseBuilder(context, FileAccessDatabase.class, DB_NAME)
                    .allowMainThreadQueries()
                    .build();
        }
        return mInstance;
    }

    public abstract FileDao FileDao();
}
