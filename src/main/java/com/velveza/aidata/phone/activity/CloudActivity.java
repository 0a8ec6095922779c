/*
 * Lists the saved NAS and cloud-service accounts and sends taps on them to opening, editing,
 * adding or removing an account. onCreate builds the list view and the add-account popup. Each
 * onResume rebuilds the list from _dbMember through setContext and setCloudList, and registers a
 * receiver that onPause unregisters. List rows report back through "server_list_filter" broadcasts
 * that carry an action and a position. That position indexes the same getCloudListItem list the
 * adapter shows. isEdit picks the menu items, and mIsLogout decides whether tapping a row opens
 * the account or offers to log it out.
 */
package com.velveza.aidata.phone.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.Manifest;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.activities.SupportActivity;
import com.velveza.aidata.phone.activity.login.LoginByCloudIdActivity;
import com.velveza.aidata.phone.activity.login.LoginByHostIpActivity;
import com.velveza.aidata.phone.activity.login.LoginByNasActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.CloudListItem;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.widget.adapter.CloudAdapter;
import com.velveza.cache.management.CacheManager;
import com.velveza.ui.info.InfoList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodePreferencesActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;

public class CloudActivity extends CloudBaseActivity {

	private static final String TAG = "CloudActivity";

	// Views
	private PopupWindow mPopupAddCloud;
	/**
	 * Provider rows in the add-account popup. setCloudList enables each one only while no account
	 * of that provider is stored.
	 */
	private RelativeLayout mViewLoginDropbox;
	private RelativeLayout mViewLoginGoogleDrive;
	private RelativeLayout mViewLoginBoxNet;
	/**
	 * Its adapter is a CloudAdapter, which the first setCloudList call creates. Later code casts
	 * getAdapter() to that type.
	 */
	private ListView mLsvCloudList;

	/**
	 * True while the list is in logout/edit mode. The edit and done items toggle it instead of
	 * setting it, so they depend on being used alternately. onResume resets it to false.
	 */
	private Boolean mIsLogout = false;
	/**
	 * Set when an add-account screen is launched and cleared on the next onResume.
	 */
	private Boolean mIsDoAiDataLogin = false;
	private BroadcastReceiver  receiver;

