package com.velveza.aidata.phone.utility;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;

import java.io.File;

/**
 * Reaches files on a removable SD card through the document tree the user granted (SAF).
 */
public class UtilGetDocumentFile {
    private static UtilGetDocumentFile mInstance;
    private Context mContext;

    private UtilGetDocumentFile(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UtilGetDocumentFile getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UtilGetDocumentFile(context);
        }
        return mInstance;
    }

    /**
     * The DocumentFile for file inside a granted tree, walking down from the tree's root; a missing
     * last part is created (a folder when isDirectory) if create is set. Outside any granted tree it
     * is the plain file.
     */
    public DocumentFile getDocumentFile(File file, boolean isDirectory, boolean create) {
        String path = file.getAbsolutePath();
        for (UriPermission permission : mContext.getContentResolver().getPersistedUriPermissions()) {
            String treePath = getFullPathFromTreeUri(permission.getUri());
            if (treePath == null || !path.startsWith(treePath)) {
                continue;
            }
            DocumentFile document = DocumentFile.fromTreeUri(mContext, permission.getUri());
            String[] parts = path.substring(treePath.length()).split("/");
            for (int i = 0; i < parts.length && document != null; i++) {
                if (parts[i].equals("")) {
                    continue;
                }
                DocumentFile next = document.findFile(parts[i]);
                if (next == null && (create || i < parts.length - 1)) {
                    boolean folder = i < parts.length - 1 || isDirectory;
                    next = folder ? document.createDirectory(parts[i]) : document.createFile("", parts[i]);
                }
                document = next;
            }
            return document;
        }
        return DocumentFile.fromFile(file);
    }

    /**
     * "/storage/XXXX-XXXX/dir" for a tree Uri of volume XXXX-XXXX (the primary volume is external storage).
     */
    public String getFullPathFromTreeUri(Uri treeUri) {
        if (treeUri == null) {
            return null;
        }
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        String volume = split[0].equalsIgnoreCase("primary")
                ? Environment.getExternalStorageDirectory().getPath() : "/storage/" + split[0];
        return split.length > 1 && !split[1].equals("") ? volume + File.separator + split[1] : volume;
    }
}
