/*
 * Base activity for the cloud screens. It registers itself in the app-wide cloud activity list on
 * create, loads the saved server members, and unregisters on destroy. Picking a server goes to an
 * account chooser when the host has more than one account; otherwise it goes to a login screen or
 * to HelperLogin. The sign-out and exit dialogs rebuild the server list, find the matching entry,
 * stop transfers, restart CloudActivity in a fresh task and send a logout request in the
 * background. It also builds the navigation drawer and a custom action bar. setCloudListItem must
 * run before getCurrentServer, and setCustomActionBar before setNavigationText.
 */
package com.velveza.aidata.phone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.miretra.webtools.WebTools;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.access.AccessContainer;
import com.velveza.aidata.phone.activity.login.AccountChooser;
import com.velveza.aidata.phone.activity.login.LoginByCloudIdActivity;
import com.velveza.aidata.phone.activity.login.LoginByHostIpActivity;
import com.velveza.aidata.phone.activity.setting.SettingsActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.login.params.ParamAiDataLogin;
import com.velveza.aidata.phone.utility.adapter.module.CloudListItem;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperRevive;
import com.velveza.aidata.phone.utility.widget.adapter.ExpandableServerListAdapter;
import com.velveza.feedback.MailSenderActivity;
import com.velveza.feedback.NasProperties;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.User;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CloudBaseActivity extends BaseActivity {

	/**
	 * Of these request codes, goEdit uses REQUEST_ACCOUNT_DIALOG and the drawer's Activity entry
	 * uses REQUEST_ACCESS_TASK.
	 */
	public final static int REQUEST_GOOGLE_DRIVE_PICKER = 101;
	public final static int REQUEST_GOOGLE_DRIVE_AUTH = 102;
	public final static int REQUEST_ACCOUNT_DIALOG = 103;
	public final static int REQUEST_BOXNET_PICKER = 201;
	public final static int REQUEST_ACCESS_TASK = 62055;

	protected boolean isRemoveAllCloudActivity = false;

	protected int lastExpandPosition = -1;
	protected ArrayList<CloudListItem> server_item;
	/**
	 * Snapshot of the members read from the member database by resetMember. goEdit and goCloud
	 * look up the selected entry's id in this list, and the dialogs build the server list from it.
	 */
	protected ArrayList<Member> members;

	protected HelperLogin mLogin;

	protected LinearLayout navigationLayout;
	protected TextView parent;
	protected TextView current;

	/**
	 * Returns the list set by setCloudListItem; it is null until that method has run.
	 */
	protected ArrayList<CloudListItem> getCloudListItem() {
		return server_item;
	}

	/**
	 * Copies the given items into a new list, so later changes to the caller's list do not reach
	 * server_item.
	 */
	protected void setCloudListItem(ArrayList<CloudListItem> clouds) {
		server_item = new ArrayList<CloudListItem>();
		server_item.addAll(clouds);
	}

	/**
	 * Linear search that returns the first item whose host id and account both match the member,
	 * ignoring case. It returns null when nothing matches. server_item must already be set, which
	 * is why both dialogs call setCloudListItem first.
	 */
	protected CloudListItem getCurrentServer(Member member) {
		CloudListItem item = null;
		for (int i = 0; i < server_item.size(); i++) {
			if (server_item.get(i).getHostId()
					.equalsIgnoreCase(member.getHostId())
					&& server_item.get(i).getAccount()
							.equalsIgnoreCase(member.getAcct())) {
				item = server_item.get(i);
				break;
			}
		}
		return item;
	}

	protected ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets AiDataApp.removeAllCloudActivity close this activity later; onDestroy
		// removes it again.
		AiDataApp.addCloudActivity(this);

		// Loads members here so that subclasses can use them once onCreate returns.
		resetMember();
		mDialog = new ProgressDialog(this);
		mDialog.setMessage(this.getString(R.string.msg_waiting));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears the app-wide flag when the user comes back to this activity.
		if(AiDataApp.isGoCloudActivity) {
			AiDataApp.isGoCloudActivity = false;
		 
		}
	 
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, so the app-wide list never keeps a destroyed
		// activity.
		AiDataApp.getCloudActivity().remove(this);
		super.onDestroy();
	}

	protected void resetMember() {
		members = _dbMember.getMembers();
	}

	/**
	 * Edit path for a server entry. It records the selected member id in the application and then
	 * branches on cloud type. Only Velveza entries are handled; other types do nothing.
	 */
	protected void goEdit(ArrayList<CloudListItem> clouds, int position) {
		CloudListItem cloud = clouds.get(position);

		// 紀錄選中的成員 id/ mget/ members are updated
		AiDataApp app = ((AiDataApp) getApplication());
		app.setCurrentMemberId(cloud.getId());

		Member member = Member.find(members, cloud.getId());

		switch (cloud.getCloudType()) {
		case Velveza: {
			//多帳號
			if (_dbMember.getMemberAccounts(member.getHostId()).size() > 1) {
				Intent account_chooser_intent = new Intent(this,
						AccountChooser.class);
				
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_DESCRIPTION,
						member.getDescription());
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_HOST_ID,
						member.getHostId());
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_EDIT_MODE,
						true);

				account_chooser_intent.putExtra(
						AccountChooser.SERVER_NAME,
						member.getServerName());				
				
				startActivityForResult(account_chooser_intent,
						REQUEST_ACCOUNT_DIALOG);
			}
			//單一帳號
			else {
				Intent intent;
				if (member.getHost().contains(".")&&!member.getHost().contains("127.0.0.1")) {
					intent = new Intent(this, LoginByHostIpActivity.class);
				} else {
					intent = new Intent(this, LoginByCloudIdActivity.class);
				}

				intent.putExtra("anywhere_door",
						EnumAct.CloudFromVelveza.getValue());

				// put server info into intent
				intent.putExtra("member", member);

				 
				// Goes through the private goCloud(Intent), which closes every registered cloud
				// activity, this one included, before the login screen starts.
				goCloud(intent);
				 
			}

		} break;
		}

	}

	/**
	 * 點雲端
	 * 
	 * @param clouds
	 * @param position
	 */
	protected void goCloud(ArrayList<CloudListItem> clouds, int position) {
		// First, check the network state is available
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null || !ni.isAvailable()) {
			HelperDialog.getSimpleDialog(this, "", this.getString(R.string.msg_connect_error))
					.show();
			return;
		}

		CloudListItem cloud = clouds.get(position);

		// ------ Get the member/mget in operation ------
		// 紀錄選中的成員 id/ mget/ members are updated
		AiDataApp app = ((AiDataApp) getApplication());
		app.setCurrentMemberId(cloud.getId());
		Member member = Member.find(members, cloud.getId());
		// Besides the id stored in the application, the chosen member is also published through
		// the static currentMember for other screens.
		AiDataApp.currentMember = member;
		// ------ Get the member/mget in operation - END ------

		// ready to enter cloud
		if (cloud.getCloudType().equals(EnumMember.Type.Velveza))
		{
			// Puts the session id currently held by User into the member and starts a background
			// logout for that session, while the steps below continue on this thread.
			member.setSid(User.sid);
	        new sign_out(member).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		switch (cloud.getCloudType()) {
		case Velveza: {
			//多帳號
			if (_dbMember.getMemberAccounts(member.getHostId()).size() > 1) {
				Intent account_chooser_intent = new Intent(this,
						AccountChooser.class);
				
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_DESCRIPTION,
						member.getDescription());
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_HOST_ID,
						member.getHostId());
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_EDIT_MODE,
						false);
				
				account_chooser_intent.putExtra(
						AccountChooser.SERVER_NAME,
						member.getServerName());
				
				startActivity(account_chooser_intent);
			}
			//單一帳號
			else {
				// Connect to Velveza
				member.setPassport("");
				mLogin = new HelperLogin(this);
				// With a single account, login runs in place through HelperLogin instead of
				// opening a login screen.
				mLogin.init_loginExistedServer(member);
			}

		}
		default: {

		}break;
		}

	}

	/**
	 * Sets the flag first, then asks AiDataApp to close all registered cloud activities, and
	 * finally starts the target. This activity is registered too, so it is among those closed.
	 */
	private void goCloud(Intent intent) {
		isRemoveAllCloudActivity = true;
		AiDataApp.removeAllCloudActivity();
		startActivity(intent);
	}
	
	/**
	 * item must be non-null, because its cloud type is read at once. For Velveza it stops revive,
	 * download and upload work, restarts CloudActivity as the only activity in a new task,
	 * optionally logs the device out, and sends the server logout. For other types it restarts
	 * CloudActivity and finishes this activity.
	 */
	protected void server_logout(CloudListItem item, Member member) {
		boolean fromVelveza = false;
		if (item.getCloudType().equals(EnumMember.Type.Velveza)) {
			HelperRevive.getInstance().stopRevive();
			DownloadHelper.getInstance().stopDownload();
			UploadHelper.getInstance().stopUpload();
			fromVelveza = true;

			Intent intent = new Intent();
			intent.setClass(this, CloudActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("from_launcher", false);
			startActivity(intent);
			// The device logout runs only when the version parses to 320 or more and no shared
			// bundle is set. For example, "330" passes and "310" does not. The version must be a
			// decimal integer string, or parseInt throws NumberFormatException.
			if (Integer.parseInt(HelperLogin.getVersion())>=320&&AiDataApp.share_bundle== null) {
				SharedPreferences mLoginPref = getSharedPreferences(
						"logon_device_info", Context.MODE_PRIVATE);
				UtilEzLogin.getInstance().deviceLogout(member, mLoginPref);
			}
			new sign_out(member).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		// fromVelveza keeps the two branches exclusive, so CloudActivity is started only once per
		// call.
		if (!fromVelveza) {
			Intent intent = new Intent();
			intent.setClass(this, CloudActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("from_launcher", false);
			startActivity(intent);
			finish();
		}

	}

	protected void showErrorMessageDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.CONFIRMATION));
		builder.setMessage(msg);

		// The OK listener is empty, so the button only dismisses the dialog.
		builder.setPositiveButton(this.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*********************************************************************************/
	protected void showConfirmExitDialog(Context context, final Member member) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.CONFIRMATION));
		builder.setMessage(context.getString(R.string.LEAVE_APP));
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
		builder.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						AiDataApp.share_bundle = null;

						// Rebuilds server_item from the current members, so getCurrentServer can
						// find the entry for this member.
						setCloudListItem(CloudListItem.adapter(members));
						server_logout(getCurrentServer(member), member);

						Intent intent = new Intent(CloudBaseActivity.this,
								FinishActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sign-out confirmation. Unlike the exit dialog, it also clears the saved auto sign-in host
	 * and returns to CloudActivity without closing the app.
	 */
	protected void showConfirmSignOutDialog(Context context, final Member member) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.CONFIRMATION));
		builder.setMessage(context.getString(R.string.sign_out_confirm));
		builder.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("static-access")
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

						// Disable auto logged in
						SharedPreferences auto_signin_pref = getSharedPreferences("AUTO_SIGNIN_PREF", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = auto_signin_pref.edit();
						editor.putString("hostId", "");
						editor.apply();
						AiDataApp.share_bundle = null;

						setCloudListItem(CloudListItem.adapter(members));
						server_logout(getCurrentServer(member), member);

					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Background logout request. The result is always true and the response is only parsed, so
	 * callers learn nothing about success.
	 */
	protected class sign_out extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog dialog;
		Member member;
		WebTools mWeb = new WebTools(CloudBaseActivity.this);

		private sign_out(Member member) {
			this.member = member;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
				String jsonString = "";

					String mHost = HelperLogin.getHost(member);
					// The host is taken from HelperLogin.getHost for this member, and the logout
					// goes to the login.cgi endpoint with logout parameters built from the
					// member's session id.
					mWeb.setUrl(mHost, "/portal/apis/login.cgi");

					// A plain GET is used unless the member's SSL-only setting equals "true" (case
					// ignored), in which case the request goes over HTTPS.
					if (!member.getSSLOnly().equalsIgnoreCase("true")) {
						mWeb.actGet(ParamAiDataLogin.getAiCloudLogoutParam(member.getSid()));
					} else {
						mWeb.actHttps("",ParamAiDataLogin.getAiCloudLogoutParam(member.getSid()));
					}
				if (mWeb.getResponse() != null) {
					// Newlines are stripped before parsing. With no response the string stays
					// empty, JSON parsing throws, and the exception is logged and caught.
					jsonString = mWeb.getResponse().replace("\n", "");
				}
				try {
					new JSONObject(jsonString).getString("success");

				} catch (JSONException e) {
					e.printStackTrace();
				}

			return true;
		}
	}

	/**
	 * Rebuilds the drawer adapter from the member database, with three groups in a fixed order: 0
	 * Activity, 1 Settings, 2 Server list. When there are no members the drawer is left untouched.
	 */
	protected void setActionBar(Member member) {

		// Get SETTING in ActionBar
		ArrayList<String> groups = new ArrayList<String>();
		groups.add(this.getString(R.string.menu_activity));
		groups.add(this.getString(R.string.menu_settings));
		groups.add(this.getString(R.string.SERVER_LIST));
		ArrayList<Member> members = _dbMember.getMembers();
		if (members != null && members.size() > 0) {
			ExpandableServerListAdapter adapter = new ExpandableServerListAdapter(
					this, groups, members);
			mDrawerList.setAdapter(adapter);
			// Keeps the server list group open. Group clicks return true below, so tapping a group
			// never collapses it.
			mDrawerList.expandGroup(2);
			mDrawerList
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(
								ExpandableListView parent, View v,
								int groupPosition, long id) {
							switch (groupPosition) {
							case 0: {
								// Activity
								mDrawerLayout.closeDrawer(mDrawerList);
								Intent intent = new Intent(
										CloudBaseActivity.this,
										AccessContainer.class);
								// When no cloud type is set, the Activity screen falls back to the
								// Velveza type.
								if (_cloudType == null) {
									intent.putExtra("cloud_type",
											EnumMember.Type.Velveza.getValue());
								} else {
									intent.putExtra("cloud_type",
											_cloudType.getValue());
								}

								startActivityForResult(intent,
										REQUEST_ACCESS_TASK);
								overridePendingTransition(
										R.anim.activity_shift_right,
										R.anim.activity_shift_right_hide);
							}
								break;
							case 1: {
								// Settings
								mDrawerLayout.closeDrawer(mDrawerList);
								Intent intent = new Intent(
										CloudBaseActivity.this,
										SettingsActivity.class);
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_shift_right,
										R.anim.activity_shift_right_hide);
							}
								break;
							case 2: {
								// Server List
							}
								break;
							}
							return true;
						}
					});

			mDrawerList
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(
								ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {
							// Restarts CloudActivity in a cleared task with switch_server and the
							// tapped child's position, and sets the app-wide switchServer flag.
							AiDataApp.switchServer = true;
							Intent intent = new Intent();
							intent.setClass(CloudBaseActivity.this,
									CloudActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.putExtra("switch_server", true);
							intent.putExtra("position", childPosition);
							startActivity(intent);
							return true;
						}
					});
		}

	}

	@SuppressWarnings("static-access")
	private void sendFeedBackInetnt(boolean type) {
		Intent intent = new Intent(this, MailSenderActivity.class);
		intent.putExtra(MailSenderActivity.MESSAGE_TYPE, type);
		intent.putExtra(MailSenderActivity.APP_TYPE, this.getString(R.string.app_name));
		startActivity(intent);
	}

	/**
	 * Copies the static configuration values that HelperLogin holds, plus the NAS app version from
	 * LoginTool, into the static NasProperties fields.
	 */
	private void setNasProperties(Member member) {
		NasProperties.appVersion = LoginTool.mNasAppVersion;
		NasProperties.account = HelperLogin.config_account;
		NasProperties.isadministrators = HelperLogin.config_isadministrators;
		NasProperties.isAdminGroup = HelperLogin.config_isAdminGroup;
		NasProperties.osbit = HelperLogin.config_osbit;
		NasProperties.chassis = HelperLogin.config_chassis;
		NasProperties.haslcm = HelperLogin.config_haslcm;
		NasProperties.hasotbakup = HelperLogin.config_hasotbakup;
		NasProperties.model = HelperLogin.config_model;
		NasProperties.serial = HelperLogin.config_serial;
		NasProperties.hostid = HelperLogin.config_hostid;
		NasProperties.version = HelperLogin.config_version;
		NasProperties.platform = HelperLogin.config_platform;
		NasProperties.lanport = HelperLogin.config_lanport;
		NasProperties.sataport = HelperLogin.config_sataport;
		NasProperties.satabay = HelperLogin.config_satabay;
		NasProperties.isfromlocal = HelperLogin.config_isfromlocal;
		NasProperties.islocal = HelperLogin.config_islocal;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mDrawerToggle exists only after setDrawer has run, hence the null checks here and in
		// onConfigurationChanged.
		if (mDrawerToggle != null) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Replaces the action bar title with an inflated custom layout that fills the bar. It centres
	 * the navigation layout and keeps references to the parent and current path TextViews for
	 * setNavigationText.
	 */
	protected void setCustomActionBar() {
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(
				R.layout.action_bar, null);

		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		getSupportActionBar().setCustomView(actionBarLayout, layoutParams);
		actionBar.setCustomView(actionBarLayout);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		navigationLayout = (LinearLayout) actionBarLayout
				.findViewById(R.id.actionbar_navigation_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		navigationLayout.setLayoutParams(params);

		parent = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_path_parent);
		current = (TextView) actionBarLayout
				.findViewById(R.id.actionbar_path_current);
	}

	/**
	 * parent and current are null until setCustomActionBar has run. setDrawer calls it only when
	 * isIndexClass is false.
	 */
	protected void setNavigationText(String _parent, String _current) {
		parent.setText(_parent);
		current.setText(_current);
	}

	/**
	 * Colours the action bar, finds the drawer views, adds the shadow, sets up the custom bar on
	 * screens that are not the index, and attaches a toggle whose callbacks update the bar.
	 */
	public void setDrawer(final Member member, final boolean isIndexClass) {
		int actionBarColor = getResources().getColor(
				R.color.actionbar_background);
		actionBar.setBackgroundDrawable(new ColorDrawable(actionBarColor));

		/** Grab ExpandableListView from layout */
		mDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		/** Set the drawer shadow */
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		if (!isIndexClass) {
			setCustomActionBar();
		}

		/** Create a ActionBarDrawerToggle which connects Drawer with ActionBar */
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.OK, R.string.CANCEL) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				if (isIndexClass) {
					getSupportActionBar().setTitle(member.getServerName());
					if (member.getDescription().equalsIgnoreCase("")) {
						getSupportActionBar().setSubtitle(
								member.getDescription().equalsIgnoreCase("") ? member
										.getHost() : member.getDescription());
					} else if (member.getDescription().equalsIgnoreCase(
							"127.0.0.1")) {
						getSupportActionBar().setSubtitle(null);
					} else {
						getSupportActionBar().setSubtitle(
								member.getDescription().equalsIgnoreCase("") ? member
										.getHost() : member.getDescription());
					}
				}
				// creates call to onPrepareOptionsMenu()
				supportInvalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The drawer contents are rebuilt from the database every time it opens, so the
				// server list shows the latest saved members.
				setActionBar(_member);
				if (isIndexClass) {
					getSupportActionBar().setTitle(R.string.SERVER_LIST);
				}
				// creates call to onPrepareOptionsMenu()
				supportInvalidateOptionsMenu();
			}
		};

		/** Set the drawer toggle as the DrawerListener */
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerToggle.setDrawerIndicatorEnabled(true);
	}

}
