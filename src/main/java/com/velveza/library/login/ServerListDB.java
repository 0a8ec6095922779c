/*
 * Creates the SQLite file ServerList.db at version 1 with one table of TEXT columns, named by
 * COLUMNS and keyed on MAC address plus account.
 */
package com.velveza.library.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The servers the login library has signed in to (passwords Des3-encoded).
 */
public class ServerListDB extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "SERVER_LIST_TABLE";
    /**
     * onCreate turns each name into a column, in this order. onCreate runs only when the file is
     * new and onUpgrade does nothing, so a name added here reaches only fresh databases.
     */
    static final String[] COLUMNS = {"_name", "_account", "_password", "_port", "_forceSSL", "_ddns", "_macAddr",
            "_port_http", "_port_https", "_wanIp", "_serverName", "_ipArray", "_macArray", "_serial", "_wow_username",
            "_wow_pwd", "_wow_devices", "_enable_wow", "_cloudId", "_descri", "_notifySwitch", "_loginType",
            "_passport", "_version"};

    public ServerListDB(Context context) {
        super(context, "ServerList.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (");
        for (String column : COLUMNS) {
            sql.append(column).append(" TEXT, ");
        }
        // Saving a row whose _macAddr and _account match an existing row replaces that row instead
        // of failing.
        sql.append("PRIMARY KEY(_macAddr, _account) ON CONFLICT REPLACE)");
        db.execSQL(sql.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
