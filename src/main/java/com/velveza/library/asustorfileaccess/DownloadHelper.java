/*
 * Runs a single sequential download queue backed by task rows in the database. startDownload sets
 * the busy flag, then downloadFile picks the next paused or waiting task. startConnectToNas
 * requests the remaining byte range over Retrofit, and startStreaming writes the response into a
 * .tmp file at the resume offset before renaming it. Each success or recorded failure calls
 * downloadFile again, so tasks run one after another until none remain and the flag is cleared.
 * The current call, task uid, progress percent and busy flag are shared singleton state read by
 * stop, pause and the callbacks, and every listener callback is posted to the main looper.
 */
package com.velveza.library.asustorfileaccess;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v4.provider.DocumentFile;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.velveza.library.asustorfileaccess.cgi.FileAccessService;
import com.velveza.aidata.phone.ezsync.cgis.ProgressResponseBodyDownload;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.utility.UtilGetDocumentFile;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;
import com.velveza.library.asustorfileaccess.database.FileAccessDatabase;
import com.velveza.library.asustorfileaccess.database.TaskDbDefine;
import com.velveza.library.login.User;
import com.velveza.library.login.WebServer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadHelper {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static DownloadHelper mInstance;
    private boolean isLogin = false;
    /**
     * True while the queue chain is active; it stops startDownload from starting a second chain,
     * and buildErrorTask ignores errors while it is false.
     */
    private boolean isDownloading = false;
    /**
     * Uid of the task most recently handed to startConnectToNas; pause and temp-file deletion only
     * act on the task that matches it.
     */
    private long mCurrentUid = 0;
    /**
     * Highest percent already reported for the current task, reset to 0 per task so that progress
     * callbacks and length writes fire only when the percent rises.
     */
    private int downloadPercent = 0;

    /**
     * Buffer sizes for startStreaming: the minimum is used below 1 MiB, the maximum for files of
     * Integer.MAX_VALUE bytes or more.
     */
    private static final int DEFAULT_MIN_BUFFER_SIZE = 10240;
    private static final int DEFAULT_MAX_BUFFER_SIZE = 67108864;

    /**
     * Credentials sent only on the EZSYNC download request; set them before starting a queue that
     * holds such tasks.
     */
    private String mEzUser;
    private String mEzClientId;

    /**
     * Request in flight for the current task; it is replaced for each task and cancelled by stop
     * or pause.
     */
    private Call<ResponseBody> mCall;
    /**
     * Created lazily by the first registration.
     */
    private ArrayList<OnDownloadingListener> mListenerList;

    private DownloadHelper() {

    }

    public void setEzClientId(String clientID) {
        mEzClientId = clientID;
    }

    public void setEzUser(String user) {
        mEzUser = user;
    }

    public void registerDownloadingListener(OnDownloadingListener listener) {
        if (mListenerList == null) {
            mListenerList = new ArrayList<>();
        }
        mListenerList.add(listener);
    }

    public void unregisterDownloadingListener(OnDownloadingListener listener) {
        if (mListenerList != null && mListenerList.size() != 0) {
            mListenerList.remove(listener);
        }
    }

    public static DownloadHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadHelper();
        }
        return mInstance;
    }

    public List<DownloadTaskEntity> getTaskList(Context context) {
        return FileAccessDatabase.getInstance(context).FileDao().readDownloadTable();
    }

    public void insertTask(Context context, ArrayList<DownloadTaskEntity> downloadTaskList) {
        FileAccessDatabase.getInstance(context).FileDao().insertDownloadTasks(downloadTaskList);
    }

    /**
     * Sets the status of one task, found by uid, and stamps the current time; callers treat a
     * result of 1 as success.
     */
    public int updateTaskStatus(Context context, DownloadTaskEntity mTask, @TaskDbDefine.AccessStatus String status) {
        return FileAccessDatabase.getInstance(context).FileDao().updateDownloadStatus(status, String.valueOf(System.currentTimeMillis()), String.valueOf(mTask.getUId()));
    }

    /**
     * Bulk status change from oldStatus to newStatus, stamped with the current time.
     */
    public long updateTaskStatus(Context context, @TaskDbDefine.AccessStatus String oldStatus, @TaskDbDefine.AccessStatus String newStatus) {
        return FileAccessDatabase.getInstance(context).FileDao().updateDownloadTasksOfStatus(oldStatus, newStatus, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Deletes the partial .tmp file before the row; deleteTempFile only removes it when the task
     * is unfinished and is the current task.
     */
    public void removeTask(Context context, DownloadTaskEntity task) {
        deleteTempFile(context,task);
        FileAccessDatabase.getInstance(context).FileDao().deleteDownloadTask(task);
    }

    /**
     * Drops rows of the given status without touching any temp files.
     */
    public void removeTask(Context context, @TaskDbDefine.AccessStatus String status){
        FileAccessDatabase.getInstance(context).FileDao().deleteDownloadTasksOfStatus(status);
    }

    public long getStatusSize(Context context, @TaskDbDefine.AccessStatus String status) {
        return FileAccessDatabase.getInstance(context).FileDao().queryDownloadTasksCountOfStatus(status);
    }

    public boolean getDownloadStatus() {
        return isDownloading;
    }

    /**
     * The flag is set before downloadFile so that a second call cannot start a parallel chain.
     * notify3G runs only when downloadFile left the flag set, because downloadFile clears it when
     * no task is queued or the pause-to-wait update fails.
     */
    public void startDownload(Context context) {
        if (!isDownloading) {
            isDownloading = true;

            downloadFile(context);
            if (isDownloading)
                HelperSetting.notify3G(context);
        }
    }

    /**
     * Returns true only when a call existed and now reports cancelled; onFailure then sees
     * isCancelled and just clears the flag instead of marking the task failed.
     */
    public boolean stopDownload() {
        boolean isDone = false;
        if (mCall != null) {
            mCall.cancel();
            if (mCall.isCanceled()) {
                isDownloading = false;
                isDone = true;
            }
        }
        return isDone;
    }

    /**
     * Toggles one task. A waiting task that is the current download is cancelled and stored as
     * pause. A paused task is set back to wait and startDownload is called, which does nothing
     * while a chain is running, so the task waits for a later downloadFile pass. Returns true only
     * when the status update returned 1.
     */
    public boolean pauseDownload(Context context, DownloadTaskEntity mTask) {
        if (mTask.getStatus().equals("wait")) {
            if (mCall != null && mTask.getUId() == mCurrentUid) {
                mCall.cancel();
                if (mCall.isCanceled()) {
                    isDownloading = false;
                    if (FileAccessDatabase.getInstance(context).FileDao().updateDownloadStatus("pause", String.valueOf(mTask.getUId())) == 1) {
                        return true;
                    }
                }
            }
        } else if (mTask.getStatus().equals("pause")) {
            if (FileAccessDatabase.getInstance(context).FileDao().updateDownloadStatus("wait", String.valueOf(mTask.getUId())) == 1) {
                startDownload(context);
                return true;
            }
        }
        return false;
    }

    /**
     * With no call made yet, this reports cancelled, so onFailure treats the state as a stop
     * rather than an error.
     */
    public boolean isCancelled() {
        if (mCall == null) {
            return true;
        }
        return mCall.isCanceled();
    }

    /**
     * Temp files are named fileName + .tmp in the target folder; paths under external storage are
     * handled as plain files, others through a DocumentFile lookup.
     */
    private void deleteTempFile(Context context, DownloadTaskEntity task) {

        if (!task.getStatus().equals("success")) {
            File file = new File(task.getTargetPath(), task.getFileName() + ".tmp");
            if (task.getTargetPath().contains(Environment.getExternalStorageDirectory().toString())) {
                // Only the current task's temp file is removed; for any other task it stays on
                // disk.
                if (file.exists() && mCurrentUid == task.getUId()) {
                    file.delete();
                }
            } else {
                DocumentFile documentFile = UtilGetDocumentFile.getInstance(context).getDocumentFile(file, false, true);
                if (documentFile.exists() && mCurrentUid == task.getUId()) {
                    documentFile.delete();
                }
            }
        }
    }

    /**
     * Paused tasks are resumed before waiting ones: the first paused row is flipped to wait and
     * started. When nothing is found, or the flip does not update one row, the busy flag is
     * cleared, which ends the chain.
     */
    private void downloadFile(Context context) {
        DownloadTaskEntity downloadTask;

        downloadTask = FileAccessDatabase.getInstance(context).FileDao().readDownloadTask("pause");
        if (downloadTask != null) {
            if (updateTaskStatus(context, downloadTask, "wait") == 1) {
                startConnectToNas(downloadTask, context);
            } else {
                isDownloading = false;
            }
        } else {
            downloadTask = FileAccessDatabase.getInstance(context).FileDao().readDownloadTask("wait");
            if (downloadTask != null) {
                startConnectToNas(downloadTask, context);
            } else {
                isDownloading = false;
            }
        }
    }

    /**
     * Checks that the task belongs to the logged-in host and short-circuits empty files. It then
     * builds a range request from the stored download length and hands the body to startStreaming
     * on a worker thread.
     */
    private void startConnectToNas(DownloadTaskEntity mTask, Context context) {
        String strRangePoint;
        long currentIndex;
        downloadPercent = 0;
        mCurrentUid = mTask.getUId();
        // A task from another host fails with 9000 without any request being made.
        if (!mTask.getHostId().equalsIgnoreCase(User.getHostId())) {
            buildErrorTask(context, mTask, ErrorDefine.errorCode_9000);
            return;
        }

        // Empty files need no request: the file is created under its final name, the task is
        // marked success and the queue moves on.
        if (mTask.getFileSize().equals("0")) {
            try {
                createFileForZeroSize(context, mTask);
                mTask.setStatus("success");
                int result = FileAccessDatabase.getInstance(context).FileDao().updateDownloadTasks(mTask);
                if (result == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListenerList != null && mListenerList.size() != 0) {
                                for (OnDownloadingListener listener : mListenerList) {
                                    listener.onSuccess(mTask);
                                }
                            }
                        }
                    });
                    downloadFile(context);
                    return;
                }
            } catch (IOException e) {
                buildErrorTask(context, mTask, ErrorDefine.errorCode_9002);
                e.printStackTrace();
                return;
            }
        }

        // A stored length beyond the file size is treated as stale and the download restarts at 0;
        // for example, length 1200 on a 1000-byte file gives the range bytes=0-999.
        if (Long.valueOf(mTask.getDownloadLength()) > Long.valueOf(mTask.getFileSize())) {
            currentIndex = 0;
            mTask.setDownloadLength("0");
        } else {
            currentIndex = Long.valueOf(mTask.getDownloadLength());
        }

        // Callback on task starts
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListenerList != null && mListenerList.size() != 0) {
                    for (OnDownloadingListener listener : mListenerList) {
                        listener.onStart(mTask);
                    }
                }
            }
        });

        // Offset captured for the progress callback, which only sees the bytes of this response.
        final long baseOffset = currentIndex;
        FileAccessService fileAccessService = RetrofitFactory.createRetrofit(WebServer.getIpUrl(), FileAccessService.class
                , RetrofitFactory.defineProgressDownloadClient(new ProgressResponseBodyDownload.OnProgressListener() {
                    @Override
                    public void onProgress(long bytesReadLength, long contentLength, boolean done) {
                        // Percent of the whole file, not of the response: resuming at 400 of 1000
                        // bytes with 600 to fetch, 300 bytes read gives 700/1000, which is 70.
                        int percent = (int) (100.0 * ((double) (baseOffset + bytesReadLength) / (double) (baseOffset + contentLength)));
                        if (downloadPercent < percent) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mListenerList != null && mListenerList.size() != 0) {
                                        for (OnDownloadingListener listener : mListenerList) {
                                            listener.onDownloading(percent);
                                        }
                                    }
                                }
                            });
                            long currentLength = bytesReadLength + baseOffset;
                            // Later resumes start from the length persisted here; it is written
                            // only when the percent rises, so at most about once per percent.
                            FileAccessDatabase.getInstance(context).FileDao().updateDownloadLength(String.valueOf(currentLength), String.valueOf(mTask.getUId()));
                            downloadPercent = percent;
                        }
                    }
                }));

        // Example: a file size of 1000 and a stored length of 400 give bytes=400-999 and an
        // expected contentLength of 600.
        long endRangePoint = Long.valueOf(mTask.getFileSize()) - 1;
        strRangePoint = "bytes=" + currentIndex + "-" + endRangePoint;
        long contentLength = Long.valueOf(mTask.getFileSize()) - currentIndex;

        if (mTask.getCloudType().equals("EZSYNC")) {
            // EZSYNC tasks keep three comma-separated query values in their path, which are passed
            // in order; the path must hold at least three parts.
            String[] queryMap = mTask.getPath().split(",");
            mCall = fileAccessService.downloadFileFromEzSync("download", mEzClientId, mEzUser, queryMap[0]
                    , queryMap[1], "true", queryMap[2], strRangePoint);
        } else {
            mCall = fileAccessService.downloadFile("download", User.getSid(), "0"
                    , mTask.getPath(), mTask.getFileName(), "1", strRangePoint);
        }

        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final ResponseBody body = response.body();
                if (body != null) {
                    // Streaming blocks, so it runs on a new thread rather than on the callback
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A body whose length differs from the requested range is parsed
                                // as a JSON error reply and its error_code is recorded; a missing
                                // error_code gives 0 through optInt.
                                if (contentLength != body.contentLength()) {
                                    JSONObject obj = new JSONObject(body.string());
                                    int errorCode = obj.optInt("error_code");
                                    buildErrorTask(context, mTask, errorCode);
                                } else {
                                    startStreaming(context, body, mTask, baseOffset);
                                }
                            } catch (IOException e) {
                                buildErrorTask(context, mTask, ErrorDefine.errorCode_9002);
                                e.printStackTrace();
                            } catch (JSONException e) {
                                buildErrorTask(context, mTask, ErrorDefine.errorCode_9001);
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    // Non-success replies carry the error code as JSON in the error body; when
                    // there is no error body, nothing is recorded.
                    ResponseBody error = response.errorBody();
                    if (error != null) {
                        try {
                            JSONObject obj = new JSONObject(error.string());
                            int errorCode = obj.optInt("error_code");
                            buildErrorTask(context, mTask, errorCode);
                        } catch (JSONException e) {
                            buildErrorTask(context, mTask, ErrorDefine.errorCode_9001);
                            e.printStackTrace();
                        } catch (IOException e) {
                            buildErrorTask(context, mTask, ErrorDefine.errorCode_9002);
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A cancel from stop or pause lands here and is not recorded as a failure.
                if (isCancelled()) {
                    isDownloading = false;
                } else {
                    buildErrorTask(context, mTask, ErrorDefine.errorCode_9000);
                }
            }
        });
    }

    /**
     * currentIndex is the resume offset. Bytes are written into the .tmp file from that position,
     * then the file is renamed to a free name and the next task starts.
     */
    private void startStreaming(Context context, final ResponseBody body, DownloadTaskEntity mTask, long currentIndex) {
        byte[] buffer;
        InputStream is = body.byteStream();
        int len;
        FileOutputStream fos = null;
        try {
            File file = new File(mTask.getTargetPath(), mTask.getFileName() + ".tmp");
            DocumentFile documentFile;
            if (mTask.getTargetPath().contains(Environment.getExternalStorageDirectory().toString())) {
                documentFile = DocumentFile.fromFile(file);
                if (!documentFile.exists()) {
                    // A missing temp file cannot be resumed, so a nonzero offset fails with 9004,
                    // which also resets the stored length to 0 for the next try.
                    if (currentIndex != 0) {
                        buildErrorTask(context, mTask, ErrorDefine.errorCode_9004);
                        return;
                    } else {
                        documentFile.createFile("*/*", mTask.getFileName() + ".tmp");
                    }
                }
            } else {
                documentFile = UtilGetDocumentFile.getInstance(context).getDocumentFile(file, false, true);
                // A temp file shorter than the offset would leave a gap, so it also fails with
                // 9004.
                if (documentFile.length() < currentIndex) {
                    buildErrorTask(context, mTask, ErrorDefine.errorCode_9004);
                    return;
                }
            }
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(documentFile.getUri(), "rw");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            try {
                // Seeking to the offset makes the stream write from the resume point instead of
                // from the start of the file.
                Os.lseek(fileDescriptor, currentIndex, OsConstants.SEEK_SET);
            } catch (ErrnoException e) {
                buildErrorTask(context, mTask, ErrorDefine.errorCode_9004);
                e.printStackTrace();
                return;
            }
            fos = new FileOutputStream(fileDescriptor);

            long fileSize = Long.valueOf(mTask.getFileSize());
            // Buffer size scales with the file: under 1 MiB it is 10240 bytes; below
            // Integer.MAX_VALUE it is a hundredth of the size, so 52428800 bytes gives 524288;
            // larger files use 67108864.
            if (fileSize < 1024 * 1024) {
                buffer = new byte[DEFAULT_MIN_BUFFER_SIZE];
            } else if (fileSize < Integer.MAX_VALUE) {
                buffer = new byte[(int) (fileSize) / 100];
            } else {
                buffer = new byte[DEFAULT_MAX_BUFFER_SIZE];
            }

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            is.close();
            // The final name comes from getNowFileName, so an existing file with the same name is
            // not overwritten.
            documentFile.renameTo(getNowFileName(mTask));

            mTask.setStatus("success");
            int result = FileAccessDatabase.getInstance(context).FileDao().updateDownloadTasks(mTask);
            if (result == 1) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListenerList != null && mListenerList.size() != 0) {
                            for (OnDownloadingListener listener : mListenerList) {
                                listener.onSuccess(mTask);
                            }
                        }
                    }
                });
                // Chains to the next queued task only after the success update returned 1.
                downloadFile(context);
            }
        } catch (FileNotFoundException e) {
            buildErrorTask(context, mTask, ErrorDefine.errorCode_9005);
            e.printStackTrace();
            return;
        } catch (IOException e) {
            // Both streams are closed before the task is recorded as failed with 9002.
            try {
                fos.close();
                is.close();
            } catch (Exception exception) {
                e.printStackTrace();
            }
            buildErrorTask(context, mTask, ErrorDefine.errorCode_9002);
            e.printStackTrace();
            return;
        }
    }

    /**
     * Returns the first name in the target folder that does not exist, inserting (i) before the
     * last dot. With photo.jpg taken it tries photo(1).jpg, then photo(2).jpg, always building
     * from the original name; a name without a dot, such as readme, becomes readme(1).
     */
    private String getNowFileName(DownloadTaskEntity mTask) {
        String checkFilename = mTask.getFileName();
        int i = 1;
        File file = new File(mTask.getTargetPath(), checkFilename);
        while (file.exists()) {
            int filenameExtensionDot = checkFilename.lastIndexOf(".");
            String name;
            if (filenameExtensionDot == -1) {
                name = checkFilename + "(" + i + ")";
            } else {
                name = checkFilename.substring(0, filenameExtensionDot) + "(" + i + ")"
                        + checkFilename.substring(filenameExtensionDot);
            }
            file = new File(mTask.getTargetPath(), name);
            i++;
        }
        return file.getName();
    }

    /**
     * Creates the file under its final free name and writes zero bytes to it, choosing a plain
     * file or a DocumentFile lookup in the same way as for the temp file.
     */
    private void createFileForZeroSize(Context context, DownloadTaskEntity downloadTaskEntity) throws IOException {
        File file = new File(downloadTaskEntity.getTargetPath(), getNowFileName(downloadTaskEntity));
        DocumentFile documentFile;
        if (downloadTaskEntity.getTargetPath().contains(Environment.getExternalStorageDirectory().toString())) {
            documentFile = DocumentFile.fromFile(file);
        } else {
            documentFile = UtilGetDocumentFile.getInstance(context).getDocumentFile(file, false, true);
        }
        if (!documentFile.exists()) {
            documentFile.createFile("*/*", file.getName());
        }
        OutputStream out = context.getContentResolver().openOutputStream(documentFile.getUri());
        if (out != null) {
            out.write("".getBytes());
            out.close();
        }
    }

    /**
     * Does nothing unless the chain is active. Code 5000 passes the task to pauseDownload and
     * tells listeners about the logout without continuing the queue. Any other code is stored, the
     * task is marked failed, and the queue continues with the next task once the row update
     * returns 1.
     */
    private void buildErrorTask(Context context, final DownloadTaskEntity taskEntity, final int errorCode) {
        if (isDownloading) {
            if (errorCode == ErrorDefine.errorCode_5000) {
                pauseDownload(context, taskEntity);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListenerList != null && mListenerList.size() != 0) {
                            for (OnDownloadingListener listener : mListenerList) {
                                listener.onLogout();
                            }
                        }
                    }
                });
            } else {
                taskEntity.setErrorCode(String.valueOf(errorCode));
                taskEntity.setStatus("fail");
                // 9004 means the partial file cannot be resumed, so the next attempt restarts from
                // byte 0.
                if (errorCode == ErrorDefine.errorCode_9004) {
                    taskEntity.setDownloadLength(String.valueOf(0));
                }
                int result = FileAccessDatabase.getInstance(context).FileDao().updateDownloadTasks(taskEntity);
                if (result == 1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListenerList != null && mListenerList.size() != 0) {
                                for (OnDownloadingListener listener : mListenerList) {
                                    listener.onError(taskEntity, errorCode);
                                }
                            }
                        }
                    });
                    downloadFile(context);
                }
            }
        }
    }


    /**
     * Callbacks for the current task, each delivered on the main looper; onDownloading receives
     * the percent of the whole file, counting any resumed offset.
     */
    public interface OnDownloadingListener {
        void onStart(DownloadTaskEntity taskEntity);

        void onDownloading(int percent);

        void onSuccess(DownloadTaskEntity taskEntity);

        void onError(DownloadTaskEntity taskEntity, int errorCode);

        void onLogout();
    }
}
