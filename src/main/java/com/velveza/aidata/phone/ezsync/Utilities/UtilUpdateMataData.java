/*
 * Sends a metadata update for each EzSyncFile in a list, one request at a time and in list order,
 * stopping at the first failure. updateMetaData stores the list and listener, builds a
 * SuccessCallBack that launches the task for the next file, and starts the first task. Each
 * TaskUpdateMataData posts its one file in the background, then on the main thread either triggers
 * the callback or reports an error. The shared cursor mProcessIndex moves through
 * getNextProcessFile. When the list runs out, the next task gets a null file, sends nothing and
 * calls onComplete. An empty list therefore completes at once.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UtilUpdateMataData {

    /**
     * -1 means no file is taken yet; it is incremented before each read and reset to -1 at the end
     * of the list or on any error.
     */
    private int mProcessIndex = -1;
    private ArrayList<EzSyncFile> mList;
    private OnUpdateCompleteListener mUpdateCompleteListener;
    private SuccessCallBack mSuccessCallBack;
    private Member mMember;
    private Context mContext;

    public UtilUpdateMataData(Context context, Member member) {
        mMember = member;
        mContext = context;
    }

    public interface OnUpdateCompleteListener {
        public void onComplete();

        public void onError(int errorCode);
    }

    public void updateMetaData(final String conflictAct, ArrayList<EzSyncFile> ezSyncFiles, OnUpdateCompleteListener updateCompleteListener) {
        // A null listener only logs; no state is stored and no task runs.
        if (updateCompleteListener == null) {
            Log.v(UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ...");
        } else {
            mList = ezSyncFiles;
            mUpdateCompleteListener = updateCompleteListener;
            // The callback captures the conflictAct given here. Every file after the first uses
            // it, even when the chain is resumed through doUpdate.
            mSuccessCallBack = new SuccessCallBack() {
                @Override
                public void onSuccess() {
                    // Passing this, the same callback, keeps the chain going one file per success.
                    new TaskUpdateMataData(conflictAct, getNextProcessFile(), mUpdateCompleteListener, this).execute();
                }
            };
            new TaskUpdateMataData(conflictAct, getNextProcessFile(), updateCompleteListener, mSuccessCallBack).execute();
        }

    }

    /**
     * Worked example for a list of two files: the index goes -1→0 and returns file 0, then 0→1 and
     * returns file 1, then 1→2, which is past the end, so it resets to -1 and returns null.
     */
    private EzSyncFile getNextProcessFile() {
        mProcessIndex++;
        if (mProcessIndex < mList.size()) {
            return mList.get(mProcessIndex);
        } else {
            mProcessIndex = -1;
            return null;
        }
    }

    public interface SuccessCallBack {
        public void onSuccess();
    }

    public class TaskUpdateMataData extends AsyncTask<Void, Void, Response<ResponseBody>> {

        private String mConflictAct;
        private EzSyncFile mEzSyncFile;
        private OnUpdateCompleteListener mUpdateCompleteListener;
        private SuccessCallBack mSuccessCallBack;

        TaskUpdateMataData(String conflictAct, EzSyncFile ezSyncFile, OnUpdateCompleteListener updateCompleteListener, SuccessCallBack successCallBack) {
            this.mUpdateCompleteListener = updateCompleteListener;
            this.mSuccessCallBack = successCallBack;
            this.mEzSyncFile = ezSyncFile;
            this.mConflictAct = conflictAct;
        }

        @Override
        protected Response<ResponseBody> doInBackground(Void... params) {
            // A null file marks the end of the list; returning null without a request lets
            // onPostExecute report completion.
            if (mEzSyncFile == null) {
                return null;
            } else {

                Map<String, EzSyncFile> requestValue = new HashMap<String, EzSyncFile>();
                requestValue.put("file", mEzSyncFile);

                Gson gson = new Gson();
                String requestValueInJson = gson.toJson(requestValue);

                // The body is the text request_values= followed by JSON with the file under the
                // key "file", sent with a JSON media type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "request_values=" + requestValueInJson);

                String host = HelperLogin.getHost(mMember);
                String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
                String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
                String domain = mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" + host : "http://" + host;

                CgiService cgiService = RetrofitFactory.createRetrofit(domain, CgiService.class);
                Call<ResponseBody> call = cgiService.updateMetadata("update_matadata", clientId, user, mConflictAct, body);

                try {
                    // The blocking execute is allowed here because doInBackground runs off the
                    // main thread. An IOException returns null, which onPostExecute treats as a
                    // failure because the file is non-null.
                    return call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

            }
        }

        @Override
        protected void onPostExecute(Response<ResponseBody> response) {
            super.onPostExecute(response);
            // A null response means two different things: with a file it is a transport failure,
            // reported as -1; without one it is the end of the list.
            if (response == null && mEzSyncFile != null) {
                mProcessIndex = -1;
                mUpdateCompleteListener.onError(-1);
            } else if (response == null) {
                mUpdateCompleteListener.onComplete();
            } else {
                try {
                    boolean result;
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        result = jsonObject.optBoolean("success", false);
                        if (result) {
                            // Only a confirmed success moves on to the next file; every other path
                            // resets the cursor and stops the chain.
                            mSuccessCallBack.onSuccess();
                        } else {
                            // Unlike the folder-list calls, a missing error_code defaults to -1
                            // here.
                            int error_code = jsonObject.optInt("error_code", -1);
                            mProcessIndex = -1;
                            mUpdateCompleteListener.onError(error_code);
                        }
                    } else {
                        // If errorBody is null, the resulting NullPointerException is caught below
                        // and reported as -2.
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        int error_code = jsonObject.optInt("error_code", -1);
                        mProcessIndex = -1;
                        mUpdateCompleteListener.onError(error_code);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    mProcessIndex = -1;
                    mUpdateCompleteListener.onError(-2);
                } catch (JSONException je) {
                    je.printStackTrace();
                    mProcessIndex = -1;
                    mUpdateCompleteListener.onError(-2);
                } catch (NullPointerException np) {
                    np.printStackTrace();
                    mProcessIndex = -1;
                    mUpdateCompleteListener.onError(-2);
                }

            }

        }
    }

    /**
     * Continues from the current cursor with the stored list, listener and callback. It must
     * follow updateMetaData, because getNextProcessFile reads mList. After an error has reset the
     * cursor, it restarts from the first file. Its conflictAct applies only to the file it starts.
     */
    public void doUpdate(final String conflictAct) {
        new TaskUpdateMataData(conflictAct, getNextProcessFile(), mUpdateCompleteListener, mSuccessCallBack).execute();
    }
}
