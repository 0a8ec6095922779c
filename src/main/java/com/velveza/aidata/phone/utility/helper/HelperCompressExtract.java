/*
 * Runs server-side compress and extract jobs for the checked files in a folder listing, one at a
 * time, and reports them through notifications and broadcasts. doCompress and doExtract build
 * request parameters and pass them to executeCompressOrExtractTask, which queues a
 * CompressOrExtract request task in AiDataApp.mCompressOrExtractList. startTaskFromQueue starts it
 * once AiDataApp.mCompressOrExtractTaskCount has a free slot. On success the request hands the
 * returned pid to a chain of CompressOrExtractStatus polls, one every 2000 ms, until the job ends,
 * fails or is cancelled from its notification; each end releases the slot and starts the next
 * queued job. getInstance and then initHelper must run before any job, since every task reads the
 * shared context, member, file list, handler and notification helper.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.cloud.actions.CancelNotificationReceiver;
import com.velveza.aidata.phone.activity.cloud.actions.Extraction;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressExtract;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCompressExtractStatus;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataCompressOrExtract;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataCompressOrExtractStatus;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataStopCompressOrExtract;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HelperCompressExtract {

    /**
     * Static and replaced on every getInstance call, so every task, notification and broadcast
     * uses the context passed most recently.
     */
    private static Context              context;
    private static volatile HelperCompressExtract instance = null;
    private              CompressOrExtract      compressOrExtractTask;
    /**
     * Holds the most recent status poll; each poll creates a new task and overwrites this field.
     */
    public static        CompressOrExtractStatus compressOrExtractStatus;
    private HelperNotification mHelperNotification;
    private ArrayList<FileData> mFileList;
    private ArrayList<String> mPartialExtractList;
    /**
     * Slot limit checked by startTaskFromQueue. A job keeps its slot from the request through its
     * last status poll, so with a limit of 1 queued jobs run strictly one after another.
     */
    private int mMaxExecutingCompressOrExtractTask = 1;
    public static int REQUEST_COMPRESS = 0;
    public static int REQUEST_EXTRACT  = 1;
    private int mAclPrivilege;
    private Handler           handler;
    private Runnable compressOrExtractStatusRun;
    /**
     * Named values for the positional boolean arguments of buildNotificationWithIntent, so each
     * call shows which flags it sets.
     */
    private boolean   ON_GOING          = true;
    private boolean   NOT_ON_GOING      = false;
    private boolean   AUTO_CANCEL       = true;
    private boolean   NOT_AUTO_CANCEL   = false;
    private boolean   NEED_ACTION       = true;
    private boolean   NOT_NEED_ACTION   = false;
    private boolean   INDETERMINATE     = true;
    private boolean   NOT_INDETERMINATE = false;
    private Member _member;
    private String mFolderPath;
    private String mFolderName;
    private String mDst;
    /**
     * The dst passed to doExtract before any defaulting, cleared by doCompress; the password retry
     * reuses it, and it decides whether the extraction_finish broadcast is sent.
     */
    private String mExtractDst;
    /**
     * Type resolved by doExtract, kept so a password retry sends the same type.
     */
    private String mExtractType;
    private String mCompressExtractStatus;
    /**
     * Counts the password-required (5603) responses since the last successful finish or since the
     * password dialog was cancelled.
     */
    private int mPasswordExtractionCount = 0;
    private ProgressDialog mProgressDialog;
    private ProgressDialog mCompressExtractDialog;

    private HelperCompressExtract() {
    }

    public static HelperCompressExtract getInstance(@NonNull Context ctx) {
        // Every call replaces the shared context, even when the instance already exists; the
        // instance itself is created only on the first call.
        context = new WeakReference<>(ctx).get();
        if (instance == null) {
            instance = new HelperCompressExtract();
        }
        return instance;
    }

    /**
     * Must run before doCompress, doExtract or doStopCompressExtract, which all read these fields;
     * if no context has been set, nothing is initialised.
     */
    public void initHelper(Member member, ArrayList<FileData> fileData, String folderPath, String folderName) {
        if (context != null) {
            this._member = member;
            mFileList = fileData;
            mFolderPath = folderPath;
            mFolderName = folderName;
            handler = new Handler();
            mHelperNotification = new HelperNotification(context);
        }
    }

    /**
     * The first 5603 response makes the count 1, so the prompt shows no error; a second wrong
     * password makes it 2 and the error text appears.
     */
    public boolean shouldShowPwdErrorMessage() {
        return mPasswordExtractionCount > 1;
    }

    /**
     * Replaces the stored dialog, so closeProgressDialog can dismiss only the latest one; it is
     * not cancelable and stays open until a finish, a failure or a stop response closes it.
     */
    public void showProgressDialog(Context context, String message) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    private void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void setAclPrivilege(int aclPrivilege) {
        mAclPrivilege = aclPrivilege;
    }

    /**
     * First phase of a job: it sends the compress or extract request and, on success, passes the
     * server pid to status polling. It holds its queue slot from startTaskFromQueue until it
     * either hands off or fails.
     */
    public class CompressOrExtract extends AiDataCompressOrExtract {

        boolean isCompress = true;
        int mNotificationId;
        int mAclPrivilege;
        String mDst;
        String file_name;
        boolean overwrite;

        public CompressOrExtract(Context context, String host, String params, String post_data, boolean isCompress, String dst, int acl_privilege, String file_name, int notificationId, boolean overwrite) {
            // Reads _member here, so initHelper must have set it before a task is built.
            super(context, host, params, post_data, _member.getSSLOnly());
            mNotificationId = notificationId;
            mAclPrivilege = acl_privilege;
            mDst = dst;
            this.isCompress = isCompress;
            this.file_name = file_name;
            // Sets the helper-wide status text, which each new task overwrites.
            mCompressExtractStatus = isCompress ? context.getString(R.string.COMPRESSING) : context.getString(R.string.EXTRACTING);
            this.overwrite = overwrite;
        }

        public int getNotificationID() {
            return mNotificationId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            HelperDialog.toast(context, context.getString(isCompress ? R.string.COMPRESSING : R.string.EXTRACTING));
            // Posts the same indeterminate notification, under the same id, that
            // executeCompressOrExtractTask posted while the job waited in the queue; it keeps the
            // cancel button.
            buildNotificationWithIntent(isCompress, "", 100, 0, INDETERMINATE, NOT_AUTO_CANCEL, ON_GOING, mNotificationId, NEED_ACTION, file_name,
                    null, mHelperNotification.setCancelPendingIntent(mNotificationId));
        }

        @Override
        protected void onPostExecute(final RetAiDataCompressExtract result) {
            super.onPostExecute(result);
            // No response at all: the job is dropped, its slot is released and the next queued job
            // starts.
            if (result == null) {
                mHelperNotification.cancelNotification(mNotificationId);
                HelperDialog.toast(context, context.getString(R.string.TIMEOUT_INFO));
                AiDataApp.mCompressOrExtractTaskCount--;
                startTaskFromQueue();
            } else if (result != null) {
                if (result.isSuccess()) {
                    // The server started the job; poll its status by pid
                    String host = HelperLogin.getHost(_member);
                    // The slot is not released here; the status poll chain carries it until the
                    // job ends.
                    compressOrExtractStatus = new CompressOrExtractStatus(context, host, ParamAiDataFiles.getCompressFileStatus(_member, String.valueOf(result.getPid())), String.valueOf(result.getPid()), isCompress, mNotificationId, mDst, mAclPrivilege, file_name, overwrite);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        compressOrExtractStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        compressOrExtractStatus.execute();
                    }

                } else {
                    mHelperNotification.cancelNotification(mNotificationId);
                    AiDataApp.mCompressOrExtractTaskCount--;
                    startTaskFromQueue();
                    // An error code of -1 means the server text is shown as is; any other code is
                    // mapped to a local message.
                    if (result.getErrCode() != -1) {
                        HelperDialog.toast(context, RetAiDataErrorMsg.getErrorMsg(context, result.getErrCode()));
                    } else {
                        HelperDialog.toast(context, result.getErrMsg());
                    }
                }
            }
        }

        @Override
        protected void onCancelled(RetAiDataCompressExtract result) {
            super.onCancelled(result);
            // A job still queued holds no slot; one already sending its request gives its slot back
            mHelperNotification.cancelNotification(mNotificationId);
            AiDataApp.mCompressOrExtractList.remove(this);
            if (getStatus() == Status.RUNNING) {
                AiDataApp.mCompressOrExtractTaskCount--;
            }
            startTaskFromQueue();
        }
    }

    /**
     * One status poll for a running server job. AsyncTask instances run only once, so each poll
     * creates a new instance and carries every parameter forward; the final notification and
     * broadcasts need them.
     */
    public class CompressOrExtractStatus extends AiDataCompressOrExtractStatus {

        String mPid;
        boolean isCompress = false;
        int mNotificationId;
        int mAclPrivilege;
        String mDst;
        String file_name;
        boolean overwrite;

        public CompressOrExtractStatus(Context context, String host, String params, String pid, boolean isCompress, int pNotificationId, String dst, int acl_privilege, String file_name, boolean overwrite) {
            super(context, host, params, null, _member.getSSLOnly());
            mPid = pid;
            mAclPrivilege = acl_privilege;
            this.isCompress = isCompress;
            mNotificationId = pNotificationId;
            mDst = dst;
            this.file_name = file_name;
            this.overwrite = overwrite;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(RetAiDataCompressExtractStatus result) {
            super.onPostExecute(result);
            // The user may have cancelled this task from its notification
            boolean isCanceled = false;
            // The notification cancel receiver keeps the ids of cancelled jobs; on a match the
            // server job is stopped by pid and no further poll is scheduled, so the chain ends
            // here.
            if (CancelNotificationReceiver.mNotificationIdList != null) {
                for (int i = 0; i < CancelNotificationReceiver.mNotificationIdList.size(); i++) {
                    if (CancelNotificationReceiver.mNotificationIdList.get(i).intValue() == mNotificationId) {
                        isCanceled = true;
                        break;
                    }
                }
            }
            if (isCanceled) {
                doStopCompressExtract(Integer.parseInt(mPid));
            } else {
                if (result != null) {
                    if (result.isSuccess()) {
                        if (isCompress) {
                            // Only compression shows a percentage; an extraction keeps the
                            // indeterminate notification posted at its start.
                            int progress = result.getPercent();

                            // A percent of -1 means the server gives no progress, so the bar is
                            // shown as indeterminate.
                            if (progress == -1) {
                                buildNotificationWithIntent(isCompress, "", 0, 0, INDETERMINATE, NOT_AUTO_CANCEL, ON_GOING, mNotificationId, NEED_ACTION, file_name,
                                        null, mHelperNotification.setCancelPendingIntent(mNotificationId));
                            } else {
                                buildNotificationWithIntent(isCompress, result.getFile() == null ? "" : " " + result.getFile(), 100, progress, NOT_INDETERMINATE, NOT_AUTO_CANCEL, ON_GOING, mNotificationId, NEED_ACTION, file_name,
                                        null, mHelperNotification.setCancelPendingIntent(mNotificationId));
                            }
                        }

                        // The job counts as finished when percent is 100 or the state is "ending".
                        // For example, percent 40 with any other state schedules another poll in
                        // 2000 ms.
                        if (result.getPercent() != 100 && !result.getState().equalsIgnoreCase("ending")) {
                            // Not finished yet: poll again after a short delay
                            compressOrExtractStatusRun = new Runnable() {
                                @Override
                                public void run() {
                                    String host = HelperLogin.getHost(_member);
                                    compressOrExtractStatus = new CompressOrExtractStatus(context, host, ParamAiDataFiles.getCompressFileStatus(_member, mPid), mPid, isCompress, mNotificationId, mDst, mAclPrivilege, file_name, overwrite);
                                    compressOrExtractStatus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            };
                            handler.postDelayed(compressOrExtractStatusRun, 2000);
                        } else {
                            // The slot is released before the next queued job is started.
                            AiDataApp.mCompressOrExtractTaskCount--;
                            startTaskFromQueue();
                            // "-1" is the default compress destination set by doCompress; it is
                            // replaced by the current folder so the notification tap opens a real
                            // path.
                            if (mDst.equalsIgnoreCase("-1")) {
                                mDst = mFolderPath;
                            }
                            // The final notification passes no action, so its title uses the plain
                            // compress or extract label; it auto-cancels, is not ongoing, and
                            // opens mDst when tapped.
                            buildNotificationWithIntent(isCompress, context.getString(R.string.EXTRACT_COMPLETE_TITLE), 0, 0, false, true, false, mNotificationId, false, file_name,
                                    mHelperNotification.setPendingIntent(mDst, mFolderName, _member, mNotificationId), mHelperNotification.setCancelPendingIntent(mNotificationId));
                            handler.removeCallbacks(compressOrExtractStatusRun);
                            cancel(true);
                            // Asks listening screens to reload the file list so the new archive or
                            // extracted files appear.
                            Intent intent = new Intent("refresh_list");
                            intent.putExtra("action", "refresh_list");
                            context.sendBroadcast(intent);

                            closeProgressDialog();

                            // Sent only after an extraction started with a non-null dst.
                            // show_dialog is true when that dst differs from the current folder,
                            // for example "--"; it is false when the dst equals mFolderPath.
                            if (mExtractDst != null) {
                                Intent extraction_intent = new Intent(Extraction.EXTRACTION_INTENT_FILTER);
                                extraction_intent.putExtra("action", "extraction_finish");
                                extraction_intent.putExtra("show_dialog", !mExtractDst.equalsIgnoreCase(mFolderPath));
                                context.sendBroadcast(extraction_intent);
                            }
                            // A successful finish clears the password attempt count.
                            mPasswordExtractionCount = 0;
                        }
                    } else {
                        // Any failed poll ends the job: it closes the dialog, releases the slot
                        // and starts the next queued job.
                        closeProgressDialog();
                        AiDataApp.mCompressOrExtractTaskCount--;
                        startTaskFromQueue();
                        // A failure with no error message is reported as a timeout.
                        if (result.getErrMsg() == null) {
                            buildNotificationWithIntent(isCompress, context.getString(R.string.TIMEOUT_INFO), 0, 0, NOT_INDETERMINATE, AUTO_CANCEL, NOT_ON_GOING, mNotificationId, NOT_NEED_ACTION, file_name,
                                    null, mHelperNotification.setCancelPendingIntent(mNotificationId));
                        } else if (result.getErrCode() != -1) {
                            // 5603 removes the notification and asks the list screen to prompt for
                            // a password, passing the overwrite choice on. The raised count drives
                            // shouldShowPwdErrorMessage on the next prompt.
                            if (result.getErrCode() == 5603) {
                                // The archive needs a password: ask the list screen to prompt for it
                                mHelperNotification.cancelNotification(mNotificationId);
                                Intent intent = new Intent("filter_file_list");
                                intent.putExtra("action", "pwd_extraction");
                                intent.putExtra("overwrite", overwrite);
                                context.sendBroadcast(intent);
                                mPasswordExtractionCount++;
                            } else {
                                buildNotificationWithIntent(isCompress, RetAiDataErrorMsg.getErrorMsg(context, result.getErrCode()), 0, 0, NOT_INDETERMINATE, AUTO_CANCEL, NOT_ON_GOING, mNotificationId, NOT_NEED_ACTION, file_name,
                                        null, mHelperNotification.setCancelPendingIntent(mNotificationId));
                            }
                        } else {
                            buildNotificationWithIntent(isCompress, result.getErrMsg(), 0, 0, NOT_INDETERMINATE, AUTO_CANCEL, NOT_ON_GOING, mNotificationId, NOT_NEED_ACTION, file_name,
                                    null, mHelperNotification.setCancelPendingIntent(mNotificationId));
                        }
                    }
                }
            }
        }
    }

    /**
     * param is the server pid of the job; the stop request is sent on its own task, outside the
     * job queue.
     */
    public void doStopCompressExtract(int param) {
        Log.v("HelperCompressExtract", "stop compressing or extraction");
        String host = HelperLogin.getHost(_member);
        StopCompressOrExtract mStopCompressOrExtract = new StopCompressOrExtract(context, host, ParamAiDataFiles.getStopCompressExtract(_member, String.valueOf(param)), null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mStopCompressOrExtract.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mStopCompressOrExtract.execute();
        }
    }

    private class StopCompressOrExtract extends AiDataStopCompressOrExtract {

        public StopCompressOrExtract(Context context, String host, String params, String post_data) {
            super(context, host, params, post_data, _member.getSSLOnly());
        }

        /**
         * Runs whatever the result, including null: it closes the dialog, refreshes the list and
         * tries the next queued job.
         */
        @Override
        protected void onPostExecute(RetAiDataError result) {
            super.onPostExecute(result);
            closeProgressDialog();
            Log.v("HelperCompressExtract", "try start a new compressing or extraction");
            Intent intent = new Intent("refresh_list");
            intent.putExtra("action", "refresh_list");
            context.sendBroadcast(intent);
            startTaskFromQueue();
        }
    }

    /**
     * Expects at least one checked file in mFileList; with none, file_list.get(0) throws.
     */
    public void doCompress(String compress_type, String dst, int aes_strength, int splitFlag, String password, String file_name) {
        mExtractDst = null;
        // Defaults when no value is given: type "7z", destination "-1", split flag 1 instead of
        // -1.
        compress_type = compress_type == null ? "7z" : compress_type;
        dst = dst == null ? "-1" : dst;
        splitFlag = splitFlag == -1 ? 1 : splitFlag;
        String host = HelperLogin.getHost(_member);

        ArrayList<FileData> file_list = new ArrayList<>();
        for (int i = 0; i < mFileList.size(); i++) {
            if (mFileList.get(i).isChecked()) {
                file_list.add(mFileList.get(i));
            }
        }

        // Default archive name: a single checked item gives its own name, and several items give
        // the current folder name. The kind of the first checked item decides the folder or file
        // branch.
        if (file_name == null) {
            if (file_list.get(0).getKind().equals(EnumFile.Kind.Folder)) {
                if (file_list.size() == 1) {
                    file_name = file_list.get(0).getName() + ".7z";
                } else {
                    file_name = mFolderName + ".7z";
                }
            } else {
                if (file_list.size() == 1) {
                    String name = file_list.get(0).getName();
                    int dot = name.lastIndexOf(".");
                    // Only a file name loses its last extension, for example "report.pdf" becomes
                    // "report.7z" and "README" becomes "README.7z". The suffix is ".7z" whatever
                    // compress_type is.
                    file_name = (dot == -1 ? name : name.substring(0, dot)) + ".7z";
                } else {
                    file_name = mFolderName + ".7z";
                }
            }
        }

        // Compression always sends overwrite false, with the checked file list as the post data.
        executeCompressOrExtractTask(host, ParamAiDataFiles.getCompressFile(_member, file_name, file_list, compress_type, dst, aes_strength, splitFlag, password), ParamAiDataFiles.getFileListWithSplit(file_list), true, dst, mAclPrivilege, file_name, false);
    }

    /**
     * The last checked file is taken as the archive, while all checked files go into the post
     * data; if nothing is checked, no job is queued.
     */
    public void doExtract(String dst, String password, String type, ArrayList<String> partial_extract_list, boolean overwrite_extraction) {
        // Stored before dst is defaulted, so a password retry goes through the same defaulting
        // again.
        mExtractDst = dst;
        mPartialExtractList = partial_extract_list;
        ArrayList<FileData> file_list = new ArrayList<>();
        FileData file = null;
        for (int i = 0; i < mFileList.size(); i++) {
            if (mFileList.get(i).isChecked()) {
                file_list.add(mFileList.get(i));
                file = mFileList.get(i);
            }
        }
        if (file != null) {
            dst = dst == null ? mFolderPath : dst;
            // "--" means extract into a folder named after the archive
            dst = dst != null && dst.equalsIgnoreCase("--") ? mFolderPath + "/" + file.getName().substring(0, file.getName().lastIndexOf(".")) : dst;
            // "-1" is sent as the password when none is given.
            password = password == null ? "-1" : password;
            // The default type is the extension including its dot, for example ".zip".
            mExtractType = type == null ? file.getName().substring(file.getName().lastIndexOf(".")) : type;
            String host = HelperLogin.getHost(_member);
            String post_data = ParamAiDataFiles.getFileListWithSplit(file_list);
            String update_path = mFolderPath + "/" + file.getName();

            // A partial extraction sends only the chosen entries, joined with "///", and sends no
            // update path. For example, ["a.txt", "b/c.txt"] becomes "a.txt///b/c.txt".
            if (partial_extract_list != null && partial_extract_list.size() > 0) {
                update_path = null;
                for (int k = 0; k < partial_extract_list.size(); k++) {
                    if (k == 0) {
                        post_data = partial_extract_list.get(k);
                    } else {
                        post_data = post_data + "///" + partial_extract_list.get(k);
                    }
                }
            }
            executeCompressOrExtractTask(host, ParamAiDataFiles.getExtractFile(_member, mFolderPath, file.getName(), mExtractType, dst, file.getSize(), update_path, password, partial_extract_list, overwrite_extraction ? 1 : 0), post_data, false, dst, mAclPrivilege, file.getName(), overwrite_extraction);
        }
    }

    /**
     * Queues one job and starts it if a slot is free; the job is otherwise started later by
     * startTaskFromQueue.
     */
    private void executeCompressOrExtractTask(String host, String func, String post_data, boolean isCompress, String dst, int acl_privilege, String file_name, boolean overwrite) {
        // The remainder lies between 0 and Integer.MAX_VALUE - 1, so the int cast keeps the value.
        // The id links the notification, the cancel list and the status polls.
        int iNotificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        // A new request cancels the previous request task if it has not finished; that task's
        // onCancelled then takes it off the queue.
        if (compressOrExtractTask != null) {
            if (!compressOrExtractTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
                compressOrExtractTask.cancel(true);
            }
        }
        compressOrExtractTask = new CompressOrExtract(context, host, func, post_data, isCompress, dst, acl_privilege, file_name, iNotificationId, overwrite);
        // The notification appears while the job is still queued, so it already carries a cancel
        // button.
        buildNotificationWithIntent(isCompress, "", 100, 0, INDETERMINATE, NOT_AUTO_CANCEL, ON_GOING, iNotificationId, NEED_ACTION, file_name,
                null, mHelperNotification.setCancelPendingIntent(iNotificationId));
        AiDataApp.mCompressOrExtractList.add(compressOrExtractTask);
        startTaskFromQueue();
    }

    /**
     * The context must be an Activity, because of the cast and getLayoutInflater.
     */
    public void showPasswordDialog(@NonNull Context context, boolean isShowOverwrite) {
        Activity activity = (Activity) context;
        View customLayout = activity.getLayoutInflater().inflate(R.layout.dialog_password_edit_view, null);
        EditText editText = (EditText) customLayout.findViewById(R.id.editText_password);
        final TextInputLayout textInputLayout = (TextInputLayout) customLayout.findViewById(R.id.textLayout_password);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textInputLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The error text shows only from the second password prompt onward.
        if (shouldShowPwdErrorMessage()) {
            textInputLayout.setError(context.getString(R.string.extraction_password_error_message));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(customLayout)
                .setTitle(R.string.PWD_EMPTY)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling the prompt resets the count, so the next password request
                        // starts without an error.
                        mPasswordExtractionCount = 0;
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The retry reuses the saved destination, type and partial list, and the
                        // files that are checked at that moment. The progress dialog stays open
                        // until a finish, a failure or a stop closes it.
                        doExtract(mExtractDst, editText.getText().toString(), mExtractType, mPartialExtractList, isShowOverwrite);
                        showProgressDialog(context, context.getString(R.string.EXTRACTING));
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reconfigures the single shared notification builder and posts it under notificationId, so a
     * later call with the same id replaces the earlier notification.
     */
    private void buildNotificationWithIntent(boolean isCompress, String message, int max, int progress, boolean isIndeterminate, boolean isAutoCancel, boolean isOngoing, int notificationId, boolean needAction, String file_name,
                                             PendingIntent contentIntent, PendingIntent buttonIntent) {
        mHelperNotification.setAclPrivilege(mAclPrivilege);
        // Jobs in progress get the "-ing" title and the cancel button; final and error
        // notifications get the plain label and no button.
        if (needAction) {
            mHelperNotification.buildNotification(file_name + " " + (isCompress ? context.getString(R.string.COMPRESSING) : context.getString(R.string.EXTRACTING)), message, isCompress ? R.drawable.notification_compress : R.drawable.notification_extract, contentIntent, buttonIntent);
        } else {
            mHelperNotification.buildNotificationWithoutAction(file_name + " " + (isCompress ? context.getString(R.string.COMPRESS) : context.getString(R.string.EXTRACT)), message, isCompress ? R.drawable.notification_compress : R.drawable.notification_extract, contentIntent);
        }
        mHelperNotification.setProgress(max, progress, isIndeterminate);
        mHelperNotification.getBuilder().setAutoCancel(isAutoCancel);
        mHelperNotification.getBuilder().setOngoing(isOngoing);
        mHelperNotification.notifyNotification(notificationId);
    }

    /**
     * Starts the head of the shared FIFO queue if a slot is free. A negative count is reset to 0
     * first, so repeated releases cannot build up extra slots.
     */
    private void startTaskFromQueue() {
        if (AiDataApp.mCompressOrExtractTaskCount < 0) {
            AiDataApp.mCompressOrExtractTaskCount = 0;
        }
        if (AiDataApp.mCompressOrExtractTaskCount < mMaxExecutingCompressOrExtractTask && AiDataApp.mCompressOrExtractList.size() > 0) {
            Log.v("HelperCompressExtract", "start compressing or extraction");
            AiDataApp.mCompressOrExtractTaskCount++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                AiDataApp.mCompressOrExtractList.get(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AiDataApp.mCompressOrExtractList.get(0).execute();
            }
            // The started task is removed from the queue head, so the next call starts the
            // following job.
            AiDataApp.mCompressOrExtractList.remove(0);
        }
    }
}
