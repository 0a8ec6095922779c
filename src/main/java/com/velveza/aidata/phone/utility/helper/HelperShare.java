/*
 * Starts an upload of files shared into the app as soon as it is constructed, taking the paths
 * from AiDataApp.mShareUris. The context must be an Activity, since each exit path casts it in
 * order to finish it. With no paths it opens ShareFinish in a cleared task and closes. Otherwise
 * it asks UtilSameFileHandler how to treat name conflicts, turns each path into a FileData, hands
 * the list to UtilUpload for the current member and online folder, and opens AccessContainer in a
 * cleared task. Cancelling the conflict prompt just finishes the activity.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.access.AccessContainer;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.share.ShareFinish;
import com.velveza.aidata.phone.utility.UtilUpload;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.io.File;
import java.util.ArrayList;

public class HelperShare {
    Context context;

    public HelperShare(Context context) {
        this.context = context;
        shareUpload(context);
    }

    public void shareUpload(Context context) {
        Intent data;
        ArrayList<String> mUri = AiDataApp.mShareUris;

        // Records the count before branching, so share_size is zero on the empty path.
        AiDataApp.share_size = mUri.size();

        if (mUri.size() > 0) {
            data = new Intent();
            data.putExtra("is_upload", true);
            // Packs the paths into an intent flagged is_upload; uploadFiles does nothing without
            // that flag.
            data.putExtra("upload_file", mUri.toArray(new String[mUri.size()]));
            uploadFiles(data);
        } else {
            // Close activity
            Intent intentFinish = new Intent(context, ShareFinish.class);
            // NEW_TASK with CLEAR_TASK clears the task that will hold the target before starting
            // it.
            intentFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentFinish);
            ((Activity) context).finish();
        }
    }

    private void uploadFiles(Intent data) {
        if (data.getBooleanExtra("is_upload", false)) {
            UtilSameFileHandler.getInstance(context).checkConflictAlert(context, context.getString(R.string.actions_upload),
                    new UtilSameFileHandler.ActionCompleteListener() {
                        @Override
                        public void onAction(int result) {
                            // Runs once the user picks a conflict choice; result is the chosen
                            // conflict type.
                            try {
                                String[] mCloudUri = data.getStringArrayExtra("upload_file");
                                if (mCloudUri != null) {
                                    ArrayList<FileData> mLocalFileList = new ArrayList<FileData>();
                                    for (int i = 0; i < mCloudUri.length; i++) {
                                        File mFile = new File(mCloudUri[i]);
                                        FileData mItem = new FileData();
                                        // Name and id are URI-decoded, while the size comes from
                                        // the undecoded path and the folder test from the decoded
                                        // id.
                                        mItem.setName(Uri.decode(mFile.getName()));
                                        mItem.setId(Uri.decode(mCloudUri[i]));
                                        mItem.setSize((double) mFile.length());
                                        if (new File(mItem.getId()).isDirectory()) {
                                            mItem.setKind(EnumFile.Kind.Folder);
                                        } else {
                                            mItem.setKind(EnumFile.Kind.Other);
                                        }
                                        mLocalFileList.add(mItem);
                                    }
                                    if (mLocalFileList.size() <= 0) {
                                        ((Activity) context).finish();
                                    }

                                    UtilUpload utilUpload = UtilUpload.getInstance(context);
                                    utilUpload.setCloudType(EnumMember.Type.Velveza.name(), AiDataApp.currentMember);
                                    utilUpload.setUploadTarget(AiDataApp.currentOnlineFolder);
                                    // Only the overwrite choice passes true to initialUpload;
                                    // every other result passes false.
                                    if (result == UtilSameFileHandler.TYPE_OVERWRITE) {
                                        utilUpload.initialUpload(mLocalFileList, true);
                                    } else {
                                        utilUpload.initialUpload(mLocalFileList, false);
                                    }

                                    // Clears the stored share bundle once the upload has been
                                    // started.
                                    AiDataApp.share_bundle = null;
                                    // Close activity
                                    Intent intentFinish = new Intent(context, AccessContainer.class);
                                    intentFinish.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    context.startActivity(intentFinish);
                                    ((Activity) context).finish();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onCancel() {
                            ((Activity) context).finish();
                        }
                    });
        }
    }
}
