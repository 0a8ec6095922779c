/*
 * Deletes a list of sync files on the server one request at a time, either permanently or into the
 * recycle bin. removeEzFiles stores the list and listener. Each TaskRemoveFile then sends one
 * "delete" request in the background and, on success, reports the file and calls mSuccessCallBack
 * to start the task for the next file. getNextProcessFile walks mList with mProcessIndex; past the
 * end, a task gets a null file and reports onComplete. Any failure resets the index and reports
 * onError, which ends the chain.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UtilEzRemove {
    private Context mContext;
    private Member mMember;

    /**
     * -1 means idle; any other value is the index of the file in flight and blocks a new batch.
     */
    private int mProcessIndex = -1;
    private ArrayList<EzSyncFile> mList;
    private onRemoveCompleteLisener mRemoveCompleteListener;
    private SuccessCallBack mSuccessCallBack;

    public UtilEzRemove(Context context, Member member) {
        mContext = context;
        mMember = member;
    }

    /**
     * Picks the delete mode from the preference setting: deletion is permanent only when the
     * setting exists and its recycle bin is disabled. With no setting loaded, files go to the
     * recycle bin.
     */
    public void removeEzFiles(@NonNull ArrayList<EzSyncFile> list, @NonNull onRemoveCompleteLisener listener ) {
        UtilEzGetPrefSetting.EzPrefSetting pref = UtilEzGetPrefSetting.getInstance().getEzPrefSetting();
        boolean isRealDelete = pref != null && !pref.isRecycleBinEnable();

        removeEzFiles(list, listener, isRealDelete);
    }

    /**
     * Starts the batch with an explicit mode; while another batch is running the call is only
     * logged. An empty list reaches onComplete without any request.
     */
    public void removeEzFiles(@NonNull ArrayList<EzSyncFile> list, @NonNull onRemoveCompleteLisener listener, boolean realDelete ) {
        if (mProcessIndex != -1) {
            Log.v( UtilEzRemove.class.getSimpleName(), "Remove action processing, please wait ..." );
            return;
        }

        this.mList =  list;
        this.mRemoveCompleteListener = listener;

        // Each successful removal starts the task for the next file in the list.
        mSuccessCallBack = new SuccessCallBack() {
            @Override
            public void onSuccess() {
                // The captured realDelete keeps the same mode for every file in the batch.
                TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), realDelete, mRemoveCompleteListener, this);
                task.execute();
            }

        };

        TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), realDelete, listener, mSuccessCallBack);
        task.execute();
    }

    /**
     * Moves to the next file, or after the last one returns null and resets the index to -1. For
     * three files, the calls yield files 0, 1, 2 and then null.
     */
    private EzSyncFile getNextProcessFile() {
        EzSyncFile next;
        mProcessIndex++;

        if (mProcessIndex < mList.size()) {
            next = mList.get(mProcessIndex);
        } else {
            next = null;
            mProcessIndex = -1;
        }
        return next;
    }

    /**
     * Continues the stored batch, re-reading the mode from preferences.
     */
    public void doRemove() {
        UtilEzGetPrefSetting.EzPrefSetting pref = UtilEzGetPrefSetting.getInstance().getEzPrefSetting();
        boolean isRealDelete = pref != null && !pref.isRecycleBinEnable();
        doRemove(isRealDelete);
    }

    /**
     * The mode passed here affects only the task started here; later files in the chain use the
     * mode captured when the batch started. After an error reset, this restarts at the first file
     * of mList.
     */
    public void doRemove(boolean realDelete) {
        TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), realDelete, mRemoveCompleteListener, mSuccessCallBack);
        task.execute();
    }

    public class TaskRemoveFile extends AsyncTask<Void, Void, Response<ResponseBody>> {
        private EzSyncFile mEzSyncFile;
        private onRemoveCompleteLisener mRemoveCompleteListener;
        private SuccessCallBack mSuccessCallBack;
        private boolean mRealDelete = true;     // true: perform real delete, false: remove to recycle bin

        TaskRemoveFile(EzSyncFile ezSyncFile, boolean realDelete, onRemoveCompleteLisener listener, SuccessCallBack callBack) {
            this.mRemoveCompleteListener = listener;
            this.mSuccessCallBack = callBack;
            this.mEzSyncFile = ezSyncFile;
            this.mRealDelete = realDelete;
        }

        @Override
        protected Response<ResponseBody> doInBackground(Void... voids) {
            if (mEzSyncFile == null) {
                return null;
            }

            String host = HelperLogin.getHost(mMember);
            String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
            CgiService service = RetrofitFactory.createRetrofit((mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + host, CgiService.class);
            Call<ResponseBody> call = service.actionRemoveFile("delete", clientId, user, mEzSyncFile.getUid(), mEzSyncFile.getVersion(), mRealDelete);
            Response<ResponseBody> response = null;
            try {
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(Response<ResponseBody> response) {
            super.onPostExecute(response);

            // A null response means the end of the list when no file was set; otherwise execute
            // threw and the batch stops with -1.
            if (response == null) {
                if (mEzSyncFile == null) {
                    mRemoveCompleteListener.onComplete();
                } else {
                    mProcessIndex = -1;
                    mRemoveCompleteListener.onError(-1);
                }
                return;
            }

            try {
                JSONObject respObj;
                if (response.isSuccessful()) {
                    respObj = new JSONObject(response.body().string());
                    if (respObj.optBoolean("success", false)) {
                        // onRemoved fires before the next file's task starts.
                        mRemoveCompleteListener.onRemoved(mEzSyncFile);
                        mSuccessCallBack.onSuccess();
                    } else {
                        mProcessIndex = -1;
                        mRemoveCompleteListener.onError(respObj.optInt("error_code", -1));
                    }
                } else {
                    // A non-2xx reply takes error_code from the error body, defaulting to -1 when
                    // it is absent.
                    respObj = new JSONObject(response.errorBody().string());
                    mProcessIndex = -1;
                    mRemoveCompleteListener.onError(respObj.optInt("error_code", -1));
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveCompleteListener.onError(-2);
            } catch (JSONException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveCompleteListener.onError(-2);
            } catch (NullPointerException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveCompleteListener.onError(-2);
            }
        }
    }

    public interface SuccessCallBack {
        void onSuccess();
    }


    /**
     * errorCode is the server's error_code; it is -1 when no reply came back or the code was
     * missing, and -2 when the reply could not be read.
     */
    public interface onRemoveCompleteLisener {
        void onRemoved(EzSyncFile srcFile);
        void onComplete();
        void onError(int errorCode);
    }



}
