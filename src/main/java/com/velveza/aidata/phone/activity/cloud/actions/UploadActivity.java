/*
 * Runs as a short-lived step with no screen of its own. On first creation it opens LocalFiles for
 * a result. When the picker returns files to upload, it asks UtilSameFileHandler how to treat
 * same-name files, then hands the files to the shared UtilUpload with the cloud type, member and
 * target folder. Every path ends in finish(), so the activity closes whether or not anything was
 * uploaded.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.content.Intent;
import android.os.Bundle;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.local.LocalFiles;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.UtilUpload;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import java.io.File;
import java.util.ArrayList;

/**
 * Uploads phone files into folder_path: the user picks them in LocalFiles, and UtilUpload queues them
 * under the same-name rule.
 */
public class UploadActivity extends BaseActivity {
    /**
     * Sent to LocalFiles both as the request code and as the request_code extra, and checked again
     * in onActivityResult.
     */
    public static final int RESULT_GO_LOCAL_FILES = 20136;

    private Member mMember;
    private EnumMember.Type mCloudType;
    private String mFolderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMember = (Member) getIntent().getSerializableExtra("member");
        // Falls back to the Velveza type when the caller omits cloud_type.
        mCloudType = EnumMember.Type.getKey(getIntent().getIntExtra("cloud_type", EnumMember.Type.Velveza.getValue()));
        mFolderPath = getIntent().getStringExtra("folder_path");
        // The extras are re-read on every creation, but the picker starts only on a fresh start,
        // so recreation does not open a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(this, LocalFiles.class);
            intent.putExtra("loop_jump", true);
            intent.putExtra("request_code", RESULT_GO_LOCAL_FILES);
            intent.putExtra("cloud_type", mCloudType.getValue());
            startActivityForResult(intent, RESULT_GO_LOCAL_FILES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or is_upload set to false ends the activity
        // without setting a result.
        if (requestCode != RESULT_GO_LOCAL_FILES || resultCode != RESULT_OK || !data.getBooleanExtra("is_upload", false)) {
            finish();
            return;
        }
        UtilSameFileHandler.getInstance(this).checkConflictAlert(this, getString(R.string.actions_upload),
                new UtilSameFileHandler.ActionCompleteListener() {
                    @Override
                    public void onAction(int conflictType) {
                        ArrayList<FileData> files = new ArrayList<FileData>();
                        for (String path : data.getStringArrayExtra("upload_file")) {
                            File file = new File(path);
                            FileData item = new FileData();
                            item.setId(path);
                            item.setName(file.getName());
                            item.setSize((double) file.length());
                            // Directories are marked Folder and everything else Other, and size is
                            // file.length().
                            item.setKind(file.isDirectory() ? EnumFile.Kind.Folder : EnumFile.Kind.Other);
                            files.add(item);
                        }
                        UtilUpload upload = UtilUpload.getInstance(getApplicationContext());
                        upload.setCloudType(mCloudType.name(), mMember);
                        upload.setUploadTarget(mFolderPath);
                        // Only the overwrite choice passes true; every other conflict type passes
                        // false.
                        upload.initialUpload(files, conflictType == UtilSameFileHandler.TYPE_OVERWRITE);
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        finish();
                    }
                });
    }
}
