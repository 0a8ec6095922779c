/*
 * Runs the upload tasks stored in the FileAccess database one at a time. startUpload takes the
 * next "pause" or "wait" task and logs in through LoginTool when needed. startConnectToNas then
 * sends the file with Retrofit. Each result marks the task "success" or "fail" and calls
 * uploadFile again, so tasks chain until none is left, a pause-to-wait update fails, or a cancel
 * ends the run. The flags isUploading and isLogin and the call mCall are shared across these
 * asynchronous steps. Registered listeners receive progress, success and error callbacks.
 */
package com.velveza.library.asustorfileaccess;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velveza.library.asustorfileaccess.cgi.FileAccessService;
import com.velveza.library.asustorfileaccess.cgi.ProgressRequestBodyUpload;
import com.velveza.library.asustorfileaccess.cgi.ProgressRequestBodyUploadForEzSync;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.database.FileAccessDatabase;
import com.velveza.library.asustorfileaccess.database.TaskDbDefine;
import com.velveza.library.asustorfileaccess.database.UploadTaskEntity;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.library.login.upload.UploadUser;
import com.velveza.library.login.upload.UploadWebServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadHelper {
    //private Helper variables
    private boolean isLogin = false;
    /**
     * Stays true from startUpload until the queue is empty or the call is cancelled.
     * buildErrorTask does nothing while it is false, which is how a stop breaks the chain of
     * tasks.
     */
    private boolean isUploading = false;
    private String mEzUser;

    /**
     * This and mEzUser are sent only on EZSYNC uploads, as the client_id and user query values,
     * and are read when each call is built.
     */
    private String mEzClientId;
    /**
     * Created on first registration, so every callback loop checks it for null or empty before
     * iterating.
     */
    private ArrayList<OnUploadingListener> mListenerList;

    /**
     * Holds the call for the task in flight. stopUpload and isCancelled act on it, and it keeps
     * pointing at the last call after that call has finished.
     */
    private Call<ResponseBody> mCall;
    private static UploadHelper mInstance;

    private UploadHelper() {
    }

    public void setEzClientId(String id) {
        mEzClientId = id;
    }

    public void setEzUser(String account) {
        mEzUser = account;
    }

    /**
     * Duplicates are kept, so a listener registered twice is called twice.
     */
    public void registerUploadingListener(OnUploadingListener listener) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<>();
        }
        mListenerList.add(listener);
    }

    /**
     * Removes only the first matching entry.
     */
    public void unregisterUploadingListener(OnUploadingListener listener) {
        if (mListenerList == null || mListenerList.size() == 0) {
            return;
        }
        mListenerList.remove(listener);
    }


    //Get UploadHelper instance
    public static UploadHelper getInstance() {
        // Creates the one shared instance on first use, so every caller sees the same queue state
        // and listeners.
        if (mInstance == null) {
            mInstance = new UploadHelper();
        }
        return mInstance;
    }

    //Get the task list from FileAccess Database
    public List<UploadTaskEntity> getTaskList(Context context) {
        return FileAccessDatabase.getInstance(context).FileDao().readUploadTable();
    }

    //Insert tasks into FileAccess Database
    public void insertTask(Context context, ArrayList<UploadTaskEntity> uploadTaskList) {
        FileAccessDatabase.getInstance(context).FileDao().insertUploadTasks(uploadTaskList);
    }

    /**
     * Stamps a millisecond access time along with the status and returns the DAO's update count;
     * uploadFile stops the whole run unless that count is exactly 1.
     */
    public int updateTaskStatus(Context context, UploadTaskEntity taskEntity, @TaskDbDefine.AccessStatus String status) {
        taskEntity.setStatus(status);
        taskEntity.setAccessTime(String.valueOf(System.currentTimeMillis()));
        return FileAccessDatabase.getInstance(context).FileDao().updateUploadTasks(taskEntity);
    }

    /**
     * Moves tasks from oldStatus to newStatus in one DAO call, giving them all the same timestamp.
     */
    public long updateTaskStatus(Context context, @TaskDbDefine.AccessStatus String oldStatus, @TaskDbDefine.AccessStatus String newStatus) {
        return FileAccessDatabase.getInstance(context).FileDao().updateUploadTasksOfStatus(oldStatus, newStatus, String.valueOf(System.currentTimeMillis()));
    }

    public void removeTask(Context context, UploadTaskEntity taskEntity) {
        FileAccessDatabase.getInstance(context).FileDao().deleteUploadTask(taskEntity);
    }

    public void removeTask(Context context, @TaskDbDefine.AccessStatus String status) {
        FileAccessDatabase.getInstance(context).FileDao().deleteUploadTasksOfStatus(status);
    }

    public long getStatusSize(Context context, @TaskDbDefine.AccessStatus String status) {
        return FileAccessDatabase.getInstance(context).FileDao().queryUploadTasksCountOfStatus(status);
    }

    public boolean getUploadStatus() {
        return isUploading;
    }

    /**
     * Does nothing if a run is already active, so a second call cannot start a parallel chain.
     */
    public void startUpload(Context context) {
        if (!isUploading) {
            isUploading = true;
            uploadFile(context);
            // uploadFile clears the flag when no task is found or the pause-to-wait update fails.
            // Still being true here means a task was picked and a login or upload was started.
            if (isUploading)
                HelperSetting.notify3G(context);
        }
    }

    /**
     * Returns false when no call has been made yet or the cancel did not take. On success the flag
     * is cleared first, so the onFailure that the cancel brings only clears it again and leaves
     * the task's stored status as it was.
     */
    public boolean stopUpload() {
        if (mCall != null) {
            mCall.cancel();
            if (mCall.isCanceled()) {
                isUploading = false;
                return true;
            }
        }
        return false;
    }

    /**
     * With no call made yet this reports true.
     */
    public boolean isCancelled() {
        if (mCall == null) {
            return true;
        }
        return mCall.isCanceled();
    }

    /**
     * Resolves the server from the task's host id and account before logging in. A successful
     * login sets isLogin and starts the transfer. A failed one records error 5002 through
     * buildErrorTask, which also moves on to the next task.
     */
    private void doLogin(UploadTaskEntity uploadTask, Context context) {
        LoginTool loginTool = new LoginTool(context, true);
        Server currentServer = loginTool.getUploadServer(uploadTask.getHostId(), uploadTask.getAccount());
        loginTool.setOnLoginListener(new LoginTool.OnLoginListener() {
            @Override
            public void onLogon(Server server) {
                isLogin = true;
                startConnectToNas(uploadTask, context);
            }

            @Override
            public void onServerUpdate(String mac, String oldUrl) {
            }

            @Override
            public void onFailed() {
                buildErrorTask(context, uploadTask, 5002);
            }
        });
        loginTool.parallelLogin(context, currentServer, null, "", "0");
    }

    // Pick the next paused or waiting task and upload it
    private void uploadFile(Context context) {
        // A "pause" task takes priority and is first switched to "wait". If that update does not
        // change exactly one row, the run stops instead of picking the same task again.
        UploadTaskEntity uploadingTask = FileAccessDatabase.getInstance(context).FileDao().readUploadTask("pause");
        if (uploadingTask != null) {
            if (updateTaskStatus(context, uploadingTask, "wait") != 1) {
                isUploading = false;
                return;
            }
        } else {
            uploadingTask = FileAccessDatabase.getInstance(context).FileDao().readUploadTask("wait");
            if (uploadingTask == null) {
                isUploading = false;
                return;
            }
        }

        LoginTool loginTool = new LoginTool(context, true);
        // If a session user is set and its host id or account differs from the task's (ignoring
        // case), that session is logged out and a new login is made for the task. Null values here
        // mean there is nothing to compare, and the else branch applies.
        if ((UploadUser.getHostId() != null && !uploadingTask.getHostId().equalsIgnoreCase(UploadUser.getHostId()))
                || (UploadUser.getAccount() != null && !uploadingTask.getAccount().equalsIgnoreCase(UploadUser.getAccount()))) {
            isLogin = false;
            loginTool.doLogout(context, UploadUser.getSid());
            doLogin(uploadingTask, context);
        } else {
            // Same host and account: the session is reused only while an earlier login is still
            // marked valid.
            if (isLogin) {
                startConnectToNas(uploadingTask, context);
            } else {
                doLogin(uploadingTask, context);
            }
        }
    }

    /**
     * Builds the service on the redirected server URL, wraps the file in a body that reports
     * progress, and enqueues the request; the outcome arrives in the callback below.
     */
    private void startConnectToNas(UploadTaskEntity mTask, Context mContext) {
        File file = new File(mTask.getPath());

        FileAccessService fileAccessService = RetrofitFactory.createRetrofit(UploadWebServer.getRedirectedUrl(), FileAccessService.class);
        // EZSYNC tasks go to the EZSYNC upload endpoint with client id, user, parent folder and
        // file name. Any other cloud type uses the file-explorer upload with session id, target
        // path and overwrite flag.
        if (mTask.getCloudType().equals("EZSYNC")) {
            ProgressRequestBodyUploadForEzSync requestFile = new ProgressRequestBodyUploadForEzSync(
                    file, new ProgressRequestBodyUpload.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int progress) {
                    // Progress reaches this point on the main thread, because the request body
                    // posts it there.
                    if (mListenerList == null || mListenerList.size() == 0) {
                        return;
                    }
                    for (OnUploadingListener listener : mListenerList) {
                        listener.onUploading(progress);
                    }
                }
            });
            MultipartBody.Part fileToUpload = MultipartBody.Part.create(requestFile);
            mCall = fileAccessService.uploadFileToEzSync(
                    FileAccessService.UI_UPLOAD, mEzClientId, mEzUser, "auto", mTask.getTargetPath(), mTask.getFileName(),
                    fileToUpload);
        } else {
            ProgressRequestBodyUpload requestFile = new ProgressRequestBodyUpload(
                    file, new ProgressRequestBodyUpload.UploadCallbacks() {
                @Override
                public void onProgressUpdate(int progress) {
                    if (mListenerList == null || mListenerList.size() == 0) {
                        return;
                    }
                    for (OnUploadingListener listener : mListenerList) {
                        listener.onUploading(progress);
                    }
                }
            });
            MultipartBody.Part fileToUpload = MultipartBody.Part.create(requestFile);
            // The session id is read when the call is built, which is after a login has completed.
            String sid = UploadUser.getSid();
            mCall = fileAccessService.uploadFile(
                    FileAccessService.UPLOAD, sid, mTask.getTargetPath(), mTask.getOverwrite(), fileToUpload);
        }

        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String error_text = "";
                    String result = "";
                    int error_code = 0;

                    // The body is read once as text. Empty text means there is no success body, so
                    // the error body is tried next.
                    if (response.body() != null) {
                        result = response.body().string();
                    }

                    if (result.equals("")) {
                        if (response.errorBody() != null) {
                            error_text = response.errorBody().string();
                        }

                        // No error text at all maps to 9000. Otherwise error_code comes from the
                        // error JSON, and optInt gives 0 when the field is missing.
                        if (error_text.equals("")) {
                            error_code = ErrorDefine.errorCode_9000;

                            buildErrorTask(mContext, mTask, error_code);
                        } else {
                            JSONObject responseJSON = new JSONObject(error_text);
                            error_code = responseJSON.optInt("error_code");

                            buildErrorTask(mContext, mTask, error_code);
                        }
                    } else {
                        JSONObject responseJSON = new JSONObject(result);
                        // Success needs a JSON "success" flag of true. A missing flag counts as
                        // failure, and error_code is taken from the same JSON.
                        if (responseJSON.optBoolean("success", false)) {
                            //Upload file successfully
                            mTask.setStatus("success");
                            // The status is written straight through the DAO, so the access time
                            // is not refreshed. Listeners hear of success only if exactly one row
                            // changed, and they are called on the main thread.
                            if (FileAccessDatabase.getInstance(mContext).FileDao().updateUploadTasks(mTask) == 1) {
                                if (mListenerList == null || mListenerList.size() == 0) {
                                    //Do nothing
                                } else {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (OnUploadingListener listener : mListenerList) {
                                                listener.onSuccess(mTask);
                                            }
                                        }
                                    });
                                }
                            }
                            // Moves on to the next task whether or not the database write took
                            // effect.
                            uploadFile(mContext);
                        } else {
                            //Upload fail. Keep this task status to failed.
                            error_code = responseJSON.optInt("error_code");

                            buildErrorTask(mContext, mTask, error_code);
                        }
                    }
                } catch (IOException e) {
                    // A failure reading a body maps to 9002, and unparsable JSON maps to 9001
                    // below. Both go through buildErrorTask, which continues the queue.
                    buildErrorTask(mContext, mTask, ErrorDefine.errorCode_9002);

                    e.printStackTrace();
                } catch (JSONException e) {
                    buildErrorTask(mContext, mTask, ErrorDefine.errorCode_9001);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancel from stopUpload ends here and leaves the task's status alone. Any other
                // transport failure is recorded as 9000 and the queue continues.
                if (isCancelled()) {
                    isUploading = false;
                } else {
                    buildErrorTask(mContext, mTask, ErrorDefine.errorCode_9000);
                }
            }
        });
    }

    /**
     * Acts only while uploading, so errors that arrive after a stop change nothing. It marks the
     * task "fail" with the code, notifies listeners on the main thread if the row changed, then
     * logs out and clears isLogin before taking the next task, so every failure forces a fresh
     * login.
     */
    private void buildErrorTask(Context context, UploadTaskEntity taskEntity, int error_code) {
        if (isUploading) {
            taskEntity.setStatus("fail");
            taskEntity.setErrorCode(String.valueOf(error_code));
            int changed = FileAccessDatabase.getInstance(context).FileDao().updateUploadTasks(taskEntity);
            if (changed == 1) {
                if (mListenerList == null || mListenerList.size() == 0) {
                    //Do nothing
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnUploadingListener listener : mListenerList) {
                                listener.onError(taskEntity, error_code);
                            }
                        }
                    });
                }
            }
            isLogin = false;
            LoginTool loginTool = new LoginTool(context, true);
            loginTool.doLogout(context, UploadUser.getSid());
            uploadFile(context);
        }
    }

    /**
     * onUploading receives a whole percentage from 1 to 100 on the main thread. onSuccess and
     * onError are posted to the main thread as well.
     */
    public interface OnUploadingListener {

        void onStart(UploadTaskEntity task);

        void onUploading(int progress);

        void onSuccess(UploadTaskEntity task);

        void onError(UploadTaskEntity task, int errorCode);
    }
}
