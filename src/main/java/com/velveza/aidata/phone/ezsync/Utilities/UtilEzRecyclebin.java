/*
 * Runs recycle-bin operations against a sync server over Retrofit: emptying the bin, listing bin
 * folders and parent chains, and removing or restoring a batch of files one at a time. Every
 * request builds its service from a Member's host, with https or http picked from its SSL flag,
 * and sends the client id and user held by UtilEzLogin. Batch work shares mList and mProcessIndex.
 * getNextProcessFile walks the list, and each AsyncTask's onPostExecute calls mSuccessCallBack to
 * start the task for the next file. A null file ends the chain with onComplete. Results reach
 * callers only through listener callbacks, with -1 when no reply arrived and -2 when a reply could
 * not be read.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzRecyclebin {

    /**
     * Filled by getInstance through the no-argument constructor, which sets no Member.
     */
    private static volatile UtilEzRecyclebin instance;
    /**
     * Index in mList of the file being processed, or -1 when no batch is running. removeEzFiles
     * and restoreEzFiles refuse to start unless it is -1, and every error path in the tasks resets
     * it to -1.
     */
    private int mProcessIndex = -1;
    /**
     * The batch being walked; remove and restore share it, so the most recently started batch
     * replaces it.
     */
    private ArrayList<EzSyncFile> mList;
    private Member mMember;
    private OnRemoveListener mRemoveListener;
    /**
     * Set by removeEzFiles or restoreEzFiles and reused by doRemove and doRestore to keep the
     * chain going.
     */
    private UtilEzRecyclebin.SuccessCallBack mSuccessCallBack;
    private OnRestoreListener mOnRestoreListener;

    private UtilEzRecyclebin () {
    }

    /**
     * Supplies the Member whose host and SSL flag the per-file remove and restore tasks read; the
     * clean and list methods take their Member as an argument instead.
     */
    public UtilEzRecyclebin(Member member) {
        mMember = member;
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static UtilEzRecyclebin getInstance() {
        if (instance == null) {
            instance = new UtilEzRecyclebin();
        }
        return instance;
    }

    /**
     * Asks the server to empty the whole recycle bin and reports onCleaned or onError
     * asynchronously; with a null listener it only logs and sends nothing.
     */
    public void cleanRecycleBin(Member member, final OnCleanRecycleBinListener listener) {
        if (listener == null) {
            Log.v( UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ..." );
            return;
        }

        CgiService service;
        String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        String host = HelperLogin.getHost(member);
        // The scheme is https when getSSLOnly equals "true" ignoring case, so "TRUE" also gives
        // https; any other value gives http.
        service = RetrofitFactory.createRetrofit(  ((member.getSSLOnly().equalsIgnoreCase("true")? "https://" : "http://" ) + host), CgiService.class);

        Call<ResponseBody> call = service.actCleanRecycleBin("remove_all_file_from_recycle_bin", clientId, user);

        // enqueue returns at once; the callback runs later, when Retrofit delivers the result.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject respObj;

                    // Retrofit leaves body() null for a non-2xx reply and fills errorBody()
                    // instead, so this split separates success replies from error replies.
                    if (response.body() != null)
                    {
                        respObj = new JSONObject(response.body().string());

                        // A reply without a "success" key counts as a failure.
                        if (respObj.optBoolean("success", false)) {

                            listener.onCleaned();

                        } else {
                            // optInt with no default yields 0 when "error_code" is absent, so a
                            // failed reply without a code reports 0.
                            listener.onError(respObj.optInt("error_code"));
                        }


                    } else if (response.errorBody() != null) {
                        respObj = new JSONObject(response.errorBody().string());
                        listener.onError(respObj.optInt("error_code"));

                    } else {
                        // With neither a body nor an error body this reports -1, the same code
                        // used for transport failures.
                        listener.onError(-1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                }

            }



            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure before any reply reaches onError with -1.
                listener.onError(-1);
            }



        });

    }


    /**
     * Removes each file in list from the recycle bin in list order, one request at a time; a call
     * made while a batch is running is logged and dropped. listener gets onRemoved for each file
     * and then onComplete after the last one, or a single onError that stops the batch.
     */
    public void removeEzFiles(@NonNull ArrayList<EzSyncFile> list, @NonNull OnRemoveListener listener ) {
        if (mProcessIndex != -1) {
            Log.v(UtilEzRemove.class.getSimpleName(), "Remove action processing, please wait ..." );
            return;
        }

        this.mList = list;
        this.mRemoveListener = listener;
        // Each successful removal starts the task for the next file in the list.
        mSuccessCallBack = new SuccessCallBack() {
            @Override
            public void onSuccess() {
                // After the last file getNextProcessFile returns null, and a task built with null
                // reports onComplete instead of sending a request.
                TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), mRemoveListener, this);
                task.execute();
            }
        };

        // Starts the first file; an empty list gives a null file here, so onComplete fires without
        // any request being made.
        TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), listener, mSuccessCallBack);
        task.execute();
    }


    /**
     * Starts one removal task for the file after mProcessIndex, reusing the stored list, listener
     * and success callback. When an error has reset the index to -1, this is the first file of
     * mList.
     */
    public void doRemove() {
        TaskRemoveFile task = new TaskRemoveFile(getNextProcessFile(), this.mRemoveListener, mSuccessCallBack);
        task.execute();
    }



    /**
     * Restores each file in list from the recycle bin in order, one request at a time, sending
     * action as the conflict action for every file. It shares the busy guard with removeEzFiles,
     * so neither one starts while the other's batch is running.
     */
    public void restoreEzFiles(@NonNull ArrayList<EzSyncFile> list, String action, @NonNull OnRestoreListener listener ) {
        if (mProcessIndex != -1) {
            Log.v(UtilEzRecyclebin.class.getSimpleName(), "Restore action processing, please wait ..." );
            return;
        }

        this.mOnRestoreListener = listener;
        this.mList =  list;
        // Each successful restore starts the task for the next file in the list.
        mSuccessCallBack = new SuccessCallBack() {
            @Override
            public void onSuccess() {
                // Captures action and listener from this call, so every later file in the chain
                // uses the same conflict action.
                TaskRestoreFile task = new TaskRestoreFile(getNextProcessFile(), action, listener, this);
                task.execute();
            }
        };

        TaskRestoreFile task = new TaskRestoreFile(getNextProcessFile(), action, listener,  mSuccessCallBack );
        task.execute();
    }

    /**
     * Continues the stored restore batch with the next file; the action passed here applies only
     * to this one task, while later files use the action captured by the batch's success callback.
     */
    public void doRestore(String action) {
        TaskRestoreFile task = new TaskRestoreFile(getNextProcessFile(), action,  this.mOnRestoreListener, mSuccessCallBack);
        task.execute();
    }







    /**
     * Advances mProcessIndex and returns that element, or returns null once past the end and
     * resets the index to -1 so a new batch may start. For a two-file list, successive calls give
     * file 0, file 1, then null.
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
     * Sends one remove-from-recycle-bin request for its file on a background thread, then handles
     * the reply on the main thread, where success hands control to the success callback.
     */
    public class TaskRemoveFile extends AsyncTask<Void, Void, Response<ResponseBody>> {
        private EzSyncFile mEzSyncFile;
        private OnRemoveListener mRemoveListener;
        private UtilEzRecyclebin.SuccessCallBack mSuccessCallBack;
        private boolean mRealDelete = false;

        TaskRemoveFile(EzSyncFile ezSyncFile, OnRemoveListener listener, UtilEzRecyclebin.SuccessCallBack callBack) {
            this.mRemoveListener = listener;
            this.mSuccessCallBack = callBack;
            this.mEzSyncFile = ezSyncFile;
        }

        @Override
        protected Response<ResponseBody> doInBackground(Void... voids) {
            // A null file marks the end of the batch; returning null makes onPostExecute call
            // onComplete.
            if (mEzSyncFile == null) {
                return null;
            }

            String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
            String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
            String host = HelperLogin.getHost(mMember);
            CgiService service = RetrofitFactory.createRetrofit((mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + host, CgiService.class);
            // The last argument works out to 5 * 30 * 2000 = 300000.
            Call<ResponseBody> call = service.actRemoveFileFromRecycleBin("remove_file_from_recycle_bin", clientId, user, mEzSyncFile.getUid(), mEzSyncFile.getVersion(), 5 * 30 * 2000L); // 5 min for timeout while removing only one file.
            Response<ResponseBody> response = null;
            try {
                // The blocking execute is used because doInBackground already runs off the main
                // thread; an IOException leaves response null.
                response = call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }


        @Override
        protected void onPostExecute(Response<ResponseBody> response) {
            super.onPostExecute(response);

            // A null response means either the end of the list or an IOException from execute,
            // told apart by whether a file was set.
            if (response == null) {
                if (mEzSyncFile == null) {
                    mRemoveListener.onComplete();
                } else {
                    mProcessIndex = -1;
                    mRemoveListener.onError(-1);
                }
                return;
            }

            try {
                JSONObject respObj;
                // isSuccessful covers HTTP 2xx codes; other codes carry the server's error JSON in
                // errorBody.
                if (response.isSuccessful()) {
                    respObj = new JSONObject(response.body().string());
                    if (respObj.optBoolean("success", false)) {
                        // The listener hears about this file before onSuccess starts the next
                        // task. No further task is started after an error, so a failure ends the
                        // batch after the files already reported.
                        mRemoveListener.onRemoved(mEzSyncFile);
                        mSuccessCallBack.onSuccess();
                    } else {
                        mProcessIndex = -1;
                        mRemoveListener.onError(respObj.optInt("error_code", -1));
                    }
                } else {
                    respObj = new JSONObject(response.errorBody().string());
                    mProcessIndex = -1;
                    mRemoveListener.onError(respObj.optInt("error_code", -1));
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveListener.onError(-2);
            } catch (JSONException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveListener.onError(-2);
            } catch (NullPointerException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mRemoveListener.onError(-2);
            }
        }
    }

    /**
     * Restore counterpart of TaskRemoveFile: one restore request per file with the chosen conflict
     * action, following the same end-of-list, error-code and chaining rules.
     */
    public class TaskRestoreFile extends AsyncTask<Void, Void, Response<ResponseBody>> {
        private EzSyncFile mEzSyncFile;
        private OnRestoreListener mOnRestoreListener;
        private UtilEzRecyclebin.SuccessCallBack mSuccessCallBack;
        private String mConflictAction;

        TaskRestoreFile(EzSyncFile ezSyncFile, String conflickAction, OnRestoreListener listener, UtilEzRecyclebin.SuccessCallBack callBack) {
            this.mOnRestoreListener = listener;
            this.mSuccessCallBack = callBack;
            this.mEzSyncFile = ezSyncFile;
            this.mConflictAction = conflickAction;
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
            Call<ResponseBody> call = service.actRestoreFileFromRecycleBin("restore_file_from_recycle_bin", clientId, user, mEzSyncFile.getUid(), this.mConflictAction);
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

            // As with removal, a null file means the batch has finished; otherwise the request
            // threw and the batch is abandoned with -1.
            if (response == null) {
                if (mEzSyncFile == null) {
                    mOnRestoreListener.onComplete();
                } else {
                    mProcessIndex = -1;
                    mOnRestoreListener.onError(-1);
                }
                return;
            }

            try {
                JSONObject respObj;
                if (response.isSuccessful()) {
                    respObj = new JSONObject(response.body().string());
                    if (respObj.optBoolean("success", false)) {
                        // Reported before onSuccess starts the next restore.
                        mOnRestoreListener.onRestored(mEzSyncFile);
                        mSuccessCallBack.onSuccess();
                    } else {
                        mProcessIndex = -1;
                        mOnRestoreListener.onError(respObj.optInt("error_code", -1));
                    }
                } else {
                    respObj = new JSONObject(response.errorBody().string());
                    mProcessIndex = -1;
                    mOnRestoreListener.onError(respObj.optInt("error_code", -1));
                }
            } catch (IOException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mOnRestoreListener.onError(-2);
            } catch (JSONException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mOnRestoreListener.onError(-2);
            } catch (NullPointerException e) {
                e.printStackTrace();
                mProcessIndex = -1;
                mOnRestoreListener.onError(-2);
            }
        }
    }


    /**
     * Shared error callback: status is -1 when no reply arrived, -2 when a reply could not be
     * read, and otherwise the server's error_code.
     */
    private interface OnErrorListener {
        void onError(int status);
    }

    /**
     * Called by a task after its file succeeds; the implementations set in removeEzFiles and
     * restoreEzFiles start the next task.
     */
    public interface SuccessCallBack {
        void onSuccess();
    }

    public interface OnCleanRecycleBinListener extends OnErrorListener {
        void onCleaned();
    }

    /**
     * onComplete follows the last onRemoved; once onError is called, the chain starts no further
     * task.
     */
    public interface OnRemoveListener extends OnErrorListener {
        void onRemoved(EzSyncFile srcFile);
        void onComplete();
    }

    public interface OnRestoreListener extends OnErrorListener {
        void onRestored(EzSyncFile srcFile);
        void onComplete();
    }


    /**
     * For folder listings, totalCount and hasMore come from the server; getParentList always
     * passes 0 and false.
     */
    public interface OnGetListCompleteListener extends OnErrorListener {
        void onComplete(ArrayList<EzSyncFile> list, int totalCount, boolean hasMore);
    }




    /**
     * Fetches one page of a recycle-bin folder listing, from start for up to limit entries and
     * optionally filtered by keyword, then reports the parsed files with the total count and the
     * has-more flag.
     */
    public void getFolderList(Member member, String uid, int start, int limit, boolean recursive, String sortBy, String orderBy, String keyword, String location, final OnGetListCompleteListener listener) {
        if (listener == null) {
            Log.v( UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ..." );
            return;
        }

        CgiService service;
        String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        String host = HelperLogin.getHost(member);
        service = RetrofitFactory.createRetrofit( ( (member.getSSLOnly().equalsIgnoreCase("true")? "https://" : "http://" )+ host), CgiService.class);

        Call<ResponseBody> call;

        // The request variant depends on which filters are set. With no keyword, only the folder
        // uid is sent. A keyword with no location, or with a location other than "all", sends both
        // the uid and the keyword. Location "all", in any letter case, drops the uid.
        if (keyword == null) {
            call = service.getEzRecycleBinFolder("list_recycle_bin_folder", clientId, user, uid, recursive, start, limit, sortBy, orderBy);
        } else if (location == null) {
            call = service.getEzRecycleBinFolder("list_recycle_bin_folder", clientId, user, uid, recursive, start, limit, sortBy, orderBy, keyword);
        } else {
            // Searching all locations sends no folder uid.
            if (location.equalsIgnoreCase("all")) {
                call = service.getEzRecycleBinFolder("list_recycle_bin_folder", clientId, user, recursive, start, limit, sortBy, orderBy, keyword);
            } else {
                call = service.getEzRecycleBinFolder("list_recycle_bin_folder", clientId, user, uid, recursive, start, limit, sortBy, orderBy, keyword);
            }
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject respObj;

                    if (response.body() != null)
                    {
                        respObj = new JSONObject(response.body().string());

                        if (respObj.optBoolean("success", false)) {
                            Gson gson = new Gson();

                            // getJSONArray throws when "data" is missing or is not an array, which
                            // lands in the JSONException branch as -2.
                            JSONArray data = respObj.getJSONArray("data");
                            // The TypeToken lets Gson build an ArrayList of EzSyncFile rather than
                            // a list of untyped maps.
                            ArrayList<EzSyncFile> list = gson.fromJson(data.toString(), new TypeToken<ArrayList<EzSyncFile>>() {}.getType());

                            // Missing counts default to 0 and false rather than failing the page.
                            int total = respObj.optInt("total_count", 0);
                            boolean hasMore = respObj.optBoolean("has_more", false);

                            listener.onComplete(list, total, hasMore);
                        } else {
                            listener.onError(respObj.optInt("error_code"));
                        }


                    } else if (response.errorBody() != null) {
                        respObj = new JSONObject(response.errorBody().string());
                        listener.onError(respObj.optInt("error_code"));

                    } else {
                        listener.onError(-1);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(-1);
            }

        });

    }



    /**
     * Fetches the chain of parent entries for srcFile's uid in the recycle bin and passes them to
     * onComplete without paging data.
     */
    public void getParentList(Member member, EzSyncFile srcFile, final OnGetListCompleteListener listener) {
        if (listener == null) {
            Log.v( UtilUpdateMataData.class.getSimpleName(), "Please setup complete listener first ..." );
            return;
        }

        String host = HelperLogin.getHost(member);
        CgiService service = RetrofitFactory.createRetrofit(  ( (member.getSSLOnly().equalsIgnoreCase("true")? "https://" : "http://" )+ host), CgiService.class);

        String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        // srcFile must be non-null, since getUid is read before the request is built.
        Call<ResponseBody> call = service.getEzRecycleBinParentList("list_recycle_bin_parent", clientId, user, srcFile.getUid());

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject respObj;

                    if (response.body() != null)
                    {
                        respObj = new JSONObject(response.body().string());

                        if (respObj.optBoolean("success", false)) {
                            Gson gson = new Gson();

                            JSONArray data = respObj.getJSONArray("data");
                            ArrayList<EzSyncFile> list = gson.fromJson(data.toString(), new TypeToken<ArrayList<EzSyncFile>>() {}.getType());

                            // Parent lists are not paged, so the count and has-more values are
                            // fixed at 0 and false.
                            listener.onComplete(list, 0, false);

                        } else {
                            listener.onError(respObj.optInt("error_code"));
                        }


                    } else if (response.errorBody() != null) {
                        respObj = new JSONObject(response.errorBody().string());
                        listener.onError(respObj.optInt("error_code"));

                    } else {
                        listener.onError(-1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                } catch (IOException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                }  catch (NullPointerException e) {
                    e.printStackTrace();
                    listener.onError(-2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                listener.onError(-1);
            }

        });
    }


}
