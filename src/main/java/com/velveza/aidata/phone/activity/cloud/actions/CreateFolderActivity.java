/*
 * Lets the user name a new folder under folder_path and creates it on the member's server. The
 * name field strips forbidden characters and trims the text to 64 characters while the user types.
 * The done item rejects an empty name and dispatches on cloud type: Velveza uses the CreaterFolder
 * AsyncTask with a shared progress dialog, and EZSYNC uses a Retrofit call to CgiService. Either
 * path, on success, shows a toast, returns actions_result=true under the ActionsCreateFolder
 * result code and finishes; EZSYNC failures go through handleErrorCode.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.Utilities.UtilErrorHandler;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.cgis.CgiService;
import com.velveza.aidata.phone.ezsync.cgis.RetrofitFactory;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataCreateFolder;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataCreateFolder;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class CreateFolderActivity extends BaseActivity {

	private EditText mEdtNewFolder;
	private String mFolderPath;
	private Member mMember;
	private EnumMember.Type mCloudType;
	private ProgressDialog mCreateDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actions_add_folder);

		// A missing cloud_type falls back to the Velveza value.
		mCloudType = EnumMember.Type.getKey(getIntent().getIntExtra("cloud_type", EnumMember.Type.Velveza.getValue()));
		mFolderPath = getIntent().getStringExtra("folder_path");
		mMember = (Member) getIntent().getSerializableExtra("member");

		// Created once and reused: CreaterFolder shows it before the request and dismisses it
		// afterwards.
		mCreateDialog = new ProgressDialog(this);
		mCreateDialog.setMessage(getString(R.string.msg_waiting_create_folder));
		
		setView();
		setContext();
	}

	private void setView() {
		mEdtNewFolder = (EditText) findViewById(R.id.edt_new_folder);
		mEdtNewFolder.addTextChangedListener(new TextWatcher() {
			private int mCount = 0;
			private int mSelectionEnd = 0;

			private String stringFilter(String mString) {
				// Character class that strips / : * ? < > | " newline, tab, + = and backtick; for
				// example "a/b:c" becomes "abc".
				String regEx = "[/\\:*?<>|\"\n\t+=`]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(mString);

				return m.replaceAll("");
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This value is overwritten below with the filtered length, which is what
				// afterTextChanged compares against 64.
				mCount = before + count;

				String editable = mEdtNewFolder.getText().toString();
				String str = stringFilter(editable);

				if (!editable.equals(str)) {
					// setText re-enters this watcher; the second pass finds nothing to strip, so
					// the recursion stops there.
					mEdtNewFolder.setText(str);
				}
				// Moves the caret to the end after every change, including edits made mid-text.
				mEdtNewFolder.setSelection(mEdtNewFolder.length());
				mCount = mEdtNewFolder.length();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// For a 70-character name, the text from index 64 to the caret (the end) is
				// deleted, leaving the first 64 characters.
				if (mCount > 64) {
					mSelectionEnd = mEdtNewFolder.getSelectionEnd();
					s.delete(64, mSelectionEnd);
					mEdtNewFolder.setText(s.toString());
				}
			}
		});
	}

	private void setContext() {
		getSupportActionBar().setTitle(R.string.title_new_folder);

		mEdtNewFolder.setFocusable(true);
		mEdtNewFolder.setFocusableInTouchMode(true);
		mEdtNewFolder.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
		// Keeps the soft keyboard up whenever the window is focused, so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void createFolder(String newFolder) {
		String mHost;
		CreaterFolder createrFolderTask;

		// Cloud types other than Velveza and EZSYNC fall through and create nothing.
		switch (mCloudType) {
		case Velveza:
			mHost = HelperLogin.getHost(mMember);

			createrFolderTask = new CreaterFolder(this, mHost, ParamAiDataFiles.getCreateFolder(mMember, mFolderPath, newFolder));

			// Uses the thread pool executor, so the request does not wait behind other AsyncTasks
			// on the default serial executor.
			createrFolderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			break;
		case EZSYNC:
			createEzSyncFolder(mFolderPath, newFolder);
			break;
		default:
			break;
		}
	}

	private DialogInterface.OnClickListener lisBackCloudList = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			AiDataApp.removeAllCloudActivity();
			Intent intent = new Intent(CreateFolderActivity.this, CloudActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	private class CreaterFolder extends AiDataCreateFolder {

		public CreaterFolder(Context context, String host, String params) {
			super(context, host, params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (!mCreateDialog.isShowing())
				mCreateDialog.show();
		}

		@Override
		protected void onPostExecute(RetAiDataCreateFolder result) {
			super.onPostExecute(result);

			// The dialog is dismissed even for a null result, but in that case nothing else
			// happens and the screen stays open.
			if (mCreateDialog.isShowing())
				mCreateDialog.dismiss();

			if (result != null) {
				afterCreater(result);
			}
		}
	}

	private void afterCreater(RetAiDataCreateFolder result) {
		if (result.isSuccess()) {
			Toast.makeText(this, getString(R.string.msg_create_success), Toast.LENGTH_LONG).show();

			Bundle bundle = new Bundle();
			bundle.putBoolean("actions_result", true);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// Success uses the ActionsCreateFolder value as the result code rather than RESULT_OK,
			// which is how callers tell it apart from the error returns in handleErrorCode.
			setResult(EnumAct.ActionsCreateFolder.getValue(), intent);
			finish();
		} else {
			if (result != null) {
				Toast.makeText(this, result.getErrMsg(), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void createEzSyncFolder(String parent, String createName) {
		String mHost = HelperLogin.getHost(mMember);
		String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
		String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();
		CgiService cgiService;
		// The scheme follows the member's SSLOnly string: "true" in any case gives https, anything
		// else gives http.
		cgiService = RetrofitFactory.createRetrofit((mMember.getSSLOnly().equalsIgnoreCase("true") ? "https://" : "http://") + mHost, CgiService.class);
		// Sends the create_folder action with the client id and user taken from the UtilEzLogin
		// device info.
		Call<ResponseBody> call = cgiService.createEzSyncFolder("create_folder", clientId, user, parent, createName);

		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Transport failures are reported as -1, which handleErrorCode returns to the
				// caller.
				handleErrorCode(-1);
			}

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try {
					if (response.body() != null) {
						// A body with success false passes its error_code, defaulting to -1. An
						// error body is parsed the same way. When neither is present, nothing is
						// reported and the screen stays open.
						JSONObject jsonObject = new JSONObject(response.body().string());
						boolean bResult = jsonObject.optBoolean("success", false);
						if (bResult) {
							Toast.makeText(CreateFolderActivity.this, getString(R.string.msg_create_success), Toast.LENGTH_LONG).show();
							
							Bundle bundle = new Bundle();
							bundle.putBoolean("actions_result", true);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							setResult(EnumAct.ActionsCreateFolder.getValue(), intent);
							finish();
						} else {
							handleErrorCode(jsonObject.optInt("error_code", -1));
						}
					} else if (response.errorBody() != null) {
						JSONObject jsonObject = new JSONObject(response.errorBody().string());
						handleErrorCode(jsonObject.optInt("error_code", -1));
					}
				} catch (IOException e) {
					e.printStackTrace();
					handleErrorCode(-2);
				} catch (JSONException e) {
					e.printStackTrace();
					handleErrorCode(-2);
				} catch (NullPointerException e) {
					e.printStackTrace();
					handleErrorCode(-2);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(this);
		mi.inflate(R.menu.action_menu_done, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home behaves like back, with a slide-right transition added.
			onBackPressed();
			overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
			break;
		case R.id.action_done:
			String newFolder = mEdtNewFolder.getText().toString();
			// The filter has already run, so a name typed only from forbidden characters arrives
			// here empty and is rejected.
			if (newFolder.equals("")) {
				HelperDialog.getSimpleDialog(this, "", getString(R.string.msg_input_empty)).show();
			} else {
				createFolder(newFolder);
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// -1, -2 and 5000 are returned to the caller; other codes are handled here
	private void handleErrorCode(int errorCode) {
		// These codes use RESULT_OK with an errorCode extra, unlike the EnumAct code used on
		// success, so a caller has to read the extra to detect failure.
		switch (errorCode) {
		case -1:
		case 5000:
		case -2:
			Intent intent = new Intent();
			intent.putExtra("errorCode", errorCode);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			UtilErrorHandler.handleError(this, errorCode);
		}
		
	}
}
