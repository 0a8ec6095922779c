/*
 * Reads and writes user settings in the private SharedPreferences file AiData_State, one key per
 * setting, with every setter committing synchronously before it returns. Getters fall back to a
 * default when a key is missing. Two static helpers act on settings directly: one applies the
 * keep-screen-on flag to an activity's window, and one shows a mobile-data toast on the main
 * thread. Same-file handling is answered by UtilSameFileHandler rather than by a stored key.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import biz.miretra.webtools.WebUtils;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumFile;

import java.io.File;

public class HelperSetting {
    private Context mParentContext;
    private SharedPreferences mPrefs;

    public HelperSetting(Context parentContext) {
        this.mParentContext = parentContext;
        this.mPrefs = mParentContext.getSharedPreferences("AiData_State", Context.MODE_PRIVATE);
    }

    // 儲存空間
    public void setStorageType(EnumFile.PathFrom type) {
        mPrefs.edit().putInt("StorageType", type.getValue()).commit();
    }

    public EnumFile.PathFrom getStorageType() {
        // Stored as the enum's int value and mapped back with getKey; Internal is the default.
        int type = mPrefs.getInt("StorageType", EnumFile.PathFrom.Internal.getValue());
        return EnumFile.PathFrom.getKey(type);
    }

    // 可儲存空間
    public void setLimitedSize(EnumFile.FavroiteSize size) {
        mPrefs.edit().putInt("LimitedSize", size.getValue()).commit();
    }

    public EnumFile.FavroiteSize getLimitedSize() {
        // Defaults to Infinity when nothing has been stored.
        int size = mPrefs.getInt("LimitedSize", EnumFile.FavroiteSize.Infinity.getValue());
        return EnumFile.FavroiteSize.getKey(size);
    }

    // save lock screen lock
    public void setIsLockScreen(boolean isLock) {
        mPrefs.edit().putBoolean("Lockscreen", isLock).commit();
    }

    public boolean isLockScreen() {
        return mPrefs.getBoolean("Lockscreen", false);
    }

    /**
     * Reads the setting afresh and sets or clears FLAG_KEEP_SCREEN_ON, so calling it again after a
     * change brings the window in line.
     */
    public static void setLockScreen(Activity act) {
        HelperSetting helperSetting = new HelperSetting(act);
        if (helperSetting.isLockScreen()) {
            act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 3G notification
    public void setIs3GNotification(boolean isNotify) {
        mPrefs.edit().putBoolean("ThreeGNotification", isNotify).commit();
    }

    public boolean is3GNotification() {
        // Defaults to on, so the mobile-data toast shows until the user turns it off.
        return mPrefs.getBoolean("ThreeGNotification", true);
    }

    // tells that a transfer runs over mobile data, when the 3G notification is on
    public static void notify3G(final Context context) {
        // Shows the toast only when the setting is on and WebUtils reports a mobile connection;
        // posting to the main looper lets a background transfer thread call this.
        if (new HelperSetting(context).is3GNotification() && WebUtils.isMobile(context)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.msg_transfer_on_mobile_data, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // Same file handling
    public void setIsSameFileHandling(boolean isHandle) {
        mPrefs.edit().putBoolean("SameFileHandling", isHandle).commit();
    }

    public boolean isSameFileHandling() {
        // True only when UtilSameFileHandler's conflict type is overwrite; the key written by
        // setIsSameFileHandling is not read here.
        return (UtilSameFileHandler.getInstance(mParentContext)
                .getConflictType() == UtilSameFileHandler.TYPE_OVERWRITE);
    }

    // Storage path
    public void setStoragePath(String path) {
        mPrefs.edit().putString("StoragePath", path).commit();
    }

    public String getStoragePath() {
        // Creates the default AiData folder on external storage on every call, even when another
        // path is stored, then returns the stored path or that default.
        String defaultPath = Environment.getExternalStorageDirectory() + "/AiData";
        File file = new File(defaultPath);
        file.mkdirs();
        return mPrefs.getString("StoragePath", defaultPath);
    }

    // App locker
    public void setIsAppLock(boolean isLock) {
        mPrefs.edit().putBoolean("AppLock", isLock).commit();
    }

    public boolean isAppLock() {
        return mPrefs.getBoolean("AppLock", false);
    }

    public void setAppLockPassword(String password) {
        mPrefs.edit().putString("AppLockPassword", password).commit();
    }

    public String getAppLockPassword() {
        return mPrefs.getString("AppLockPassword", "");
    }

    // sort
    public void setSortType(int sortType) {
        mPrefs.edit().putInt("SortType", sortType).commit();
    }

    public int getSortType() {
        return mPrefs.getInt("SortType", 0);
    }

    /**
     * Turns the stored code into a field name and a direction: 0, 2 and 3 sort by name, size and
     * modified time ascending, and adding 4 gives the descending form, so 6 yields size and desc.
     * Any other code, such as 1 or 5, keeps the name and asc default.
     */
    public String[] getSortTypeString() {
        String[] sort = {"name", "asc"};

        int sortType = mPrefs.getInt("SortType", 0);
        switch (sortType) {
            case 0:
                sort[0] = "name";
                sort[1] = "asc";
                break;
            case 2:
                sort[0] = "size";
                sort[1] = "asc";
                break;
            case 3:
                sort[0] = "modifiedtime";
                sort[1] = "asc";
                break;
            case 4:
                sort[0] = "name";
                sort[1] = "desc";
                break;
            case 6:
                sort[0] = "size";
                sort[1] = "desc";
                break;
            case 7:
                sort[0] = "modifiedtime";
                sort[1] = "desc";
                break;
        }

        return sort;
    }

    /**
     * Hold the last values passed to the download-size setters; the getters read preferences, not
     * these fields.
     */
    long size;
    long mByteSize;

    public void setDownloadSize(long downloadSize) {
        this.size = downloadSize;
        mPrefs.edit().putLong("download_size", downloadSize).commit();
    }

    public long getDownloadSize() {
        return mPrefs.getLong("download_size", 0);
    }

    public void setByteDownloadSize(long downloadSize) {
        this.mByteSize = downloadSize;
        mPrefs.edit().putLong("byte_download_size", downloadSize).commit();
    }

    public long getByteDownloadSize() {
        return mPrefs.getLong("byte_download_size", 0);
    }
}
