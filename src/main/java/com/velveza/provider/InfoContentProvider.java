/*
 * Exposes the login table of ShareLoginDatabase through a content provider with one URI, the
 * package name plus ".info.provider" as authority and "login" as path. onCreate builds the URI
 * matcher and opens a writable database once. query, insert, delete and update each match the URI
 * against that single code, run the matching SQLiteDatabase call on the login table, and throw
 * IllegalArgumentException for any other URI. Writes that change at least one row notify observers
 * of the URI through the content resolver. ServerLoginDataHelper fills this provider by deleting
 * every row and then inserting one row per saved server.
 */
package com.velveza.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velveza.log.LogTool;
import com.velveza.share.ShareLoginDatabase;

public class InfoContentProvider extends ContentProvider {
    public static final String TAG = "InfoContentProvider";
    /**
     * Code that mUriMatcher returns for the login table path; all four data methods switch on it.
     */
    public static final int LOGIN_URI_CODE = 0;

    private UriMatcher mUriMatcher;
    /**
     * Opened in onCreate and shared by query, insert, delete and update.
     */
    private SQLiteDatabase mLoginDatabase;


    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Without a context neither the authority nor the database can be built, so creation fails
        // with an exception rather than leaving both fields null.
        if (context == null) {
            LogTool.showLog("e", TAG, "onCreate error by context is null.");
            throw new NullPointerException("Context is null.");
        }
        String authority = getContext().getPackageName() + ".info.provider";
        // With NO_MATCH, any unregistered URI, including the bare authority, matches -1 and falls
        // to the default branches that throw.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, ShareLoginDatabase.LOGIN_TABLE_NAME, LOGIN_URI_CODE);

        ShareLoginDatabase shareDB = new ShareLoginDatabase(getContext());
        // getWritableDatabase runs ShareLoginDatabase.onCreate for a new file, or onUpgrade for a
        // file older than version 2.
        mLoginDatabase = shareDB.getWritableDatabase();

        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int matchCode = mUriMatcher.match(uri);
        Cursor cursor;
        switch (matchCode) {
            case LOGIN_URI_CODE:
                // No group-by, having or limit is applied. projection, selection and sortOrder
                // pass straight to SQLite, so a null projection returns all columns.
                cursor = mLoginDatabase.query(ShareLoginDatabase.LOGIN_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, null);
                break;
            default:
                LogTool.showLog("e", TAG, "query error by uri is not match");
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        LogTool.showLog("e", TAG, "query success");
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri returnUri = null;
        int matchCode = mUriMatcher.match(uri);
        switch (matchCode) {
            case LOGIN_URI_CODE:
                // insert returns the new rowid, or -1 on failure. Because the table's primary key
                // uses ON CONFLICT REPLACE, a row with an existing account and host replaces the
                // old one instead of failing.
                long insertId = mLoginDatabase.insert(ShareLoginDatabase.LOGIN_TABLE_NAME, null, values);
                // Only a positive row id counts as success. On failure null is returned and no
                // change notification is sent.
                if (insertId > 0) {
                    if (getContext() != null) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                    LogTool.showLog("e", TAG, "insert success");
                    // The table URI itself is returned, rather than one with the row id appended.
                    returnUri = uri;
                } else {
                    LogTool.showLog("e", TAG, "insert failed");
                }
                break;
            default:
                LogTool.showLog("e", TAG, "insert error by uri is not match");
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsDeleted = 0;

        int matchCode = mUriMatcher.match(uri);
        switch (matchCode) {
            case LOGIN_URI_CODE:
                // A null selection deletes every row, which is how ServerLoginDataHelper clears
                // the table. The return value is the number of rows removed.
                rowsDeleted = mLoginDatabase.delete(ShareLoginDatabase.LOGIN_TABLE_NAME, selection, selectionArgs);
                break;
            default:
                LogTool.showLog("e", TAG, "delete error by uri is not match");
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // Observers are notified only when at least one row went away, so clearing an already
        // empty table notifies nobody.
        if (rowsDeleted > 0) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            LogTool.showLog("e", TAG, "delete success");
        } else {
            LogTool.showLog("e", TAG, "delete failed");
        }

        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int rowsUpdated = 0;

        int matchCode = mUriMatcher.match(uri);
        switch (matchCode) {
            case LOGIN_URI_CODE:
                // Applies values to every row matching selection and returns the count changed.
                // Zero rows means no notification below.
                rowsUpdated = mLoginDatabase.update(ShareLoginDatabase.LOGIN_TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                LogTool.showLog("e", TAG, "update error by uri is not match");
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        if (rowsUpdated > 0) {
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            LogTool.showLog("e", TAG, "update success");
        } else {
            LogTool.showLog("e", TAG, "update failed");
        }

        return rowsUpdated;
    }
}
