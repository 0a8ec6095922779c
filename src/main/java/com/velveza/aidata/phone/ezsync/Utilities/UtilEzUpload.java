/*
 * Queues a batch of local files as upload tasks and then starts the upload engine. startUpload
 * hands a non-empty list to a background AsyncTask. That task copies the current login's client id
 * and user into the UploadHelper singleton, turns each FileData into an UploadTaskEntity through
 * packageTaskEntity and inserts the whole batch. Back on the main thread, uploading starts only if
 * the helper's stored task list is non-empty. packageTaskEntity reads the cloud type in the
 * background, so setCloudType should be called before startUpload.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.content.Context;
import android.os.AsyncTask;

import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.velveza.library.asustorfileaccess.database.UploadTaskEntity;

import java.util.ArrayList;

public class UtilEzUpload {

    private Context mContext;
    private Member mMember;
    private String mCloudType;

    public UtilEzUpload(Context context, Member member) {
        mContext = context;
        mMember = member;
    }

    public void setCloudType(String cloudType) {
        mCloudType = cloudType;
    }


    public void startUpload(ArrayList<FileData> uploadList) {
        // A null or empty list returns at once, so no task is inserted and no upload is started.
        if (uploadList == null || uploadList.size() <= 0) {
            return;
        }

        new UploadTask(uploadList).execute();
    }

    private class UploadTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<FileData> mUploadList;
        private ArrayList<UploadTaskEntity> taskEntityArrayList;

        UploadTask(ArrayList<FileData> uploadList) {
            mUploadList = uploadList;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
            UploadHelper.getInstance().setEzClientId(clientId);
            UploadHelper.getInstance().setEzUser(user);
            taskEntityArrayList = new ArrayList<>();
            for (int i = 0; i < mUploadList.size(); i++) {
                FileData item = mUploadList.get(i);
                taskEntityArrayList.add(packageTaskEntity(item, item.getEzSyncUid()));
            }

            // The whole batch is inserted in one call before the count check below, so that check
            // sees these new tasks.
            UploadHelper.getInstance().insertTask(mContext, taskEntityArrayList);
            // Success is judged by the size of the helper's full task list, not by how many
            // entities this batch produced.
            return UploadHelper.getInstance().getTaskList(mContext).size() > 0;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // onPostExecute runs on the main thread after the insert has finished, so the engine
            // never starts before the tasks are stored.
            if (success) {
                UploadHelper.getInstance().startUpload(mContext);
            }

        }
    }

    private UploadTaskEntity packageTaskEntity(FileData fileData, String targetUID) {
        UploadTaskEntity taskEntity = new UploadTaskEntity();
        taskEntity.setHostId(mMember.getHostId());
        taskEntity.setAccount(mMember.getAcct());
        taskEntity.setPath(fileData.getId());
        taskEntity.setFileName(fileData.getName());
        // The cast to long drops any fractional part, so the size is stored as plain integer text.
        taskEntity.setFileSize(String.valueOf((long)fileData.getSize()));
        // Each new task starts with zero bytes sent, overwrite set to "1" and status "wait".
        taskEntity.setUploadLength("0");
        taskEntity.setTargetPath(targetUID); // target is uid
        taskEntity.setOverwrite("1");
        taskEntity.setCloudType(mCloudType);
        taskEntity.setStatus("wait");
        taskEntity.setFileModifyTime(fileData.getModifyTime());
        // The access time is the moment the entity is built, in epoch milliseconds.
        taskEntity.setAccessTime(String.valueOf(System.currentTimeMillis()));
        return taskEntity;
    }

}
