/*
 * Shows the top-level shared-folder list of the member passed in the launch intent, and starts the
 * member's device login when the server version is 320 or later and no share is in progress. Each
 * onResume clears mFolders, shows a progress dialog and calls getTree, which runs GetAiDataTree on
 * the thread pool; onPostExecute rebuilds mFolders and setFileList binds it to the pull-to-refresh
 * list. Pull-to-refresh and a "revive" broadcast reload the list the same way. A tap opens the EZ
 * Sync screen or FileListActivity, and search submits a keyword to FileListActivity. A non-null
 * AiDataApp.share_bundle switches back and sign-out to the share-finish flow.
 */
package com.velveza.aidata.phone.activity.cloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.Manifest;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.CloudBaseActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.EzSyncMainActivity;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataGetTreeData;
import com.velveza.aidata.phone.share.ShareFinish;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataGetTree;
import com.velveza.aidata.phone.utility.helper.FileAdapter;
import com.velveza.aidata.phone.utility.helper.HelperAclPrivilegeChecker;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.db.DBMember;
import com.velveza.aidata.phone.utility.widget.adapter.ActionsIndexAdapter;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FileIndexActivity extends CloudBaseActivity implements SearchView.OnQueryTextListener {

	/**
	 * Replaced in onResume by the app's current member and by a "revive" broadcast; getTree and
	 * every outgoing intent read it from here.
	 */
	private Member mMember;
	/**
	 * A new receiver is made in each onResume and unregistered in onPause, so it is only
	 * registered while the activity is resumed.
	 */
	private BroadcastReceiver receiver;

	/**
	 * layout
	 */
	private PullToRefreshListView mLsvFolders;
	/**
	 * Stays null when onCreate finishes early; onResume and pull-to-refresh test it before
	 * loading. onPostExecute may replace it with a new list, and setFileList then builds a fresh
	 * adapter over the current instance.
	 */
	private ArrayList<FileData> mFolders;
	private SearchView mSearchView;

	private MenuItem searchItem;
	/**
	 * Chooses the options menu (search only for the default type) and is forwarded as "cloud_type"
	 * to every screen opened from here.
	 */
	private EnumMember.Type mCloudType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_index);
		_dbMember = new DBMember(FileIndexActivity.this);

		AiDataApp.isLogin = true;

		// Both the intent and a current app member are required; otherwise the activity closes
		// before any view or list is set up, leaving mFolders null.
		if (getIntent() != null && AiDataApp.getCurrentMember() != null) {
			mFolders = new ArrayList<FileData>();

			// A missing "cloud_type" extra falls back to the value of the default Velveza type.
			mCloudType = EnumMember.Type.getKey(getIntent().getIntExtra("cloud_type", EnumMember.Type.Velveza.getValue()));
			mMember = (Member) getIntent().getSerializableExtra("member");
			setDrawer(mMember, true);
			serverName = mMember.getServerName();

			actionBar.setTitle(mMember.getServerName());
			if (mMember.getDescription().equalsIgnoreCase("")) {
				actionBar.setSubtitle(mMember.getHost());
			} else {
				if (mMember.getDescription().equalsIgnoreCase("127.0.0.1")) {
					actionBar.setSubtitle(null);
				} else {
					actionBar.setSubtitle(mMember.getDescription());
				}
			}

			setActionBar(mMember);
			setView();

			AiDataApp.currentSID = mMember.getSid();
		} else {
			finish();
			return;
		}

		// device login, server API version 320 and later
		if ((Integer.parseInt(HelperLogin.getVersion()) >= 320)
				&& (AiDataApp.share_bundle == null)) {
			// Device login uses the private "logon_device_info" preferences; on success
			// loginListener passes the client id and user to the transfer helpers.
			SharedPreferences mLoginPref = getSharedPreferences("logon_device_info", Context.MODE_PRIVATE);
			UtilEzLogin.getInstance().deviceLogin(mMember, mLoginPref, loginListener);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume; if no member is logged in any more, all cloud activities are
		// removed and the launcher is brought up with CLEAR_TOP.
		mMember = AiDataApp.getCurrentMember();
		if (mMember == null) {
			AiDataApp.removeAllCloudActivity();
			isRemoveAllCloudActivity = true;
			Intent intent = new Intent(FileIndexActivity.this, LauncherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			// While a share is in progress the Up button is hidden, so leaving goes through
			// onBackPressed or the logout item, which finish the share.
			if (AiDataApp.share_bundle != null) {
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setHomeButtonEnabled(false);
			} else {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setHomeButtonEnabled(true);
			}

			IntentFilter filter = new IntentFilter("server_list_filter");
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getStringExtra("action");
					// Only the "revive" action is handled: it adopts the member from the broadcast
					// and reloads without a progress dialog.
					if (action.equalsIgnoreCase("revive")) {
						mMember = (Member) intent.getSerializableExtra("member");
						mFolders.clear();
						getTree("share_folders");
					}
				}
			};
			// Registration is guarded by the app's own permission, so only senders holding it can
			// deliver the "server_list_filter" broadcast.
			registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);

			// Clearing before getTree makes the result land in onPostExecute's rebuild branch,
			// which can prepend the EZ Sync entry.
			if (mFolders != null) {
				mFolders.clear();
				showLoadingDialog();
				getTree("share_folders");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Any exception is caught, so an unregister without a matching register does not crash
			// onPause.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setView() {

		setMenuView(FileIndexActivity.this, EnumAct.Cloud);

		mLsvFolders = (PullToRefreshListView) findViewById(R.id.lsv_folders);
		mLsvFolders.getRefreshableView().setFastScrollEnabled(true);
		mLsvFolders.setOnScrollListener(scrollListener);
		// A pull reloads without the progress dialog; onPostExecute ends the refresh animation.
		mLsvFolders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (mFolders != null) {
					mFolders.clear();
					getTree("share_folders");
				}
			}
		});
	}

	private void showLoadingDialog() {
		mDialog = new ProgressDialog(FileIndexActivity.this);
		mDialog.setMessage(getString(R.string.msg_waiting));
		mDialog.show();
	}

	/**
	 * 
	 * @category AsyncTask
	 * 
	 */
	private class GetAiDataTree extends AiDataGetTree {

		public GetAiDataTree(Activity activity, String host, String params, String type) {
			super(activity, host, params, type);
		}

		/**
		 * A non-null result rebuilds or extends mFolders and rebinds the list; a null result is
		 * treated as a connection time-out.
		 */
		protected void onPostExecute(ArrayList<RetAiDataGetTreeData> result) {
			super.onPostExecute(result);
			// Called before the null check so the pull-to-refresh spinner stops on both success
			// and failure.
			mLsvFolders.onRefreshComplete();

			if (result != null) {
				// New entries are appended only when mFolders already holds items; after a clear,
				// the list is rebuilt from scratch.
				if (mFolders != null && mFolders.size() != 0) {
					mFolders.addAll(FileAdapter.setListByAiDataTree(result));
				} else {
					// With server version 320 or later and no share in progress, an EzSyncFile
					// named "EZ Sync" with uid "1" goes first, so it is always row 0 of the list;
					// otherwise the list is just the converted tree.
					if ((Integer.parseInt(HelperLogin.getVersion()) >= 320)
							&& (AiDataApp.share_bundle == null)
					) {
						ArrayList<FileData> list = new ArrayList<FileData>();
						EzSyncFile ezSyncFile = new EzSyncFile();
						ezSyncFile.setName("EZ Sync");
						ezSyncFile.setUid("1");
						list.add(ezSyncFile);
						list.addAll(FileAdapter.setListByAiDataTree(result));
						mFolders = list;
					} else
						mFolders = FileAdapter.setListByAiDataTree(result);
				}

				if (FileIndexActivity.this.mDialog != null && FileIndexActivity.this.mDialog.isShowing()) {
					FileIndexActivity.this.mDialog.dismiss();
				}
				setFileList();
			} else {
				if (FileIndexActivity.this.mDialog != null && FileIndexActivity.this.mDialog.isShowing()) {
					FileIndexActivity.this.mDialog.dismiss();
				}

				// No dialog is built once the activity is finishing or destroyed, because it can
				// no longer be shown.
				if (isFinishing() || isDestroyed()) {
				} else {
					AlertDialog.Builder dialog = HelperDialog.getSimpleDialog(FileIndexActivity.this, null,
							getString(R.string.msg_connect_time_out));
					// OK signs in again to the current server; Cancel removes all cloud activities
					// and returns to the cloud list.
					dialog.setPositiveButton(getString(R.string.ok), lisReSigninCurrentVelvezaCloud);
					dialog.setNegativeButton(getString(R.string.cancel), lisBackCloudList);

					dialog.show();
				}
			}
		}
	}

	/**
	 * The request is built from mMember at call time, so a member swapped in by the "revive"
	 * broadcast is used for the reload.
	 */
	private void getTree(String type) {
		String host = HelperLogin.getHost(mMember);

		GetAiDataTree doGetTreeTask = new GetAiDataTree(FileIndexActivity.this, host,
				ParamAiDataFiles.getAiCloudParam(mMember, type), type);

		// The thread-pool executor lets this load run alongside other AsyncTasks instead of
		// queueing behind them.
		doGetTreeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * @category set data to listview
	 */
	private void setFileList() {
		// A new adapter is made on every load, because onPostExecute may have replaced mFolders
		// with a new list.
		ActionsIndexAdapter adapter = new ActionsIndexAdapter(FileIndexActivity.this, mFolders, R.layout.list_item_files);

		mLsvFolders.getRefreshableView().setAdapter(adapter);
		mLsvFolders.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int location, long id) {
				// header length = 1, need to -1
				location = location - 1;

				// The EZ Sync entry opens its own screen, but only when no share is in progress;
				// during a share the tap does nothing.
				if (mFolders.get(location) instanceof EzSyncFile) {
					if (AiDataApp.share_bundle == null) {
						Intent intent = new Intent(FileIndexActivity.this, EzSyncMainActivity.class);
						intent.putExtra("cloud_type", mCloudType.getValue());
						intent.putExtra("folder_name", mFolders.get(location).getName());
						intent.putExtra("folder_path", mFolders.get(location).getId());
						intent.putExtra("parent_folder_name", " / ");
						intent.putExtra("member", mMember);
						intent.putExtra("item_type", mFolders.get(location).getItemType());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
					}
				} else {
					// The folder's ACL string is parsed as an int and must grant
					// execute-or-traverse before the folder can be opened; otherwise a warning
					// dialog appears.
					boolean mAclPass = HelperAclPrivilegeChecker.checkAclPrivilege(
							Integer.parseInt(mFolders.get(location).getAclPermission()),
							HelperAclPrivilegeChecker.ASACL_PERM_EXECUTE_OR_TRAVERSE);
					if (mAclPass) {
						// The opened folder id is stored app-wide before FileListActivity starts,
						// together with the parsed ACL value as "acl_privilege".
						AiDataApp.currentOnlineFolder = mFolders.get(location).getId();

						Intent intent = new Intent(FileIndexActivity.this, FileListActivity.class);
						intent.putExtra("cloud_type", mCloudType.getValue());
						intent.putExtra("folder_name", mFolders.get(location).getName());
						intent.putExtra("folder_path", mFolders.get(location).getId());
						intent.putExtra("parent_folder_name", " / ");
						intent.putExtra("member", mMember);
						intent.putExtra("acl_privilege", Integer.parseInt(mFolders.get(location).getAclPermission()));
						intent.putExtra("item_type", mFolders.get(location).getItemType());
						startActivity(intent);
						overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
					} else {
						AlertDialog dialog = HelperDialog.getSimpleDialog(FileIndexActivity.this,
								getString(R.string.warn), getString(R.string.msg_acl_deny_access_folder)).create();
						dialog.show();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		mDialog = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// During a share, back clears share_bundle and starts ShareFinish in a new, cleared task;
		// otherwise the user is asked to confirm leaving.
		if (AiDataApp.share_bundle != null) {
			AiDataApp.share_bundle = null;
			Intent intent = new Intent(FileIndexActivity.this, ShareFinish.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else
			showConfirmExitDialog(FileIndexActivity.this, mMember);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(FileIndexActivity.this);

		// Only the default cloud type gets the menu with search; for other types searchItem is
		// null and mSearchView stays unset.
		if (mCloudType == EnumMember.Type.Velveza)
			mi.inflate(R.menu.action_menu_logout_search, menu);
		else
			mi.inflate(R.menu.action_menu_logout, menu);

		// A null item means the inflated menu has no search entry, so no search listener or colour
		// is set.
		searchItem = menu.findItem(R.id.action_search);
		if (searchItem != null) {
			mSearchView = (SearchView) searchItem.getActionView();
			mSearchView.setOnQueryTextListener(this);
			setSearchTextColor(mSearchView, Color.WHITE);

			searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}

				public boolean onMenuItemActionCollapse(MenuItem item) {
					toggle_IME(false);
					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void setSearchTextColor(SearchView mSearchView, int mColor) {
		// Search text color
		int id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		// The search text field is looked up by the platform's resource name
		// "android:id/search_src_text", since SearchView has no setter for its text colour.
		TextView textView = (TextView) mSearchView.findViewById(id);
		textView.setTextColor(mColor);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at the item; a true return consumes the tap.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		switch (item.getItemId()) {

		case R.id.action_search:
			// Collapsing, then expanding, resets the search view to an empty, opened state on each
			// tap of the search item.
			mSearchView.onActionViewCollapsed();
			mSearchView.onActionViewExpanded();
			break;

		case R.id.action_logout:
			if (AiDataApp.share_bundle != null) {
				AiDataApp.share_bundle = null;
				Intent intent = new Intent(FileIndexActivity.this, ShareFinish.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			} else
				showConfirmSignOutDialog(FileIndexActivity.this, mMember);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void goSearch(String filterString) {
		// An empty keyword is ignored; any other keyword opens FileListActivity with an empty
		// folder name and path and the fixed privilege value below.
		if (!filterString.equalsIgnoreCase("")) {
			Intent intent = new Intent();
			intent.setClass(FileIndexActivity.this, FileListActivity.class);
			intent.putExtra("keyword", filterString);
			intent.putExtra("member", mMember);
			intent.putExtra("cloud_type", mCloudType.getValue());
			intent.putExtra("folder_name", "");
			intent.putExtra("folder_path", "");
			intent.putExtra("parent_folder_name", " / ");
			intent.putExtra("acl_privilege", 8191);
			startActivity(intent);
		}
	}

	@Override
	public boolean onQueryTextChange(String filter_string) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String filter_string) {
		// The view is collapsed before the search starts, which also runs the collapse listener in
		// onCreateOptionsMenu.
		searchItem.collapseActionView();
		goSearch(filter_string);
		return false;
	}

	/**
	 * Hides the soft keyboard.
	 */
	private void toggle_IME(boolean toggle) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			if (toggle)
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			else
				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Static, so its value is shared by every instance; onCreate sets it to the server name of the
	 * member from the launch intent.
	 */
	static public String serverName;

	/**
	 * OK on the time-out dialog: a new HelperLogin signs in again to the server of mMember.
	 */
	DialogInterface.OnClickListener lisReSigninCurrentVelvezaCloud = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			mLogin = new HelperLogin(FileIndexActivity.this);
			mLogin.init_loginExistedServer(mMember);
		}
	};
	
	/**
	 * Cancel on the time-out dialog: sets the flag, removes all cloud activities, then opens the
	 * cloud list with CLEAR_TOP and finishes this one.
	 */
	DialogInterface.OnClickListener lisBackCloudList = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			isRemoveAllCloudActivity = true;
			AiDataApp.removeAllCloudActivity();
			Intent intent = new Intent(FileIndexActivity.this, CloudActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	};

	private UtilEzLogin.OnLoginListener loginListener = new UtilEzLogin.OnLoginListener() {

		@Override
		public void onLogon() {
			// Both values come from the device info that the successful login left in UtilEzLogin.
			String clientId = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
			String user = UtilEzLogin.getInstance().mDeviceInfo.getUser();

			// update UploadHelper information
			UploadHelper.getInstance().setEzClientId(clientId);
			UploadHelper.getInstance().setEzUser(user);
			// Each helper gets the client id and user, then updateTaskStatus with "fail" and
			// "wait", and only then is started with the application context, so the transfer is
			// not tied to this activity.
			UploadHelper.getInstance().updateTaskStatus(FileIndexActivity.this, "fail", "wait");
			UploadHelper.getInstance().startUpload(FileIndexActivity.this.getApplicationContext());

			// update DownloadHelper information
			DownloadHelper.getInstance().setEzClientId(clientId);
			DownloadHelper.getInstance().setEzUser(user);
			DownloadHelper.getInstance().updateTaskStatus(FileIndexActivity.this, "fail", "wait");
			DownloadHelper.getInstance().startDownload(FileIndexActivity.this.getApplicationContext());
		}

		@Override
		public void onError(int errorCode) {
		}
	};
}