	/**
	 * Filled when a delete_server broadcast arrives and read later by that dialog's OK listener. A
	 * newer broadcast arriving before the dialog is confirmed replaces both values.
	 */
	private ArrayList<Member> accountList;
	private boolean deleteAllAccount = false;
	boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud);
		// Clears the app-wide login flag each time this screen is created.
		AiDataApp.isLogin = false;
		setMenuView(this, EnumAct.Cloud);
		// Must run before setContext is first called, because setCloudList uses the popup rows and
		// the list view that setView looks up.
		setView();

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setTitle(R.string.app_name);

		setPasscodeLocker();
	}

	/**
	 * check auto signin or not
	 */
	private void checkAutoSigin(){
		// The stored cloud type defaults to Velveza when no value has been saved.
		SharedPreferences auto_signin_pref = this.getSharedPreferences("AUTO_SIGNIN_PREF", Context.MODE_PRIVATE);
		String cloud = auto_signin_pref.getString("cloud", EnumMember.Type.Velveza.name());
		String hostId = auto_signin_pref.getString("hostId", "");
		String account = auto_signin_pref.getString("account", "");

		ArrayList<CloudListItem> list = getCloudListItem();
		for (int i = 0; i < list.size(); i++){
			// An item starts a login only if all of these hold: the saved type is Velveza, host id
			// and account match ignoring case, and the item's auto-signin flag is the string
			// "true". The sign-in is skipped while the passcode lock is on and has not been
			// verified yet.
			if (cloud.equalsIgnoreCase(EnumMember.Type.Velveza.name())
					&& list.get(i).getHostId().equalsIgnoreCase(hostId)
					&& list.get(i).getAutoSignin().equalsIgnoreCase("true")
					&& list.get(i).getAccount().equalsIgnoreCase(account)){
				//check passcode lock or not
				if (!AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() || PasscodeUnlockActivity.verified) {
					// do sign in for each velveza server
					mLogin = new HelperLogin(this);
					// Each match replaces mLogin and logs into the stored Member found by host id
					// and account.
					mLogin.init_loginExistedServer(_dbMember.getMember(list.get(i).getHostId(),list.get(i).getAccount()));
				}
			}
		}
	}

	/**
	 * Kept so that the edit and done items and onResume can call onCreateOptionsMenu again and
	 * change which items are visible.
	 */
	Menu menu;

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Clearing first matters because this method is called again on the same menu. Without it,
		// inflate would add duplicate items.
		menu.clear();
		new MenuInflater(this).inflate(R.menu.sign_in_menu, menu);

		MenuItem edit = menu.findItem(R.id.menu_edit);
		MenuItem add = menu.findItem(R.id.menu_add);
		MenuItem done = menu.findItem(R.id.menu_done);
		MenuItem support = menu.findItem(R.id.menu_support);

		// Edit mode shows only Done, and normal mode shows Add, Edit and Support.
		if(isEdit) {
			done.setVisible(true);

			add.setVisible(false);
			edit.setVisible(false);
			support.setVisible(false);
		}else {
			done.setVisible(false);

			add.setVisible(true);
			edit.setVisible(true);
			support.setVisible(true);
		}

		this.menu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
		case R.id.menu_edit:
			isEdit = true;
			onCreateOptionsMenu(menu);
				
				// Flipping mIsLogout and calling notifyDataSetInvalidated makes the adapter redraw
				// every row in logout style. It also switches the item click listener to the
				// logout prompt.
				mIsLogout = !mIsLogout;
				CloudAdapter adapter = (CloudAdapter) mLsvCloudList.getAdapter();
				adapter.setLogout(mIsLogout);
				adapter.notifyDataSetInvalidated();

			break;

		case R.id.menu_add:
			// The freshly inflated layout only serves as the anchor for showAtLocation.
			// Gravity.CENTER with zero offsets centres the popup.
			final View contentView = LayoutInflater.from(this).inflate(R.layout.activity_cloud, null);
			mPopupAddCloud.showAtLocation(contentView, Gravity.CENTER, 0, 0);
			// Dims the screen behind the popup. The popup's dismiss listener sets the alpha back
			// to 1.0.
			setWindowBackgroundAlpha(0.5f);
			break;

		case R.id.menu_done:
			isEdit = false;
			onCreateOptionsMenu(menu);
			
				mIsLogout = !mIsLogout;
				CloudAdapter adapter_done = (CloudAdapter) mLsvCloudList.getAdapter();
				adapter_done.setLogout(mIsLogout);
				adapter_done.notifyDataSetInvalidated();
			break;
			
		case R.id.menu_passcode:
			goPasscode(null);
			break;
			
		case R.id.menu_info:
			goInfo(null);
			break;

		case R.id.menu_support:
			Intent intent = new Intent(this, SupportActivity.class);
			startActivity(intent);
			break;

		}

		// Every item, including the ones handled above, is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The View parameter lets this method act as an XML onClick handler. The menu passes null.
	 */
	public void goPasscode(View v){
		Intent intent = new Intent();
		intent.setClass(this, PasscodePreferencesActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_shift_left_hide,
				R.anim.activity_shift_left);
	}
	
	public void goInfo(View v){
		Intent intent = new Intent();
		intent.setClass(this, InfoList.class);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	private void showInfoDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.app_name);
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.aboutus, null);
		dialog.setView(convertView);
		TextView textVersion = (TextView) convertView.findViewById(R.id.textVersion);
		TextView copy_right = (TextView) convertView.findViewById(R.id.copy_right);		
		
		String appVersion = null;
		int appCode = 0;
		PackageManager manager = getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			appVersion = info.versionName;
			appCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure appVersion stays null and appCode stays 0.
			e.printStackTrace();
		}
		
		String PATTERN = getResources().getString(R.string.VERSION);	
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.TAIWAN);
		String appCodeVersion = String.valueOf(appCode);
		appVersion = appVersion+"  ("+appCodeVersion.substring(4)+")";
		textVersion.setText(appVersion);
		
		String copyRight = "© "+appCode/100000+" VELVEZA Inc.";
		copy_right.setText(copyRight);
		
		dialog.setNegativeButton(R.string.OK, null);
		dialog.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (mIsLogout) {
			mIsLogout = false;

		}
		try{
			// Trims the app cache on every start. Any failure is only logged.
			CacheManager.trimCache(getApplicationContext(), true);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the navigation path, so opening any account starts again from its root.
		AiDataApp.mNaviPathList.clear();
		isEdit = false;
		mIsLogout = false;
		// menu stays null until the system first calls onCreateOptionsMenu, so the first resume
		// skips this redraw.
		if(menu != null) {
			onCreateOptionsMenu(menu);
		}

		((AiDataApp) this.getApplicationContext()).useSSLConnection = false;

		if (mIsDoAiDataLogin) {
			this.mIsDoAiDataLogin = false;
		}

		setContext();
		
		// A one-shot flag: it is cleared before it is used. When the intent asks to switch
		// servers, the account at "position" is opened in a list rebuilt from _dbMember.
		if (AiDataApp.switchServer) {
			AiDataApp.switchServer = false;

			if (getIntent().getExtras() != null
					&& getIntent().getExtras().getBoolean("switch_server")) {
				int position = getIntent().getExtras().getInt("position");
				goCloud(CloudListItem.adapter(_dbMember.getMembers()), position);

				getIntent().replaceExtras((Bundle) null);
			}
		}

		// Registers a new receiver on every resume. onPause unregisters it, so only one is active
		// at a time.
		broadcastReceiver();

		//check auto signin or not
		if (getIntent() != null
				&& getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean("from_launcher")
				){
			checkAutoSigin();
			if (!AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() || PasscodeUnlockActivity.verified)
				getIntent().removeExtra("from_launcher");
		}
	}

	/**
	 *  server list fragment broadcast receiver
	 */
	private void broadcastReceiver(){
		// The action and position extras select the branch below. position defaults to 0 and
		// indexes getCloudListItem().
		IntentFilter filter = new IntentFilter("server_list_filter");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getStringExtra("action");
				final int position = intent.getIntExtra("position", 0);

				// For an Velveza item, collects every stored account on the same host. With more
				// than one, the dialog warns that all will be removed, and OK deletes them all.
				// Otherwise only the tapped item is removed, through actLogout.
				if (action.equalsIgnoreCase("delete_server")){
					accountList = new ArrayList<Member>();
					deleteAllAccount = false;
					String msg = getString(R.string.msg_logout_notice);
					if (getCloudListItem().get(position).getCloudType().equals(EnumMember.Type.Velveza)){
						accountList
								=
								_dbMember.getMemberAccounts(_dbMember.getMember(getCloudListItem().get(position).getId()).getHostId());

						if (accountList.size() > 1) {
							msg = getString(R.string.REMOVE_ALL_ACCOUNT_HINT);
							deleteAllAccount = true;
						}
					}

					HelperDialog dialog = new HelperDialog(CloudActivity.this, "",
							msg);
					dialog.setPositive(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {

									if (deleteAllAccount) {
										for (int i = 0; i < accountList.size(); i++) {
											_dbMember.remove(accountList.get(i).getId());
										}
										// Rebuilds the list after the bulk removal. actLogout does
										// this itself.
										setContext();
									} else {
										actLogout(getCloudListItem().get(position));
									}
									dialog.dismiss();
								}
							})
							.setNegative(getString(R.string.cancel), HelperDialog.doNothing());
					dialog.getDialog().show();
				}

				// In logout mode the row opens editing, otherwise it opens the account. A new
				// HelperLogin is created first for either path.
				if (action.equalsIgnoreCase("server_action")) {
					mLogin = new HelperLogin(CloudActivity.this);
					if (mIsLogout)
						goEdit(getCloudListItem(), position);
					else
						goCloud(getCloudListItem(), position);
				}

				// Opens a login screen for another account on an existing server. The stored
				// member is copied with its account and password blanked. A host containing a dot
				// (but not the cloud-ID address 127.0.0.1) goes to the host-IP screen, and any other
				// host goes to the cloud-ID screen.
				if (action.equalsIgnoreCase("add_server")) {
					long id = intent.getLongExtra("id", 0);
					Member member = Member.find(_dbMember.getMembers(), id);
					if(member != null) {
						member.setAcct("");
						member.setPw("");
						Intent add_account_intent;
						if (member.getHost().contains(".") && !member.getHost().contains("127.0.0.1")) {
							add_account_intent = new Intent(CloudActivity.this, LoginByHostIpActivity.class);
						}
						else{
							add_account_intent = new Intent(CloudActivity.this, LoginByCloudIdActivity.class);

						}
						add_account_intent.putExtra("anywhere_door", EnumAct.CloudFromVelveza.getValue());
						add_account_intent.putExtra("member", member);
						
						// Marks this activity as removed and closes all cloud activities before
						// starting the login screen.
						CloudActivity.this.isRemoveAllCloudActivity = true;
						AiDataApp.removeAllCloudActivity();
						startActivity(add_account_intent);
					}
				}
			}

		};
		// API 33 and later requires an export flag. RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app; earlier versions take only senders holding this app's
		// signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}

	@Override
	public void onBackPressed() {
		// dismiss popup, if user is adding cloud
		if (mPopupAddCloud != null && mPopupAddCloud.isShowing()) mPopupAddCloud.dismiss();
		else super.onBackPressed();
	}

	@Override
	protected void onPause() {
		try{
			// unregisterReceiver throws if the receiver is not registered, so the exception is
			// caught and logged.
			unregisterReceiver(receiver);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onPause();
		
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void setView() {
		mLsvCloudList = (ListView) findViewById(R.id.lsv_cloud_list);

		LayoutInflater oLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View oView = oLayoutInflater.inflate(R.layout.view_cloud_service_provider, null);
		mPopupAddCloud = new PopupWindow(oView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the PopupWindow close on an outside touch or Back. Being
		// focusable lets it receive those key events.
		mPopupAddCloud.setBackgroundDrawable(new BitmapDrawable());
		mPopupAddCloud.setFocusable(true);
		mPopupAddCloud.setOnDismissListener(new PopupWindow.OnDismissListener() {	 
			@Override
			public void onDismiss() {setWindowBackgroundAlpha(1.0f);}
		});

		mViewLoginDropbox = (RelativeLayout) oView.findViewById(R.id.rlvbtn_login_by_dropbox);
		mViewLoginBoxNet = (RelativeLayout) oView.findViewById(R.id.rlvbtn_login_by_boxnet);
		mViewLoginGoogleDrive = (RelativeLayout) oView.findViewById(R.id.rlvbtn_login_by_google_drive);

		// When no Play Store app handles market links, the Google Drive row and its separator are
		// hidden.
		if(!checkGCMEnable()) {
			View seperator = oView.findViewById(R.id.seperator);
			seperator.setVisibility(View.GONE);
			mViewLoginGoogleDrive.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks whether the Google Play store can handle market links
	 */	
	private boolean checkGCMEnable(){
		boolean enable = false;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// This only checks which installed apps resolve a market: VIEW intent. The result is true
		// as soon as one resolves to com.android.vending.
		intent.setData(Uri.parse("market://search?q=foo"));
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		Log.d(TAG, "list size:"+ list.size());
		for (int i = 0; i < list.size(); i++) {
			ResolveInfo infoItem = list.get(i);
			String pkgname = infoItem.activityInfo.packageName;
			if(pkgname.equalsIgnoreCase("com.android.vending")){
				enable = true;
				break;
			}
			Log.d(TAG, "packageName: "+pkgname);
		}

		return enable;
	}

	private void setContext() {
		// On the first call the adapter is still null, so only setCloudList runs. members is read
		// after resetMember.
		CloudAdapter adapter = (CloudAdapter) mLsvCloudList.getAdapter();
		resetMember();

		if (members.size() <= 0 && adapter != null) {
			adapter.setLogout(mIsLogout);
			adapter.notifyDataSetInvalidated();
		}

		setCloudList(mIsLogout, CloudListItem.adapter(members));

	}

	private void setCloudList(Boolean isLogout, final ArrayList<CloudListItem> clouds) {
		setCloudListItem(clouds);

		// Each provider can be added only once: its row is disabled while an account of that kind
		// exists.
		mViewLoginDropbox.setEnabled(! _dbMember.isDropbox());
		mViewLoginBoxNet.setEnabled(! _dbMember.isBoxnet());
		mViewLoginGoogleDrive.setEnabled(! _dbMember.isGoogleDrive());
		mViewLoginBoxNet.setEnabled(! _dbMember.isBoxnet());
		
		CloudAdapter adapter = (CloudAdapter) mLsvCloudList.getAdapter();

		// The first call creates the adapter. Later calls reuse it and give it the new list and
		// mode.
		if (adapter == null) adapter = new CloudAdapter(this, clouds, R.layout.list_item_cloud);
		else {
			adapter.setClouds(clouds);
			adapter.setLogout(isLogout);
		}

		mLsvCloudList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		// The listener is set again on every call so that it captures the current clouds list.
		// position indexes that list.
		mLsvCloudList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View mView, final int position,	long id) {
				if (mIsLogout) {
					HelperDialog dialog = new HelperDialog(CloudActivity.this, "", getString(R.string.msg_logout_notice));
					dialog.setPositive(getString(R.string.logout), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							actLogout(clouds.get(position));
							dialog.dismiss();
						}
					}).setNegative(getString(R.string.cancel),	HelperDialog.doNothing());

					dialog.getDialog().show();
				} else
					goCloud(clouds, position);
			}
		});
	}

	private void actLogout(CloudListItem item) {
		// Deletes the stored member by its id and then rebuilds the whole list.
		long id = item.getId();
		members = _dbMember.getMembers();
		_dbMember.remove(id);
		setContext();
	}

	/**
	 * Click handler for the popup rows. Each branch marks that an add-account login was started.
	 * Auto-discovery starts LoginByNasActivity, which browses the ADM DNS-SD service type and opens
	 * the host/IP login screen for the chosen device.
	 */
	public void onClickAddCloud(View view) {
		switch (view.getId()) {
		case R.id.rlvbtn_login_by_cloud_id:
			mIsDoAiDataLogin = true;
			Intent intent = new Intent(this, LoginByCloudIdActivity.class);
			intent.putExtra("anywhere_door", EnumAct.CloudFromVelveza.getValue());
			startActivity(intent);
			break;
		case R.id.rlvbtn_login_by_hostip:
			mIsDoAiDataLogin = true;
			Intent hostIpIntent = new Intent(this, LoginByHostIpActivity.class);
			hostIpIntent.putExtra("anywhere_door", EnumAct.CloudFromHostIp.getValue());
			startActivity(hostIpIntent);
			break;
		case R.id.rlvbtn_login_by_auto_discovery:
			mIsDoAiDataLogin = true;
			Intent discoveryIntent = new Intent();
			discoveryIntent.setClass(this, LoginByNasActivity.class);
			discoveryIntent.putExtra("mScanType", "_VELVEZA_ADM._tcp.local.");
			discoveryIntent.putExtra("mTargetClass", LoginByHostIpActivity.class);
			startActivity(discoveryIntent);
			break;
		
		}

		// The popup is closed after any click, including an id that matches no branch.
		if (mPopupAddCloud != null)
			mPopupAddCloud.dismiss();
	}

	public void setPasscodeLocker(){
		// The timeout defaults to 2 when no value has been saved.
		int default_time = 2;
		SharedPreferences prefs = this.getSharedPreferences("passcode_timer", Context.MODE_PRIVATE);
		default_time = prefs.getInt("passtime", 2);

		AppLockManager.getInstance().getCurrentAppLock().setDefaultTimeout(default_time);
	}

	/**
	 * Sets the window alpha, used to darken the background
	 * @param alpha the window alpha
	 */
	private void setWindowBackgroundAlpha(float alpha) {
		// Changes the alpha of the whole activity window: 0.5 while the add popup is open, 1.0
		// after it closes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

}
