/*
 * Lets the user edit the name of a file or folder and applies the change. onCreate reads the
 * target's details from the launching Intent, preselects the name, and strips disallowed
 * characters as the user types. When Done is tapped, an EZSYNC launch just hands the new name back
 * to its caller. A CloudFromVelveza launch runs a background request that first checks the current
 * file list for a clash, then reports success to the caller or shows the error as a toast.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.RetAiDataError;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataRename;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperFile;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RenameActivity extends BaseActivity {

    private EnumAct mCloudType;
    private Member mMember;
    private String mCurrentName;
    private String mFolderPath;
    private String mFileId;
    private Boolean mIsFolder;
    private EditText mEdtRename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_actions_rename);
        // When the extra is absent, the cloud type defaults to CloudFromVelveza.
        mCloudType = EnumAct.getKey(getIntent().getIntExtra("cloud_type", EnumAct.CloudFromVelveza.getValue()));
        mMember = (Member) getIntent().getSerializableExtra("member");
        mFolderPath = getIntent().getStringExtra("folder_path");
        // mFileId is assigned only when the extra is present, so otherwise it stays null.
        if (getIntent().getStringExtra("actions_id") != null)
            mFileId = getIntent().getStringExtra("actions_id");
        mCurrentName = getIntent().getStringExtra("current_name");
        // A missing is_folder extra is treated as a file, so the extension-aware selection in
        // setContext applies.
        mIsFolder = getIntent().getBooleanExtra("is_folder", false);
        // setView must run before setContext, because setContext selects text in mEdtRename, which
        // only setView looks up and fills.
        setView();
        setContext();
    }

    private void setView() {
        mEdtRename = (EditText) findViewById(R.id.edt_rename);
        mEdtRename.setText(mCurrentName);
        // The watcher re-filters the whole text after every edit rather than only the inserted
        // characters, so pasted text is cleaned too.
        mEdtRename.addTextChangedListener(new TextWatcher() {
            private int mCount = 0;
            private int mSelectionEnd = 0;
            private String stringFilter(String mString) {
                // Matches slash, colon, asterisk, question mark, angle brackets, pipe, double
                // quote, newline, tab, plus, equals and backtick; for example "a/b:c" becomes
                // "abc".
                String regEx = "[/\\:*?<>|\"\n\t+=`]";	// 定義正規表示式
                Pattern p = Pattern.compile(regEx);			// 將給定字串正規表示法編譯成Pattern物件
                return p.matcher(mString).replaceAll(""); // 將輸入字串中符合範本的字串換成空字串
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCount = before + count;
                String editable = mEdtRename.getText().toString();
                String str = stringFilter(editable);
                // setText is called only when something was removed. setText fires this watcher
                // again, and the second pass finds nothing to strip, so the recursion stops after
                // one round.
                if(!editable.equals(str)){
                    mEdtRename.setText(str);
                    mEdtRename.setSelection(Math.max(0, start + count - (editable.length() - str.length())));
                }
                mCount = mEdtRename.length();
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
		});
    }

    private void setContext() {
        getSupportActionBar().setTitle(R.string.title_rename);
        int lastIndex = mCurrentName.lastIndexOf(".");

        if (mIsFolder)
            mEdtRename.selectAll();
        else {
            // Requiring index 1 or more means "photo.jpg" selects only "photo" (0 to 5). A name
            // with no dot (-1) or a leading-dot name such as ".profile" (0) selects everything
            // instead.
            if (lastIndex >= 1) {
                mEdtRename.setSelection(0, mCurrentName.lastIndexOf("."));
            } else {
                mEdtRename.selectAll();
            }
        }
        mEdtRename.setFocusable(true);
        mEdtRename.setFocusableInTouchMode(true);
        mEdtRename.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Keeps the soft keyboard open as soon as the screen appears, so the preselected text can
        // be typed over at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    @Override
    public void onBackPressed() {
        // Only EZSYNC callers get an explicit RESULT_CANCELED here; other callers receive whatever
        // result is already set.
        if ( mCloudType.equals(EnumAct.EZSYNC) )
            setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void doRename(String targetName) {
        switch (mCloudType) {
            case EZSYNC:
                Intent intent = new Intent();
                intent.putExtra("newName", targetName);
                // For EZSYNC no request is sent; the caller receives newName and performs the
                // rename itself.
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case CloudFromVelveza:
                String host = HelperLogin.getHost(mMember);
                // The target name is passed separately from the request parameters so that
                // doInBackground can check it for duplicates first.
                Rename renameTask = new Rename(this, host, ParamAiDataFiles.getRename(mMember, mFolderPath, mCurrentName, targetName), targetName);
                // Using the thread pool keeps this request from queuing behind other AsyncTasks on
                // the default serial executor.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    renameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    renameTask.execute();
                break;
            default:
                break;
        }

    }


    private void afterRename(RetAiDataError result) {
        if (result.isSuccess()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("actions_result", true);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The result code is ActionsRename's value rather than RESULT_OK, so the caller must
            // match on that code to see success.
            setResult(EnumAct.ActionsRename.getValue(), intent);
            finish();
        } else {
            HelperDialog.toast(this, result.getErrMsg());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.action_menu_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_done:
                String newName = mEdtRename.getText().toString();
                // Only a completely empty name is rejected; a name made only of spaces passes
                // through to doRename.
                if (newName.equals(""))
                    HelperDialog.getSimpleDialog(this, "", getString(R.string.msg_input_empty)).show();
                else
                    doRename(newName);
                break;
        }

        // Even handled items fall through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    private class Rename extends AiDataRename {
        private String mTargetName;

        public Rename(Context context, String host, String params, String target) {
            super(context, host, params);
            this.mTargetName = target;
        }

        @Override
        protected RetAiDataError doInBackground(Void... params) {
            AiDataApp app = (AiDataApp) getApplication();
            FileData newName = new FileData();
            newName.setName(mTargetName);
            // Only rename when no file with the target name already exists in the current list
            RetAiDataError error = HelperFile.checkSameName(getApplicationContext(), newName, app.getCurrentFileList(), false);
            // A null result or a successful check means no clash was found, so the real rename
            // runs. Otherwise the duplicate-name error is returned without contacting the server.
            if ((error == null) || error.isSuccess())
                error = super.doInBackground(params);
            return error;
        }

        @Override
        protected void onPostExecute(RetAiDataError result) {
            super.onPostExecute(result);
            // A null result is ignored, leaving the activity open with no message.
            if (result != null)
                afterRename(result);
        }
    }


}
