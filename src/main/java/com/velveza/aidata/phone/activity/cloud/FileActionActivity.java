/* Destination folder chooser: Done hands the folder shown to Extraction, or copies/moves the selected files there. */
package com.velveza.aidata.phone.activity.cloud;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.cloud.actions.Extraction;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumAiData;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.ActionFilePath;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMove;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCopyAndMoveStatus;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetList;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetTreeData;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataCopyOrMove;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataCopyOrMoveStatus;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataGetFileList;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataGetTree;
import com.velveza.aidata.phone.utility.helper.FileAdapter;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.widget.adapter.ActionsIndexAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;

public class FileActionActivity extends BaseActivity {

    private Member mMember;
    private EnumFile.Actions mActionsType;
    private ActionFilePath mActionPath;
    private String mPath;
    private int mAclPrivilege = 8191;
    private ArrayList<FileData> mFolders = new ArrayList<FileData>();
    private ListView mLsvFolders;
    private ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_action);
        mMember = (Member) getIntent().getSerializableExtra("member");
        mActionsType = EnumFile.Actions.getKey(getIntent().getIntExtra("actions_type", EnumFile.Actions.Copy.getValue()));
        mActionPath = (ActionFilePath) getIntent().getSerializableExtra("actions_folder_path");
        mLsvFolders = (ListView) findViewById(R.id.lsv_action_folders);
        mLsvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAclPrivilege = Integer.parseInt(mFolders.get(position).getAclPermission());
                open(mFolders.get(position).getId());
            }
        });
        open(mActionPath.getOriFolderPath() == null ? "" : mActionPath.getOriFolderPath());
    }

    private void open(String path) {
        mPath = path;
        getSupportActionBar().setTitle(path.equals("") ? "/" : path);
        String host = HelperLogin.getHost(mMember);
        if (path.equals("")) {
            new AiDataGetTree(this, host, ParamAiDataFiles.getAiCloudParam(mMember, "share_folders"), "share_folders") {
                @Override
                protected void onPostExecute(ArrayList<RetAiDataGetTreeData> result) {
                    super.onPostExecute(result);
                    showFolders(FileAdapter.setListByAiDataTree(result));
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new AiDataGetFileList(this, host, ParamAiDataFiles.getFileList(mMember, path, -1, -1, null, 0)) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    RetAiDataGetList list = result == null ? null : new Gson().fromJson(result, RetAiDataGetList.class);
                    showFolders(list == null || !list.isSuccess() ? null : FileAdapter.setListByAiDataFile(list.getData()));
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void showFolders(ArrayList<FileData> files) {
        if (files == null) {
            HelperDialog.toast(this, getString(R.string.msg_connect_time_out));
            files = new ArrayList<FileData>();
        }
        mFolders = new ArrayList<FileData>();
        for (FileData file : files) {
            if (file.getKind().equals(EnumFile.Kind.Folder) && file.getItemType() != 8) {
                mFolders.add(file);
            }
        }
        mLsvFolders.setAdapter(new ActionsIndexAdapter(this, mFolders, R.layout.list_item_files));
    }

    @Override
    public void onBackPressed() {
        if (mPath.equals("")) {
            super.onBackPressed();
        } else {
            open(mPath.substring(0, mPath.lastIndexOf("/")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(this).inflate(R.menu.action_menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                if (!mPath.equals("")) {
                    goAction();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void goAction() {
        if (mActionsType.equals(EnumFile.Actions.Extraction)) {
            Extraction.setDst(mPath, mAclPrivilege);
            setResult(RESULT_OK);
            finish();
            return;
        }
        if (mActionsType.equals(EnumFile.Actions.Export) || mActionsType.equals(EnumFile.Actions.Import)) {
            setResult(RESULT_OK, new Intent().putExtra("folder_path", mPath));
            finish();
            return;
        }
        String action = getString(mActionsType.equals(EnumFile.Actions.Move) ? R.string.actions_move : R.string.actions_copy);
        UtilSameFileHandler.getInstance(this).checkConflictAlert(this, action, new UtilSameFileHandler.ActionCompleteListener() {
            @Override
            public void onAction(int conflictType) {
                doCopyOrMove(conflictType == UtilSameFileHandler.TYPE_OVERWRITE ? EnumAiData.Overwrite.overwrite : EnumAiData.Overwrite.skip);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void doCopyOrMove(EnumAiData.Overwrite overwrite) {
        ArrayList<FileData> files = ((AiDataApp) getApplication()).getSelectedAction();
        mProgress = ProgressDialog.show(this, "", getString(R.string.msg_waiting));
        new AiDataCopyOrMove(this, HelperLogin.getHost(mMember), ParamAiDataFiles.getFileListWithSplit(files),
                ParamAiDataFiles.getCopyOrMove(mMember, mActionsType, overwrite, files.size(), mActionPath.getOriFolderPath(), mPath),
                mMember.getSSLOnly()) {
            @Override
            protected void onPostExecute(RetAiDataCopyAndMove result) {
                if (isOk(result)) {
                    pollStatus(String.valueOf(result.getPid()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void pollStatus(final String pid) {
        new AiDataCopyOrMoveStatus(this, HelperLogin.getHost(mMember), ParamAiDataFiles.getCopyOrMoveStatus(mMember, pid), null, mMember.getSSLOnly()) {
            @Override
            protected void onPostExecute(RetAiDataCopyAndMoveStatus result) {
                if (!isOk(result)) {
                    return;
                }
                if (result.getProgress() == null || result.getProgress() < 1.0) {
                    mProgress.setMessage(getString(R.string.msg_waiting) + " " + (int) (result.getProgress() == null ? 0 : result.getProgress() * 100) + "%");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pollStatus(pid);
                        }
                    }, 2000);
                } else {
                    mProgress.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("actions_result", true);
                    setResult(EnumAct.ActionsCopyOrMove.getValue(), intent);
                    finish();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private boolean isOk(RetAiDataError result) {
        if (result != null && result.isSuccess()) {
            return true;
        }
        mProgress.dismiss();
        HelperDialog.toast(this, result == null ? getString(R.string.msg_connect_time_out)
                : result.getErrCode() != -1 ? RetAiDataErrorMsg.getErrorMsg(this, result.getErrCode()) : result.getErrMsg());
        return false;
    }
}
