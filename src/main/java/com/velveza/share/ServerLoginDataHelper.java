/*
 * Copies saved server logins from the ServerListDB table SERVER_LIST_TABLE into the login content
 * provider. exportLoginInfoToContentProvider runs on a new thread. It deletes every provider row,
 * reads all server rows into ContentValues keyed by the provider's column names, and passes each
 * password through Des3 decode and then encode. It then inserts the rows one by one and posts the
 * callback to the main thread. getServerListSize counts the source rows the same way without
 * copying, and the class is a lazily created singleton with no instance fields besides the
 * instance itself.
 */
package com.velveza.share;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import as.arc.tools.des3.Des3;

import com.velveza.library.login.ServerListDB;
import com.velveza.log.LogTool;

import java.util.ArrayList;

public class ServerLoginDataHelper {

    private static final String TAG = ServerLoginDataHelper.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ServerLoginDataHelper instance;

    /**
     * Called once on the main thread after an export finishes, whether or not the clear or any
     * insert failed.
     */
    public interface ExportCallback {
        void done();
    }

    public static ServerLoginDataHelper getInstance() {
        // The first null check avoids locking after creation. The second, under the class lock,
        // stops two threads that both saw null from each creating an instance.
        if(instance == null) {
            synchronized (ServerLoginDataHelper.class){
                if(instance == null) {
                    instance = new ServerLoginDataHelper();
                }
            }
        }
        return instance;
    }

    private ServerLoginDataHelper() {

    }

