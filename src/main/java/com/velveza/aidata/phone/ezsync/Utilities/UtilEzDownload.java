/*
 * Downloads EzSync files from the NAS in two ways. downloadFile fetches one file directly with
 * Retrofit into a cache folder or a given path, reports progress, and writes the body to disk in
 * TaskWriteData. initialDownload instead turns a selection into DownloadTaskEntity jobs for
 * DownloadHelper. TaskInsertDownloadJobs queues the plain files and collects folders in mFolders;
 * each folder is then rebuilt under the storage path from its parent chain, listed in full, and
 * fed back through the same task. mPending counts batches still in flight, so the listener hears
 * onComplete once, after the last batch.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.EzSyncMainActivity;
import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.ProgressResponseBodyDownload;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UtilEzDownload {

    /**
     * Folders found by a TaskInsertDownloadJobs in the background, drained on the main thread in
     * its onPostExecute.
     */
    private volatile ArrayList<EzSyncFile> mFolders;
    /**
     * Batches of the current initialDownload not yet finished; starts at 1 for the top-level list.
     */
    private int mPending;

    private Member mMember;
    private Context mContext;
    /**
     * Retrofit call of the latest single-file download, used by cancel and isCancelled.
     */
    private Call<ResponseBody> mCall;
    private String mTargetPath;

    /**
     * Latest write task, kept so a failed or cancelled call can stop its disk writing.
     */
    private TaskWriteData mTaskWriteData;

    public UtilEzDownload(Context context, Member member) {
        mMember = member;
        mContext = context;
        mFolders = new ArrayList<>();
    }

    /**
     * Reports true also when no download has started yet, since there is then no call that could
     * be running.
     */
    public boolean isCancelled() {
        if (mCall == null || mCall.isCanceled()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever a call exists, even one that had already finished or been cancelled.
     */
    public boolean cancel() {
        boolean is_cancelled = false;
        if (mCall != null) {
            mCall.cancel();
            is_cancelled = true;
        }
        return is_cancelled;
    }

    public String getTargetPath() {
        return mTargetPath;
    }

    public static void removeTmpFile(Context context) {
        // Same cache folder that downloadFile(file, isRecyclebin, listener) writes into.
        File tmp = new File(context.getExternalCacheDir().getPath() + File.separator + "tmpDownlaodedFiles");
        if (tmp.exists()) {
            removeFile(tmp);
            // removeFile empties a directory but does not delete it, so the folder itself is
            // deleted here.
            tmp.delete();
        }
    }

    /**
     * For a directory, deletes its contents depth-first, emptying each subfolder before deleting
     * it; a plain file is deleted directly.
     */
    private static void removeFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    File tmp = files[i];
                    if (tmp.isDirectory()) {
                        removeFile(tmp);
                    }
                    tmp.delete();
                }
            } else {
                file.delete();
            }
        }
    }

    /**
     * Gives a full GET URL: scheme and host, the CGI path with act=download, uid, version,
     * download=true and recycle_bin=false, then client_id and user from the current login.
     */
    public String getDownloadLink(EzSyncFile ezSyncFile) {
        return getUrl() + getDownloadParams(ezSyncFile) + "&" + getClientParams();
    }

    private String getUrl() {
        return (mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + HelperLogin.getHost(mMember);
    }
    private String getClientParams() {
        String clientID = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
        return "client_id=" + clientID + "&user=" + user;
    }
    private static String getDownloadParams(EzSyncFile ezSyncFile) {
        return getDownloadParams(ezSyncFile, "false");
    }

    /**
     * isRecycleBin is inserted as text, so the one-argument overload always asks for the normal,
     * non-recycle-bin copy.
     */
    private static String getDownloadParams(EzSyncFile ezSyncFile, String isRecycleBin) {
        return "/portal/apis/backupRestore/ezsync.cgi?act=download&uid=" + ezSyncFile.getUid() + "&version=" + ezSyncFile.getVersion() + "&download=true&recycle_bin=" + isRecycleBin;
    }

    /**
     * Resets the folder queue and sets the pending count to 1 for the top-level batch; a null
     * listener stops here before anything is queued.
     */
    public void initialDownload(ArrayList<EzSyncFile> list, String rootId, String targetPath, boolean isRecycleBin, final OnInsertDownloadJobListener listener) {
        if (listener == null) {
            return;
        }
        mFolders.clear();
        mPending = 1;
        downloadFiles(list, rootId, targetPath, isRecycleBin, listener);
    }

    private void downloadFiles(ArrayList<EzSyncFile> list, String rootId, String targetPath, boolean isRecycleBin, @NonNull final OnInsertDownloadJobListener listener) {

        // A null list still runs one task, so the pending count is counted down and onComplete can
        // still fire.
        if (list == null) {
            list = new ArrayList<>();
        }
        new TaskInsertDownloadJobs(rootId, list, targetPath, isRecycleBin, listener).execute();
    }

    public void downloadFile(EzSyncFile file, final OnDownloadListener listener) {
        downloadFile(file, false, listener);
    }

    public void downloadFile(EzSyncFile file, boolean isRecyclebin, final OnDownloadListener listener) {
        File tmp = new File(mContext.getExternalCacheDir().getPath() + File.separator + "tmpDownlaodedFiles");
        tmp.mkdirs();

        // The cache name joins uid, a dash, the version and getExtension() as returned, e.g. uid
        // a1 and version 3 give a1-3 followed by the extension.
        mTargetPath = tmp.getPath() + File.separator + file.getUid() + "-" + file.getVersion() + file.getExtension();
        // The resolved path must stay inside the cache folder; a uid holding .. segments that
        // would leave it is reported as -2 before any request.
        if (!isInsideFolder(tmp, new File(mTargetPath))) {
            listener.onError(-2);
            return;
        }
        downloadFile(file, mTargetPath, isRecyclebin, listener);
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first; the separator
     * appended to the base keeps /data/abc from passing as inside /data/ab.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    public void downloadFile(EzSyncFile file, String targetPath, boolean isRecyclebin, final OnDownloadListener listener) {
        mTargetPath = targetPath;
        File targetFile = new File(targetPath);
        // An existing file at the target is taken as already downloaded, so onDownloaded and
        // onComplete fire at once and no request is made.
        if (targetFile.exists()) {
            listener.onDownloaded(file);
            listener.onComplete(file);
            return;
        }

        String mHost = HelperLogin.getHost(mMember);
        String clientID = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

        CgiService cgiService = RetrofitFactory.createRetrofit(mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" + mHost : "http://" + mHost, CgiService.class, RetrofitFactory.defineProgressDownloadClient(new ProgressResponseBodyDownload.OnProgressListener() {
            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                // The done flag becomes onDownloaded; onComplete comes later from TaskWriteData,
                // once the file is written.
                if (done) {
                    listener.onDownloaded(file);
                } else {
                    // Whole-number percent, e.g. 512 of 2048 bytes gives 51200 / 2048 = 25; the
                    // multiply is done on longs so large files don't overflow it.
                    int progress = (int) ((bytesRead * 100) / contentLength);
                    listener.onProgressUpdate(progress);
                }
            }
        }));

        // The version must be a decimal integer string, since parseInt throws otherwise before any
        // request is sent.
        mCall = cgiService.downloadFile("download",
                clientID,
                user,
                file.getUid(),
                Integer.parseInt(file.getVersion()),
                false,
                isRecyclebin);

        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                ResponseBody body = response.body();
                // A null body means an error reply: its JSON error_code is reported, -1 if there
                // is no error body, and -2 if it cannot be read or parsed.
                if (body == null) {
                    try {
                        body = response.errorBody();
                        if (body != null) {

                            JSONObject jsonObject = new JSONObject(body.string());
                            int error_code = jsonObject.optInt("error_code");
                            listener.onError(error_code);
                        } else {
                            listener.onError(-1);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        listener.onError(-2);
                    }
                } else {
                    // The body is streamed to disk off the main thread; the field keeps the task
                    // so onFailure can cancel it.
                    mTaskWriteData = new TaskWriteData(file, targetPath, body, listener);
                    mTaskWriteData.execute();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.v(EzSyncMainActivity.class.getSimpleName(), "download failed : " + t.getMessage());
                listener.onError(-1);
                // Stop writing the file if the call failed or was cancelled
                if (mTaskWriteData != null &&
                        !mTaskWriteData.getStatus().equals(AsyncTask.Status.FINISHED)) {
                    mTaskWriteData.cancel(true);
                }
            }
        });
    }


    /**
     * Builds a queued job record with status wait, nothing downloaded yet, no overwrite, cloud
     * type EZSYNC and the current time as access time.
     */
    private DownloadTaskEntity packageTaskEntity(EzSyncFile item, String targetPath, boolean isRecycleBin) {
        DownloadTaskEntity entity = new DownloadTaskEntity();
        entity.setHostId(mMember.getHostId());
        entity.setAccount(mMember.getAcct());
        entity.setPath(getEzSyncFilePath(item, isRecycleBin));
        entity.setFileName(item.getName());
        // getSize() is cast to long before being turned into text, so any fractional part is
        // dropped.
        entity.setFileSize(String.valueOf((long) item.getSize()));
        entity.setOverwrite("0");
        entity.setTargetPath(targetPath);
        entity.setCloudType(EnumMember.Type.EZSYNC.name());
        entity.setDownloadLength("0");
        entity.setStatus("wait");
        entity.setFileModifyTime(item.getModifyTime());
        entity.setAccessTime(String.valueOf(System.currentTimeMillis()));
        return entity;
    }

    private String getEzSyncFilePath(EzSyncFile file, boolean isRecycleBin) {
        // e.g. uid a1, version 3, outside the recycle bin gives "a1,3,false".
        return file.getUid() + "," + file.getVersion() + "," + isRecycleBin;
    }

    /**
     * Mirrors one folder locally: its parent chain gives a path relative to the root folder, that
     * directory is created under the storage path, and the folder's own contents are then listed
     * and queued as a new batch.
     */
    private void downloadSubFiles(final EzSyncFile subFile, final String rootId, final boolean isRecycleBin, final OnInsertDownloadJobListener listener) {

        UtilGetFolderList.getInstance().getParentList(isRecycleBin, mMember, subFile, new UtilGetFolderList.OnGetListCompleteListener() {
            @Override
            public void onComplete(ArrayList<EzSyncFile> files, int total_count, boolean hasMore) {
                String parent_path = buildParentPath(subFile, files, rootId);
                String storage_path = new HelperSetting(mContext).getStoragePath();
                parent_path = storage_path + File.separator + parent_path;
                final File tmp_file = new File(parent_path);
                // A folder path that resolves outside the storage path is refused with onError,
                // and nothing is created.
                if (!isInsideFolder(new File(storage_path + File.separator), tmp_file)) {
                    listener.onError();
                    return;
                }
                if (!tmp_file.exists()) {
                    tmp_file.mkdirs();
                }

                // A new EzFileListTool is used per folder, since each instance gathers pages into
                // its own list.
                EzFileListTool ezFileListGet = new EzFileListTool();
                // Non-recursive listing of the folder's direct children from offset 0, 1000 per
                // page, sorted by name ascending; subfolders among them go through another round
                // of this method.
                ezFileListGet.getFolderListAll(isRecycleBin, mMember, subFile.getUid(), false,
                        1, 0, 1000, "name", "ASC", new UtilGetFolderList.OnGetListCompleteListener() {
                            @Override
                            public void onComplete(ArrayList<EzSyncFile> files, int total_count, boolean hasMore) {
                                downloadFiles(files, rootId, tmp_file.getPath(), isRecycleBin, listener);
                            }

                            @Override
                            public void onError(int error_code) {
                                listener.onError();
                            }
                        });
            }

            @Override
            public void onError(int error_code) {
                listener.onError();
            }
        });

    }

    /**
     * One batch: files become download jobs in the background, and folders are handed back to the
     * main thread for their own listing.
     */
    private class TaskInsertDownloadJobs extends AsyncTask<Void, EzSyncFile, Void> {
        boolean isRecycleBin;
        String mRootId;
        String mTargetPath;
        final ArrayList<EzSyncFile> files;
        OnInsertDownloadJobListener listener;

        private TaskInsertDownloadJobs(String rootId, ArrayList<EzSyncFile> files, String targetPath, boolean isRecycleBin, @NonNull OnInsertDownloadJobListener listener) {
            this.isRecycleBin = isRecycleBin;
            mRootId = rootId;
            mTargetPath = targetPath;
            this.files = files;
            this.listener = listener;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Each folder taken off the queue adds one pending batch before the current batch is
            // counted off. With a top-level list holding two folders, the count goes from 1 to 3
            // to 2, and onComplete fires only when both folder batches have brought it to 0.
            while (mFolders.size() > 0) {
                mPending++;
                downloadSubFiles(mFolders.remove(0), mRootId, isRecycleBin, listener);
            }
            if (--mPending == 0 && listener != null) {
                listener.onComplete();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ArrayList<DownloadTaskEntity> entityList = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                EzSyncFile item = files.get(i);
                if (item.getType().equalsIgnoreCase("folder")) {
                    mFolders.add(item);
                } else {
                    DownloadTaskEntity entity = packageTaskEntity(item, mTargetPath, isRecycleBin);
                    entityList.add(entity);
                }
            }

            // Jobs are inserted and the download started even when the batch held only folders.
            DownloadHelper.getInstance().insertTask(mContext, entityList);
            DownloadHelper.getInstance().startDownload(mContext);
            return null;
        }
    }


    /**
     * Static, so it holds no reference to the outer object; it writes one response body to the
     * target path.
     */
    private static class TaskWriteData extends AsyncTask<Void, Integer, Boolean> {

        EzSyncFile mFile;
        String mPath;
        ResponseBody mBody;
        OnDownloadListener mListener;

        private TaskWriteData(EzSyncFile file, String targetPath, ResponseBody body, OnDownloadListener listener) {
            this.mBody = body;
            this.mListener = listener;
            mFile = file;
            mPath = targetPath;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (aBoolean) {
                removeFile(new File(mPath));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reports -1 to the listener before writing begins, a value outside the 0 to 100 range
            // of real progress.
            mListener.onProgressUpdate(-1);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mListener.onProgressUpdate(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                mListener.onComplete(mFile);
            } else {
                // A failed write reaches the listener as -1, the same code as a network failure.
                mListener.onError(-1);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                InputStream inputStream = mBody.byteStream();

                File file = new File(mPath);
                OutputStream outputStream = new FileOutputStream(file);
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.close();
                inputStream.close();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // The partial file is deleted so that a later downloadFile won't take it for a
                // finished download just because it exists.
                removeFile(new File(mPath));
                return false;
            }
        }
    }

    /**
     * Single-file callbacks: progress in percent, onDownloaded when the body has been fully read,
     * onComplete once it is on disk, and onError with a server code, -1 or -2.
     */
    public interface OnDownloadListener {
        void onComplete(EzSyncFile file);

        void onProgressUpdate(int progress);

        void onError(int errorCode);

        void onDownloaded(EzSyncFile file);
    }

    /**
     * Walks up from the file through parentFiles, prepending each parent's name, and stops at the
     * root folder, which is left out: C inside B inside root A gives B/C. The loop runs at most
     * parentFiles.size() times and ends early when a parent is missing.
     */
    private String buildParentPath(@NonNull EzSyncFile file, @NonNull ArrayList<EzSyncFile> parentFiles, String rootId) {
        StringBuilder builder = new StringBuilder();
        builder.append(file.getName());
        for (int i = 0; i < parentFiles.size(); i++) {
            file = getParentFile(file, parentFiles);
            if (file == null || file.getUid().equalsIgnoreCase(rootId)) {
                break;
            }
            builder.insert(0, File.separator);
            builder.insert(0, file.getName());
        }
        return builder.toString();
    }

    private EzSyncFile getParentFile(@NonNull EzSyncFile file, @NonNull ArrayList<EzSyncFile> parentFiles) {
        for (int i = 0; i < parentFiles.size(); i++) {
            EzSyncFile parentFile = parentFiles.get(i);
            // Uids match ignoring case; the first match wins, and null means the parent is not in
            // the list.
            if (parentFile.getUid().equalsIgnoreCase(file.getParent())) {
                return parentFile;
            }
        }
        return null;
    }

    /**
     * onComplete fires once, when the pending batch count reaches zero.
     */
    public interface OnInsertDownloadJobListener {
        void onComplete();

        void onError();
    }

}
