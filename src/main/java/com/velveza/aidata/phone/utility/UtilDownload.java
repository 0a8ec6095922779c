/*
 * Turns a selection of remote files and folders into download tasks for the DownloadHelper queue.
 * Files become tasks at once; each folder is listed on a background task, and its listing goes
 * into buildFolderTasks, which queues that folder's files and lists its subfolders in turn. The
 * static mFolders list holds folders whose listings are still pending, and the listener's
 * onComplete fires when a pass ends with that list empty. setCloudType, and setCommonParent before
 * any folder is expanded, must be called before initialDownload, since task building reads the
 * member, cloud type and common parent.
 */
package com.velveza.aidata.phone.utility;

import android.content.Context;
import android.os.Environment;

import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetList;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataGetFileListForDownload;
import com.velveza.aidata.phone.utility.helper.FileAdapter;
import com.velveza.aidata.phone.utility.helper.HelperAclPrivilegeChecker;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;
import com.velveza.library.login.AbstractAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilDownload {

  /**
   * Volatile so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile UtilDownload instance;
  private Context mContext;
  private HelperSetting mSetting;
  private String mTargetPath;
  private String mCommonParent;
  /**
   * Static, so every instance shares it; it holds folders whose listing has been requested but not
   * yet processed, and it empties only when the whole tree has been walked.
   */
  private static ArrayList<FileData> mFolders;
  private String mCloudType;
  private Member mMember;

  public interface OnInsertDownloadJobListener {
    public void onComplete();

    public void onError();
  }

  public static UtilDownload getInstance(Context context) {
    if (instance == null) {
      synchronized (UtilDownload.class) {
        if (instance == null) {
          instance = new UtilDownload(context);
        }
      }
    }
    return instance;
  }

  private UtilDownload(Context context) {
    // Default target under external storage, created below if absent; initialDownload replaces it
    // with the storage path from settings.
    mTargetPath = Environment.getExternalStorageDirectory() + "/AiData";
    mCommonParent = null;
    mCloudType = null;
    mContext = context;
    mFolders = new ArrayList<FileData>();
    mSetting = new HelperSetting(context);
    if (!(new File(mTargetPath).exists())) {
      new File(mTargetPath).mkdirs();
    }
  }

  public void setCommonParent(String mCommonParent) {
    this.mCommonParent = mCommonParent;
  }

  public void setCloudType(String mCloudType, Member member) {
    this.mMember = member;
    this.mCloudType = mCloudType;
  }

  public void initialDownload(final Context context, final ArrayList<FileData> mDownloadList, final OnInsertDownloadJobListener listener) {
    // With a null listener nothing is queued at all.
    if (listener != null) {
      // Clearing first keeps entries left from an earlier run from holding back onComplete.
      mFolders.clear();
      mTargetPath = mSetting.getStoragePath();
      startDownload(context, mDownloadList, listener);
    }
  }

  private void startDownload(Context context, ArrayList<FileData> mDownloadList, OnInsertDownloadJobListener listener) {
    ArrayList<DownloadTaskEntity> taskList = new ArrayList<DownloadTaskEntity>();
    for (int i = 0; i < mDownloadList.size(); i++) {
      FileData item = mDownloadList.get(i);
      // A folder is recorded as pending before its listing starts, and its own name becomes the
      // rename root for every file beneath it.
      if (item.getKind().equals(EnumFile.Kind.Folder)) {
        mFolders.add(item);
        getFolderFiles(context, item, item.getName(), listener);
      } else {
        taskList.add(this.packageTaskEntity(item, mTargetPath));
      }
    }
    // Top-level file tasks are inserted and the queue is started right away, without waiting for
    // any folder listing.
    DownloadHelper.getInstance().insertTask(context, taskList);
    DownloadHelper.getInstance().startDownload(context);
    // This finishes the job only when no folder was selected; otherwise the last folder listing
    // reports completion from buildFolderTasks.
    if (mFolders != null && mFolders.size() == 0) {
      listener.onComplete();
    }
  }

  private DownloadTaskEntity packageTaskEntity(FileData item, String targetPath) {
    DownloadTaskEntity taskEntity = new DownloadTaskEntity();
    taskEntity.setHostId(mMember.getHostId());
    taskEntity.setAccount(mMember.getAcct());
    // The remote directory is the id cut before its last separator, e.g. "/home/a/b.txt" gives
    // "/home/a"; an id with no separator makes substring throw.
    taskEntity.setPath(item.getId().substring(0, item.getId().lastIndexOf(File.separator)));
    taskEntity.setFileName(item.getName());
    taskEntity.setFileSize(String.valueOf((long) item.getSize()));
    // Each task starts fresh: no overwrite, nothing downloaded yet, status wait, access time set
    // to now in milliseconds.
    taskEntity.setOverwrite("0");
    taskEntity.setTargetPath(targetPath);
    taskEntity.setCloudType(mCloudType);
    taskEntity.setDownloadLength("0");
    taskEntity.setStatus("wait");
    taskEntity.setFileModifyTime(item.getModifyTime());
    taskEntity.setAccessTime(String.valueOf(System.currentTimeMillis()));
    return taskEntity;
  }

  private void getFolderFiles(Context context, FileData item, String renameRoot, OnInsertDownloadJobListener listener) {
    TaskGetFolderFiles task = new TaskGetFolderFiles(
        context,
        item,
        HelperLogin.getHost(mMember),
        ParamAiDataFiles.getFileList(mMember, item.getId(), -1, -1, null, new HelperSetting(context).getSortType()),
        renameRoot,
        listener
    );
    task.executeOnExecutor(AbstractAsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private class TaskGetFolderFiles extends AiDataGetFileListForDownload {
    private FileData mFolder;
    private OnInsertDownloadJobListener mListener;
    private String mRenameRoot;

    public TaskGetFolderFiles(Context context, FileData item, String host, String params, String renameRoot, OnInsertDownloadJobListener listener) {
      super(context, host, params);
      mFolder = item;
      mRenameRoot = renameRoot;
      mListener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      // A null result reports onError and leaves this folder in mFolders, so the pending list
      // cannot empty and onComplete is not reached for this run.
      if (result == null) {
        mListener.onError();
      } else {
        Gson gson = new Gson();
        RetAiDataGetList mRetAiDataGetList = gson.fromJson(result, new TypeToken<RetAiDataGetList>() {
        }.getType());
        ArrayList<FileData> mList = FileAdapter.setListByAiDataFile(mRetAiDataGetList.getData());
        // The folder is removed, matched by equals, before buildFolderTasks adds its subfolders,
        // so the pending list drops to empty only after the deepest listing.
        mFolders.remove(mFolder);
        buildFolderTasks(mList, mRenameRoot, mListener);
      }
    }
  }

  private void buildFolderTasks(ArrayList<FileData> mList, String renameRoot, OnInsertDownloadJobListener listener) {
    ArrayList<DownloadTaskEntity> taskList = new ArrayList<DownloadTaskEntity>();
    for (int i = 0; i < mList.size(); i++) {
      FileData item = mList.get(i);
      if (item.getKind().equals(EnumFile.Kind.Folder)) {
        String mParentPath = item.getId();
        // mCommonParent must be set before this point, since a null value throws here; when it is
        // "/" the id is used unchanged.
        if (!mCommonParent.equalsIgnoreCase("/")) {
          mParentPath = mParentPath.replace(mCommonParent, "");
        }
        // Subfolders are created from the id minus the common parent, without the rename-root
        // mapping that files get below.
        File mFolder = new File(mTargetPath + mParentPath);
        if (!mFolder.exists()) {
          mFolder.mkdirs();
        }
        mFolders.add(item);
        getFolderFiles(mContext, item, renameRoot, listener);
      } else {
        try {
          // A file is queued only if its ACL value grants read access; a non-numeric value throws
          // NumberFormatException, which the catch below handles.
          boolean mAclPass = HelperAclPrivilegeChecker.checkAclPrivilege(Integer.parseInt(item.getAclPermission()), HelperAclPrivilegeChecker.ASACL_PERM_READ_DATA_OR_LIST_DIR);
          if (mAclPass) {
            String mParentPath = item.getId().substring(0, item.getId().lastIndexOf("/")).replace(mCommonParent, "");
            // A parent outside the rename root has its first segment swapped for the root: with
            // root "docs", "/other/a" (two separators) becomes "/docs/a", and "/other" becomes
            // "/docs".
            if (!mParentPath.startsWith(File.separator + renameRoot)) {
              String tmpStrPath = "";
              if (countStringMatch(mParentPath, File.separator) > 1) {
                tmpStrPath = mParentPath.substring(1);
                tmpStrPath = tmpStrPath.substring(tmpStrPath.indexOf("/"));
              }
              mParentPath = File.separator + renameRoot + tmpStrPath;
            }
            File mParentFolder = new File(mTargetPath + mParentPath);
            if (!mParentFolder.exists()) {
              mParentFolder.mkdirs();
            }
            taskList.add(this.packageTaskEntity(item, mParentFolder.getPath()));
          }
        } catch (Exception e) {
          // The error is reported for each failing file, and the loop goes on to queue the
          // remaining items.
          listener.onError();
          e.printStackTrace();
        }
      }
    }

    DownloadHelper.getInstance().insertTask(mContext, taskList);
    DownloadHelper.getInstance().startDownload(mContext);
    // Completion is checked after every listing, so it fires when the last pending folder has been
    // processed and no subfolder was added.
    if (mFolders != null && mFolders.size() == 0) {
      listener.onComplete();
    }
  }

  /**
   * strPattern is compiled as a regular expression, so characters with regex meaning are not
   * matched literally; non-overlapping matches are counted, e.g. "/a/b" with "/" gives 2.
   */
  public int countStringMatch(String strText, String strPattern) {
    int count = 0;
    Pattern p = Pattern.compile(strPattern);
    Matcher m = p.matcher(strText);
    while (m.find()) {
      count++;
    }
    return count;
  }
}
