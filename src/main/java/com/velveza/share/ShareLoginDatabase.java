/*
 * Opens VelvezaLogin.db and defines the login table that InfoContentProvider serves, at schema
 * version 2. onCreate creates the table if absent, keyed on account plus host with ON CONFLICT
 * REPLACE, so a repeated pair overwrites the old row. onUpgrade from version 1 adds, inside a
 * transaction, the seven columns from ipArray to enableWow.
 */
package com.velveza.share;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.velveza.log.LogTool;

public class ShareLoginDatabase extends SQLiteOpenHelper {
    public static final String TAG = ShareLoginDatabase.class.getSimpleName();
    public static final String DB_NAME = "VelvezaLogin.db";
    public static final String LOGIN_TABLE_NAME = "login";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing files; only an old version of
     * 1 has a migration case.
     */
    private static final int DB_VERSION = 2;

    public ShareLoginDatabase(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets onUpgrade call this on a database that already has the table without
        // error.
        String CREATE_INFO_TABLE = "CREATE TABLE IF NOT EXISTS " + LOGIN_TABLE_NAME
                + " ( host TEXT NOT NULL,"
                + "account TEXT NOT NULL,"
                + "password TEXT DEFAULT '',"
                + "port TEXT DEFAULT '',"
                + "isUseHttps BOOLEAN DEFAULT '',"
                + "cloudId TEXT DEFAULT '',"
                + "ddns TEXT DEFAULT '',"
                + "hostId TEXT DEFAULT '',"
                + "portHttp TEXT DEFAULT '',"
                + "portHttps TEXT DEFAULT '',"
                + "wanIp TEXT DEFAULT '',"
                + "serverName TEXT DEFAULT '',"
                + "ipArray TEXT DEFAULT '',"
                + "macArray TEXT DEFAULT '',"
                + "serial TEXT DEFAULT '',"
                + "wowUserName TEXT DEFAULT '',"
                + "wowPwd TEXT DEFAULT '',"
                + "wowDevices TEXT DEFAULT '',"
                + "enableWow TEXT DEFAULT '',"
                + "PRIMARY KEY (account, host) ON CONFLICT REPLACE );";

        db.execSQL(CREATE_INFO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            db.beginTransaction();
            boolean isSuccess = false;
            switch (oldVersion) {
                case 1:
                    try {
                        // Each ALTER adds one column. If any fails, for example because the column
                        // already exists, the remaining ALTERs are skipped and onCreate runs,
                        // which leaves an existing table as it is.
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN ipArray TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN macArray TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN serial TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN wowUserName TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN wowPwd TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN wowDevices TEXT DEFAULT ''");
                        db.execSQL("ALTER TABLE " + LOGIN_TABLE_NAME + " ADD COLUMN enableWow TEXT DEFAULT ''");
                    } catch (Exception err) {
                        onCreate(db);
                        LogTool.e(TAG, err.getMessage());
                    }
                    // onCreate runs again after the ALTERs, and the upgrade is marked successful
                    // either way, so columns added before any failure are committed.
                    onCreate(db);
                    isSuccess = true;
                    break;
            }
            // For an old version other than 1, isSuccess stays false and the transaction ends
            // without being marked successful.
            if (isSuccess) {
                db.setTransactionSuccessful();
            }
            db.endTransaction();
        } else {
            onCreate(db);
        }
    }

}