    /**
     * Clear old content provider data from SQLite and insert latest data.
     *
     * @param context  The context of this application
     * @param callback callback when data transfer completed
     */
    public void exportLoginInfoToContentProvider(@NonNull final Context context, @NonNull final ExportCallback callback) {
        // The database and provider work runs on a new thread, so the caller returns at once and
        // learns of completion only through callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing first means server rows that no longer exist in the source table are
                // not left behind in the provider.
                clearContentProvider(context);

                ArrayList<ContentValues> list = getServerListData(context);
                String authority = context.getPackageName() + ".info.provider";
                String pathSegments = ShareLoginDatabase.LOGIN_TABLE_NAME;
                // Must match the authority and path registered by InfoContentProvider; otherwise
                // every insert throws IllegalArgumentException, which is only logged.
                Uri insertUri = Uri.parse("content://" + authority + "/" + pathSegments);
                for (ContentValues value : list) {
                    // Each insert is caught separately, so one failing row does not stop the rest.
                    try {
                        context.getContentResolver().insert(insertUri, value);
                    } catch (Exception err) {
                        LogTool.e(TAG, err.getMessage());
                    }
                }

                // A Handler on the main looper moves the callback to the UI thread. It is posted
                // even if reading or inserting failed, since every error above is caught.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.done();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the number of rows in the server list, or 0 if the database can't be opened or
     * queried.
     */
    public int getServerListSize(Context context) {
        int size = 0;
        // Selects every column only to count the rows with cursor.getCount.
        String cmd = "select * from " + ShareDatabaseDefine.TABLE_NAME;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            ServerListDB openHelper = new ServerListDB(context);
            db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(cmd, null);
            if (null != cursor) {
                size = cursor.getCount();
            }
        } catch (Exception err) {
            LogTool.e(TAG, err.getMessage());
        } finally {
            // The database is closed before the cursor, and each close sits in its own try, so a
            // failure in one still lets the other run.
            try {
                if (null != db)
                    db.close();
            } catch (Exception err) {
                LogTool.e("", err.getMessage());
            }
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception err) {
                LogTool.e("", err.getMessage());
            }
        }
        return size;
    }

    /**
     * Builds one ContentValues per server row, mapping the source's underscore-prefixed columns to
     * the provider's column names. Returns an empty list for an empty table; if an error occurs
     * mid-read, the rows added before it are still returned.
     */
    private ArrayList<ContentValues> getServerListData(Context context) {
        String cmd = "select * from " + ShareDatabaseDefine.TABLE_NAME;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ArrayList<ContentValues> servers = new ArrayList<ContentValues>();
        try {
            ServerListDB openHelper = new ServerListDB(context);
            db = openHelper.getReadableDatabase();
            cursor = db.rawQuery(cmd, null);
            // The count check skips the index lookups entirely when the table is empty.
            if (null != cursor && cursor.getCount() > 0) {
                int host_index = cursor.getColumnIndex("_name");
                int account_index = cursor.getColumnIndex("_account");
                int pwd_index = cursor.getColumnIndex("_password");
                int port_index = cursor.getColumnIndex("_port");
                int isUseHttps_index = cursor.getColumnIndex("_forceSSL");
                int ddns_index = cursor.getColumnIndex("_ddns");
                int cloud_id_index = cursor.getColumnIndex("_cloudId");
                int hostId_index = cursor.getColumnIndex("_macAddr");
                int port_http_index = cursor.getColumnIndex("_port_http");
                int port_https_index = cursor.getColumnIndex("_port_https");
                int wanIp_index = cursor.getColumnIndex("_wanIp");
                int server_name_index = cursor.getColumnIndex("_serverName");
                int ip_array_index = cursor.getColumnIndex("_ipArray");
                int mac_array_index = cursor.getColumnIndex("_macArray");
                int serial_index = cursor.getColumnIndex("_serial");
                int wow_user_name_index = cursor.getColumnIndex("_wow_username");
                int wow_pwd_index = cursor.getColumnIndex("_wow_pwd");
                int wow_devices_index = cursor.getColumnIndex("_wow_devices");
                int enable_wow_index = cursor.getColumnIndex("_enable_wow");
                while (cursor.moveToNext()) {
                    // Passwords are decoded and then encoded again with Des3 rather than copied.
                    // If either step throws, that step passes its input through unchanged.
                    String rawPwd = cursor.getString(pwd_index);
                    String decodePwd = decode(rawPwd);
                    String encodePwd = encode(decodePwd);

                    String rawWoWPwd = cursor.getString(wow_pwd_index);
                    String decodeWoWPwd = decode(rawWoWPwd);
                    String encodeWoWPwd = encode(decodeWoWPwd);

                    ContentValues table = new ContentValues();
                    table.put("host", cursor.getString(host_index));
                    table.put("account", cursor.getString(account_index));
                    table.put("password", encodePwd);
                    table.put("port", cursor.getString(port_index));
                    // The stored _forceSSL text becomes a Boolean. Only "true", in any letter
                    // case, gives true; null or any other text gives false.
                    table.put("isUseHttps", Boolean.parseBoolean(cursor.getString(isUseHttps_index)));
                    table.put("cloudId", cursor.getString(cloud_id_index));
                    table.put("ddns", cursor.getString(ddns_index));
                    table.put("hostId", cursor.getString(hostId_index));
                    table.put("portHttp", cursor.getString(port_http_index));
                    table.put("portHttps", cursor.getString(port_https_index));
                    table.put("wanIp", cursor.getString(wanIp_index));
                    table.put("serverName", cursor.getString(server_name_index));
                    table.put("ipArray", cursor.getString(ip_array_index));
                    table.put("macArray", cursor.getString(mac_array_index));
                    table.put("serial", cursor.getString(serial_index));
                    table.put("wowUserName", cursor.getString(wow_user_name_index));
                    table.put("wowPwd", encodeWoWPwd);
                    table.put("wowDevices", cursor.getString(wow_devices_index));
                    // Copied as raw text, unlike isUseHttps, which is parsed into a Boolean.
                    table.put("enableWow", cursor.getString(enable_wow_index));
                    servers.add(table);
                }
            }
        } catch (Exception err) {
            LogTool.e(TAG, err.getMessage());
        } finally {
            try {
                if (null != db)
                    db.close();
            } catch (Exception err) {
                LogTool.e("", err.getMessage());
            }
            try {
                if (null != cursor) {
                    cursor.close();
                }
            } catch (Exception err) {
                LogTool.e("", err.getMessage());
            }
        }
        return servers;
    }

    /**
     * Deletes every provider row by passing a null selection. Failures are only logged, so the
     * export still goes on to the inserts.
     */
    private void clearContentProvider(Context context) {
        try {
            String authority = context.getPackageName() + ".info.provider";
            String pathSegments = ShareLoginDatabase.LOGIN_TABLE_NAME;
            Uri uri = Uri.parse("content://" + authority + "/" + pathSegments);
            context.getContentResolver().delete(uri, null, null);
            LogTool.e(TAG, "clear login info success!");
        } catch (Exception err) {
            LogTool.e(TAG, err.getMessage());
        }
    }

    /**
     * Returns Des3's encoding of pw, or pw itself if encoding throws.
     */
    private String encode(String pw) {
        try {
            pw = Des3.encode(pw);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return pw;
    }

    /**
     * Calls Des3.createSecretKey and then decodes. Because getServerListData calls this before
     * encode for each password, encode always runs after that key call. On a decode failure, the
     * raw value is returned.
     */
    private String decode(String pw) {
        Des3.createSecretKey();
        try {
            pw = Des3.decode(pw);
        } catch (Exception err) {
            err.printStackTrace();
        }
        return pw;
    }
}
