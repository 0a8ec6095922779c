/*
 * Resolves the app's storage folders (a stored setting, falling back to a per-package folder on
 * external storage, plus cache and temp subfolders), lists, measures and deletes their contents,
 * and formats byte counts for display. The path getters feed the favourites helpers:
 * getFavPathAndCreate supplies the folder that getFavUsedSize sums through the recursive
 * getFileSize and that removeFavFiles clears through delFiles and delFile. The storage-size
 * methods read volume statistics through StatFs, and getSizeWithUnit turns any of these byte
 * counts into text. The checkSame methods compare FileData names and build a failed RetAiDataError
 * for the first clash.
 */
package com.velveza.aidata.phone.utility.helper;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class HelperFile {

    // Get Now DefPath

    public static final String getDefPath(Context context) {
        // <external storage>/Android/data/<application package>/file
        return Environment.getExternalStorageDirectory().toString() + "/Android/data/" + context.getPackageName() + "/file";
    }

    /**
     * Returns the folder saved in HelperSetting, or getDefPath when that setting is an empty
     * string; the folder is not created here.
     */
    public static String getFilePath(Context context, EnumFile.PathFrom type) {
        HelperSetting setting = new HelperSetting(context);
        String folder = setting.getStoragePath();
        if (folder.equals(""))
            folder = getDefPath(context);

        return folder;
    }

    /**
     * Lists only the immediate subdirectories of path as FileData with their absolute path and
     * name; plain files are skipped, and the list is empty when path is not a directory or cannot
     * be listed.
     */
    public static ArrayList<FileData> getDirChild(String path) {
        ArrayList<FileData> files = new ArrayList<FileData>();
        File f = new File(path);
        if (!f.isDirectory())
            return files;
        File[] childs = new File(path).listFiles();
        if (childs == null)
            return files;
        for (File child : childs) {
            if (child.isDirectory()) {
                FileData file = new FileData();
                file.setFilePath(child.getAbsolutePath());
                file.setName(child.getName());
                files.add(file);
                Log.i("Get Dir Child", child.toString() + ", name:" + child.getName());
            }
        }
        return files;
    }

    public static String getCachePath(Context context) {
        // /data/data/<application package>/cache
        return context.getCacheDir().getPath();
    }

    /**
     * Chooses the external cache when external storage is mounted or is not removable, otherwise
     * the internal cache, then ensures a single-level subfolder named type exists under it.
     */
    public static File getCachePath(Context context, String type) {
        String cachePath;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            // /sdcard/Android/data/<application package>/cache
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            // /data/data/<application package>/cache
            cachePath = context.getCacheDir().getPath();
        }

        File file = new File(cachePath + File.separator + type);
        if (!file.exists()) {
            // mkdir creates only this last level, so the parent cache folder has to exist already.
            file.mkdir();
        }
        // Callers get null rather than a folder they could not write into, for example when mkdir
        // failed or the path names a plain file.
        if (!file.isDirectory() || !file.canWrite()) {
            file = null;
        }

        return file;
    }

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static String createFilePath(File filePath, String fileName) {
        // file = /sdcard/Android/data/<application package>/cache/<type>/<key>
        return filePath.getAbsolutePath() + File.separator + fileName;
    }

    // Fav Path

    public static String getFavPathAndCreate(Context context, EnumFile.PathFrom type) {
        // Creates the whole folder chain with mkdirs when it is missing; an empty string tells the
        // caller the folder could not be created.
        String favPath = getFilePath(context, type);
        File f = new File(favPath);
        if (!f.exists()) {
            boolean ret = f.mkdirs();
            if (!ret)
                favPath = "";
        }
        return favPath;
    }

    // Fav Size

    public static String getFavUsedSizeByUnit(Context context, EnumFile.PathFrom type) {
        return getSizeWithUnit(getFavUsedSize(context, type));
    }

    /**
     * Sums getFileSize over each top-level entry, so nested folders are counted in full; an
     * unlistable folder gives 0.0.
     */
    public static double getFavUsedSize(Context context, EnumFile.PathFrom type) {
        double size = 0.0;
        String path = getFavPathAndCreate(context, type);
        File[] allFiles = new File(path).listFiles();
        if (allFiles != null)
            for (File f : allFiles)
                size += getFileSize(f);
        return size;
    }

    // Remove Fav Files

    public static boolean removeFavFiles(Context context, EnumFile.PathFrom type) {
        String favPath = getFavPathAndCreate(context, type);
        File file = new File(favPath);
        File[] delFiles = file.listFiles();
        // Evaluated left to right, so delFiles only runs when the listing succeeded, and a listing
        // failure reports false.
        return delFiles != null && delFiles(delFiles);
    }

    /**
     * Returns the byte length of a plain file, or the recursive sum of all files below a folder; a
     * missing path or an empty folder gives 0.0.
     */
    public static double getFileSize(File file) {
        double size = 0.0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] subList = file.listFiles();
                if (subList == null || subList.length <= 0)
                    return 0.0;
                for (File f : subList) {
                    if (f.isDirectory())
                        size += getFileSize(f);
                    else
                        size += f.length();
                }
            } else
                size = file.length();
        }
        return size;
    }

    public static boolean delFiles(File[] delFiles) {
        boolean result = true;
        for (File f : delFiles)
            result = delFile(f) && result;
        return result;
    }

    /**
     * Deletes children before the folder itself because File.delete fails on a non-empty
     * directory; the returned value reflects only the final delete of file, and any exception
     * turns it into false.
     */
    public static boolean delFile(File file) {
        boolean bRet = true;

        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] delFiles = file.listFiles();
                    for (File f : delFiles) {

                        if (f.isDirectory())
                            delFile(f);
                        else
                            f.delete();
                    }
                }
                bRet = file.delete();
            }
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    // Temp path

    public static String getTempPath(Context context, EnumFile.PathFrom type) {
        // The temp folder sits under aidata/temp inside the configured folder and is created on
        // demand; an empty string means mkdirs failed.
        String path = getFilePath(context, type) + "/aidata/temp";
        File f = new File(path);
        if (!f.exists()) {
            boolean ret = f.mkdirs();
            if (!ret)
                path = "";
        }
        return path;
    }

    // Storage size

    public static Double getInStorageAvailableSize() {
        return getStorageSize(false, false);
    }

    public static Double getInStorageSize() {
        return getStorageSize(false, true);
    }

    public static double getExStorageAvailableSize() {
        return getStorageSize(true, false);
    }

    public static double getExStorageSize() {
        return getStorageSize(true, true);
    }

    /**
     * Reads the data partition or the external storage root; isTotal picks the total block count,
     * otherwise the blocks available to the app.
     */
    private static double getStorageSize(boolean isExternal, boolean isTotal) {
        double size = 0;
        String path;
        if (isExternal)
            path = Environment.getExternalStorageDirectory().getPath();
        else
            path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        // Holding the block size as a double makes the multiplication floating point, so large
        // volumes cannot overflow int arithmetic.
        double blockSize = stat.getBlockSize();
        if (isTotal)
            size = blockSize * stat.getBlockCount();
        else
            size = blockSize * stat.getAvailableBlocks();
        return size;
    }

    /**
     * Picks the largest binary unit the value reaches and keeps at most two decimals; for example
     * 1536 gives 1.5 KB and 5000000 gives 5000000 / 1048576 = 4.77 MB.
     */
    public static String getSizeWithUnit(Double size) {
        String ret = "";
        if (size == null)
            ret = "0";
        else {
            // Locale.US keeps the decimal separator a dot and the grouping separator a comma
            // whatever the device language is.
            NumberFormat noformat = NumberFormat.getInstance(Locale.US);
            noformat.setMaximumFractionDigits(2);
            if (size >= 1073741824) {
                Double retSize = size / 1073741824;
                ret = noformat.format(retSize) + " GB";
            } else if (size >= 1048576) {
                Double retSize = size / 1048576;
                ret = noformat.format(retSize) + " MB";
            } else if (size >= 1024) {
                Double retSize = size / 1024;
                ret = noformat.format(retSize) + " KB";
            } else
                ret = size.toString() + " Bytes";
        }

        return ret;
    }

    // File List

    public static ArrayList<FileData> getFileList(String path) {

        // Stays null when the path does not exist or cannot be listed, so callers must check for
        // null rather than an empty list.
        ArrayList<FileData> ret = null;
        File searchPath = new File(path);
        if (searchPath.exists()) {
            File f = new File(path);
            File[] files = f.listFiles();
            if (files != null)
                ret = FileAdapter.setListByFile(files);
        }

        return ret;
    }

    public static ArrayList<FileData> getFileList(File newFile) {

        ArrayList<FileData> ret = null;
        if (newFile.exists()) {
            File[] files = newFile.listFiles();
            ret = FileAdapter.setListByFile(files);
        }

        return ret;
    }

    /**
     * Answers whether path directly contains an entry named fileName, comparing names exactly and
     * case-sensitively; an unlistable path gives false.
     */
    public static boolean isSameFile(String path, String fileName) {

        ArrayList<FileData> fileList = getFileList(path);
        if (fileList == null)
            return false;
        for (FileData file : fileList) {
            if (fileName.equals(file.getName()))
                return true;
        }

        return false;
    }

    /**
     * Returns the text after the last dot, so a.b.txt gives txt; a name without any dot is
     * reported as dir.
     */
    public static String getFileExtension(String str) {
        int nameEnd = str.length();
        int dotIndex = str.lastIndexOf('.');
        // No dot in the name
        if (dotIndex == -1)
            return "dir";

        str = str.substring(dotIndex + 1, nameEnd);

        return str;
    }

    // Get New File Name by Now

    public static String getNewFileNameByNow(EnumFile.Kind type) {
        // Kinds other than Image and Video fall through the switch and yield an empty name.
        String ret = "";
        switch (type) {

            case Image:
                ret = "aidata_" + HelperTimer.getNowForFileName() + ".jpg";
                break;
            case Video:
                ret = "aidata_" + HelperTimer.getNowForFileName() + ".mp4";
                break;
        }
        return ret;
    }

    public static String parseUrl(String url) {
        // Only spaces are percent-encoded; every other character is passed through as is.
        url = url.replace(" ", "%20");
        return url;
    }

    // Check same file
    public static RetAiDataError checkSameFile(Context context, ArrayList<FileData> sourceFiles, ArrayList<FileData> targetFiles, boolean isSameFileHandling) {
        // Returns an error for the first source name that matches a non-folder entry in
        // targetFiles; null means no clash, or that isSameFileHandling is set or there is no
        // target list.
        if (!isSameFileHandling && targetFiles != null) {
            for (FileData sourceFile : sourceFiles) {
                String fileName = sourceFile.getName();
                for (FileData targetFile : targetFiles) {
                    if (!targetFile.getKind().equals(EnumFile.Kind.Folder) && targetFile.getName().equals(fileName)) {
                        RetAiDataError error = new RetAiDataError();
                        error.setSuccess(false);
                        error.setErrMsg(context.getString(R.string.msg_already_folder_or_file) + ": " + fileName);
                        return error;
                    }
                }
            }
        }
        return null;
    }

    public static RetAiDataError checkSameFile(Context context, FileData sourceFile, ArrayList<FileData> targetFiles, boolean isSameFileHandling) {
        if (!isSameFileHandling && targetFiles != null) {
            for (FileData targetFile : targetFiles) {
                // Target folders are ignored here, so only a file with the same name counts as a
                // clash.
                if (!targetFile.getKind().equals(EnumFile.Kind.Folder)) {
                    String fileName = sourceFile.getName();
                    if (targetFile.getName().equals(fileName)) {
                        RetAiDataError error = new RetAiDataError();
                        error.setSuccess(false);
                        error.setErrMsg(context.getString(R.string.msg_already_folder_or_file) + ": " + sourceFile.getName());
                        return error;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Unlike checkSameFile, folders in targetFiles also count as clashes, so any entry with an
     * equal name yields the error.
     */
    public static RetAiDataError checkSameName(Context context, FileData sourceFile, ArrayList<FileData> targetFiles, boolean isSameFileHandling) {
        if (!isSameFileHandling && targetFiles != null) {
            for (FileData targetFile : targetFiles) {
                String fileName = sourceFile.getName();
                if (targetFile.getName().equals(fileName)) {
                    RetAiDataError error = new RetAiDataError();
                    error.setSuccess(false);
                    error.setErrMsg(context.getString(R.string.msg_already_folder_or_file) + ": " + sourceFile.getName());
                    return error;
                }
            }
        }
        return null;
    }
}
