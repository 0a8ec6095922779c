/*
 * Turns a list of local files and folders into upload task records and hands them to
 * `UploadHelper`. Callers set the target path and the cloud type and member before calling
 * `initialUpload`, because `packageTaskEntity` reads `mTargetPath`, `mMember` and `mCloudType` for
 * every task. Folders are walked recursively through `HelperFile.getFileList`. Each file in them
 * becomes a task whose target path keeps the folder's position relative to the chosen folder's
 * parent. Every task starts with status "wait" and an upload length of "0".
 */
package com.velveza.aidata.phone.utility;

import android.content.Context;

import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.velveza.library.asustorfileaccess.database.UploadTaskEntity;

import java.util.ArrayList;

/**
 * Reachable through `getInstance`, though the constructor is public too; the target, member, cloud
 * type and overwrite flag persist between batches.
 */
public class UtilUpload {
    private String mTargetPath;
    private Member mMember;
    private String mCloudType = null;
    private boolean mOverwrite = false;

    private Context mContext;

    /**
     * Rebuilt at each `initialUpload` and filled by both the main loop and `uploadFolder`.
     */
    private ArrayList<UploadTaskEntity> taskEntityArrayList;


    static private volatile UtilUpload instance = null;

    /**
     * Only the context from the first call is kept; later callers get the same instance and
     * context.
     */
    static public UtilUpload getInstance(Context context) {
        if (instance == null) {
            synchronized (UtilUpload.class) {
                if (instance == null) {
                    instance = new UtilUpload(context);
                }
            }
        }

        return instance;
    }


    public UtilUpload(Context context){
        mContext = context;
    }


    public void setUploadTarget(String targetPath) {
        mTargetPath = targetPath;
    }

    public void setCloudType(String cloudType, Member member) {
        mMember = member;
        mCloudType = cloudType;
    }

    /**
     * A null or empty list does nothing at all, and the overwrite flag applies to every task in
     * this batch.
     */
    public void initialUpload(ArrayList<FileData> uploadList, boolean overwrite){
        if (uploadList != null && uploadList.size() > 0) {

            mOverwrite = overwrite;

            taskEntityArrayList = new ArrayList<>();

            for (int i = 0; i < uploadList.size(); i++) {
                FileData item = uploadList.get(i);
                if (item.getKind().equals(EnumFile.Kind.Folder)) {
                    // The folder's id serves as both the current root and the top folder, so the
                    // paths built inside it start from the top folder's own name.
                    uploadFolder(item.getId(), item.getId(), mMember.getHostId());

                } else {
                    taskEntityArrayList.add(packageTaskEntity(item, mTargetPath));
                }
            }

            UploadHelper.getInstance().insertTask(mContext, taskEntityArrayList);
            // Checks the whole stored task list rather than this batch, so the upload also starts
            // when only earlier tasks are waiting.
            if (UploadHelper.getInstance().getTaskList(mContext).size() > 0) {
                UploadHelper.getInstance().startUpload(mContext);
            }
        }
    }

    private void uploadFolder(String root, String rootFolder, String hostId) {
        ArrayList<FileData> mFileList = HelperFile.getFileList(root);
        for (int i = 0; i < mFileList.size(); i++) {
            FileData item = mFileList.get(i);

            // Example: rootFolder "/sdcard/A" has its last slash at index 7, so root "/sdcard/A/B"
            // gives "/A/B" and files there go to mTargetPath + "/A/B". It depends only on root, so
            // it is the same for each item.
            String mAppendPath = root.substring(rootFolder.lastIndexOf("/"));

            if (!item.getKind().equals(EnumFile.Kind.Folder)) {
                String targetPath = mTargetPath + mAppendPath;
                taskEntityArrayList.add(packageTaskEntity(item, targetPath));

            } else {
                // The original top folder is passed down unchanged, so deeper levels still cut
                // their suffix at the same slash.
                uploadFolder(item.getId(), rootFolder, hostId);
            }
        }
    }

    private UploadTaskEntity packageTaskEntity(FileData item, String targetPath){
        UploadTaskEntity taskEntity = new UploadTaskEntity();

        // --------- Target ----------

        taskEntity.setHostId(mMember.getHostId());
        taskEntity.setAccount(mMember.getAcct());
        // The source file's id is stored as the path; the destination goes in the target path.
        taskEntity.setPath(item.getId());

        // --------- Source --------

        taskEntity.setFileName(item.getName());
        // The cast to long drops any fractional part of the double size.
        taskEntity.setFileSize(String.valueOf((long) item.getSize()));
        taskEntity.setUploadLength("0");
        // Flags are stored as strings: "1" for overwrite, "0" otherwise.
        taskEntity.setOverwrite((mOverwrite)?"1":"0");

        taskEntity.setTargetPath(targetPath);
        taskEntity.setCloudType(mCloudType);
        taskEntity.setStatus("wait");

        taskEntity.setFileModifyTime(item.getModifyTime());
        // Access time is the current epoch milliseconds, kept as text.
        taskEntity.setAccessTime(String.valueOf(System.currentTimeMillis()));

        return taskEntity;
    }


}
