/*
 * Lets the user choose options for a share link to cloud files, request the link from the server,
 * and hand the result to the share sheet, a mail client, SMS or the clipboard. onCreate reads the
 * intent extras in init and binds the views. It then sets up the option controls, which only the
 * Velveza and EZSYNC cloud types get. The menu action, or onCreate for other cloud types, slides
 * in the action footer through goCreateSharelink. Choosing a target stores mShareType and calls
 * getShareLink, which runs GetShareLink. Its onPostExecute fills mShareLinkList and mShareLink and
 * shows a dialog whose OK runs executeShareAction, which formats the text with
 * buildShareLinkString.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.CloudBaseActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzSharelink;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.RetAiDataErrorMsg;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataShareLink;
import com.velveza.aidata.phone.module.api.files.result.RetAiDataShareLinkData;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataShareLink;
import com.velveza.aidata.phone.utility.helper.HelperDialog;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperTimer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The lint check is suppressed because onCreateDialog builds a SimpleDateFormat without an
 * explicit locale.
 */
@SuppressLint("SimpleDateFormat")
public class CreateShareLink extends CloudBaseActivity {

	private static final String TAG = CreateShareLink.class.getName();

	public final static String FOLDER_PATH = "folder_path";

	/**
	 * The share targets are the consecutive values 0 to 3. They are kept in mShareType while the
	 * request runs and are switched on in executeShareAction.
	 */
	private static final int SHARE_TYPE_ALL = 0;
	private static final int SHARE_TYPE_MAIL = SHARE_TYPE_ALL + 1;
	private static final int SHARE_TYPE_SMS = SHARE_TYPE_MAIL + 1;
	private static final int SHARE_TYPE_CLIPBOARD = SHARE_TYPE_SMS + 1;

	private EditText edt_password;
	private ToggleButton switch_auth;
	private RadioButton rb_wan, rb_lan;
	private LinearLayout layout_action;
	private LinearLayout mask;
	private TextView txt_expiration;
	private Spinner spinner_days, spinner_hours;
	private RadioButton rb_date, rb_time, rb_zip, rb_links, rb_eternal;
	private LinearLayout layout_share_as;

	/**
	 * These are the files to share. Its size decides whether the share-as choice is shown and
	 * whether a single link is named after the file or after the folder plus ".zip".
	 */
	private ArrayList<FileData> list;

	/**
	 * This holds the first link of the last successful result, and it is the whole text returned
	 * by buildShareLinkString for cloud types other than Velveza and EZSYNC.
	 */
	private String mShareLink;
	private String mHyperShareLink;
	private String mFolderPath;
	/**
	 * This is shown only in the result dialog. It is the server's expiration date, or the FOREVER
	 * string when mType is 2.
	 */
	private String mExpirationDate;
	/**
	 * This is the expiration mode: 0 means days and hours from the spinners, 1 means the picked
	 * date and 2 means no expiry. It starts at 1 to match rb_date being checked in setView. It
	 * chooses the end-date format and is sent as a request parameter.
	 */
	private int mType = 1;
	private ArrayList<RetAiDataShareLinkData> mShareLinkList;
	private FileData mFile;
	/**
	 * This is the outer progress dialog, shown when the result dialog's OK is pressed and
	 * dismissed inside buildShareLinkString. GetShareLink has its own separate field with the same
	 * name.
	 */
	private ProgressDialog loading;
	/**
	 * The value is written by the share click handlers before the request and is read only after
	 * the result dialog is confirmed.
	 */
	private int mShareType;
	private String mHours;
	private String mDays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_share_link);

		// init must run before setView, because setView reads _cloudType and list. The spinner
		// adapters need the views bound by findView.
		init();
		findView();
		setView();
		setExpirationDaysAdapter();
		setExpirationHoursAdapter();

		// Other cloud types have no options to set, so the action footer opens at once.
		if (!_cloudType.equals(EnumMember.Type.Velveza) && !_cloudType.equals(EnumMember.Type.EZSYNC)) {
			goCreateSharelink();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If there is no current member, every cloud activity is closed, the inherited flag is set
		// and the launcher is started on top of a cleared stack.
		if (AiDataApp.getCurrentMember() == null) {
			AiDataApp.removeAllCloudActivity();
			isRemoveAllCloudActivity = true;
			Intent intent = new Intent(this, LauncherActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	private void init() {
		getSupportActionBar().setTitle(R.string.CREATE_SHARE_LINK);

		_member = (Member) getIntent().getSerializableExtra("member");
		// Without the extra, the cloud type defaults to Velveza.
		_cloudType = EnumMember.Type.getKey(getIntent().getIntExtra("cloud_type", EnumMember.Type.Velveza.getValue()));
		// getExtras() must not be null here. The folder path is passed to the request and gives
		// the base name of a multi-file zip.
		mFolderPath = getIntent().getExtras().getString(FOLDER_PATH);
		if (_cloudType.equals(EnumMember.Type.EZSYNC)) {
			list = new ArrayList<FileData>();
			// EZSYNC takes its files from the UtilEzSharelink singleton and copies the references
			// into a new list.
			list.addAll(UtilEzSharelink.getInstance().getShareList());
		} else {
			// The "list" extra wraps the file list as its first element
			list = (ArrayList<FileData>) getIntent().getExtras().getParcelableArrayList("list").get(0);
		}
		// mFile stays null when the list is empty. It names the link when a single file is shared
		// as a zip.
		if (list != null && list.size() > 0)
			mFile = list.get(0);
	}

	private void findView() {
		txt_expiration = (TextView) findViewById(R.id.txt_expiration);
		edt_password = (EditText) findViewById(R.id.edt_password);
		switch_auth = (ToggleButton) findViewById(R.id.switch_auth);
		rb_wan = (RadioButton) findViewById(R.id.rb_wan);
		rb_lan = (RadioButton) findViewById(R.id.rb_lan);
		layout_action = (LinearLayout) findViewById(R.id.layout_action);
		mask = (LinearLayout) findViewById(R.id.mask);
		spinner_days = (Spinner) findViewById(R.id.spinner_days);
		spinner_hours = (Spinner) findViewById(R.id.spinner_hours);
		rb_date = (RadioButton) findViewById(R.id.rb_date);
		rb_time = (RadioButton) findViewById(R.id.rb_time);
		rb_zip = (RadioButton) findViewById(R.id.rb_zip);
		rb_links = (RadioButton) findViewById(R.id.rb_links);
		rb_eternal = (RadioButton) findViewById(R.id.rb_eternal);
		layout_share_as = (LinearLayout) findViewById(R.id.layout_share_as);
	}

	private void setView() {
		// The spinners start disabled because the default mode is date (mType 1). They are enabled
		// only when rb_time is clicked.
		spinner_days.setEnabled(false);
		spinner_hours.setEnabled(false);

		// Only Velveza and EZSYNC get the password, WAN/LAN, expiration and share-as controls. For
		// other types the expiration text is greyed and gets no click listener.
		if (_cloudType.equals(EnumMember.Type.Velveza) || _cloudType.equals(EnumMember.Type.EZSYNC)) {
			switch_auth.setEnabled(true);
			switch_auth.setOnCheckedChangeListener(onCheckedChangedListener);
			rb_wan.setEnabled(true);
			rb_lan.setEnabled(true);
			rb_wan.setChecked(true);
			rb_wan.setOnClickListener(onRBCheckedchangedListener);
			rb_lan.setOnClickListener(onRBCheckedchangedListener);
			rb_date.setEnabled(true);
			rb_time.setEnabled(true);
			rb_eternal.setEnabled(true);
			rb_date.setChecked(true);
			rb_eternal.setOnClickListener(onRBCheckedchangedListener);
			rb_date.setOnClickListener(onRBCheckedchangedListener);
			rb_time.setOnClickListener(onRBCheckedchangedListener);
			txt_expiration.setTextColor(getResources().getColor(R.color.actionbar_background));
			txt_expiration.setOnClickListener(mExpirationDateClickListener);
			layout_share_as.setVisibility(LinearLayout.VISIBLE);
			rb_zip.setEnabled(true);
			rb_links.setEnabled(true);
			rb_zip.setChecked(true);
			rb_zip.setOnClickListener(onRBCheckedchangedListener);
			rb_links.setOnClickListener(onRBCheckedchangedListener);
		} else {
			txt_expiration.setTextColor(getResources().getColor(R.color.list_bg));
			layout_share_as.setVisibility(LinearLayout.GONE);
		}

		// onCreateDialog parses this text as MM-dd-yyyy to set the picker's minimum date, so both
		// must use the same format.
		txt_expiration.setText(HelperTimer.getShareLinkFormatDate());

		// With one file the share-as choice is hidden. rb_zip stays checked and the link is named
		// after the file, without ".zip".
		if (list.size() == 1) {
			layout_share_as.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * These click handlers take a View. Each one records the target and then starts a request, and
	 * the target is acted on only after the server replies and the user confirms.
	 */
	public void shareAll(View v) {
		mShareType = SHARE_TYPE_ALL;
		getShareLink();
	}

	public void shareMail(View v) {
		mShareType = SHARE_TYPE_MAIL;
		getShareLink();
	}

	public void shareSMS(View v) {
		mShareType = SHARE_TYPE_SMS;
		getShareLink();
	}

	public void shareClipboard(View v) {
		mShareType = SHARE_TYPE_CLIPBOARD;
		getShareLink();
	}

	/**
	 * The footer hides with an animation. For other cloud types the footer is the whole
	 * interaction, so closing it finishes the activity.
	 */
	public void shareCancel(View v) {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_disappear);
		layout_action.setAnimation(anim);
		layout_action.setVisibility(View.GONE);
		mask.setVisibility(View.GONE);
		if (!_cloudType.equals(EnumMember.Type.Velveza) && !_cloudType.equals(EnumMember.Type.EZSYNC)) {
			finish();
		}
	}

	private void executeShareAction() {
		// The footer is hidden before any chooser or dialog appears.
		shareCancel(null);
		switch (mShareType) {
		case SHARE_TYPE_ALL:
			Intent intent_all = new Intent(Intent.ACTION_SEND);
			intent_all.setType("text/*");
			intent_all.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_share_link));
			intent_all.putExtra(Intent.EXTRA_TEXT, buildShareLinkString(false));
			startActivity(Intent.createChooser(intent_all, getString(R.string.SHARE_TO)));
			break;
		case SHARE_TYPE_MAIL:
			Intent intent_mail = new Intent(Intent.ACTION_SEND);
			// The "text/html" type steers the chooser toward mail clients. The text is built with
			// isEmail true.
			intent_mail.setType("text/html");
			intent_mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_share_link));
			intent_mail.putExtra(Intent.EXTRA_TEXT, buildShareLinkString(true));
			startActivity(Intent.createChooser(intent_mail, getString(R.string.msg_choose_email_client)));
			break;
		case SHARE_TYPE_SMS:
			Intent intent_sms = new Intent(Intent.ACTION_VIEW);
			intent_sms.setData(Uri.parse("sms:"));
			intent_sms.putExtra("sms_body", buildShareLinkString(false));
			// Below API 26 the legacy SMS/MMS type is added. Intent.setType also clears the "sms:"
			// data set above, so on those versions the intent is matched by type and the sms_body
			// extra.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				intent_sms.setType("vnd.android-dir/mms-sms");
			}
			// resolveActivity is checked first so startActivity is never called without a handler.
			// When no app can handle SMS, a warning dialog is shown.
			if (intent_sms.resolveActivity(getPackageManager()) != null) {
				startActivity(intent_sms);
			} else {
				AlertDialog dialog = HelperDialog.getSimpleDialog(this,
						getString(R.string.warn),
						getString(R.string.No_Activity_found_to_handle_Intent)).create();
				dialog.show();
			}
			break;
		case SHARE_TYPE_CLIPBOARD:
			ClipboardManager mClipBoard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// The text "mShareLink" is only the clip's label. The clipboard gets the same plain
			// text as the share sheet.
			ClipData mClipData = ClipData.newPlainText("mShareLink", buildShareLinkString(false));
			mClipBoard.setPrimaryClip(mClipData);
			HelperDialog.getSimpleDialog(this,
					getString(R.string.CONFIRMATION),
					getString(R.string.COPIED_TO_CLIPBOARD)).show();
			break;
		default:
			break;
		}
	}

	private void buildShareLinkDialog() {
		String link = buildShareLinkString(false);
		// The expiration line is added only to the dialog message and is never part of the shared
		// text.
		link = link + "\n\n\n" + getString(R.string.EXPIRATION_DATE) + " : " + mExpirationDate;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.share_link)
				.setMessage(link)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// This assigns the activity's loading field, not GetShareLink's.
								// buildShareLinkString dismisses it while building the text for
								// the Velveza and EZSYNC types.
								loading = ProgressDialog.show(
										CreateShareLink.this, "",
										getString(R.string.LOADING));
								executeShareAction();
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private String buildShareLinkString(boolean isEmail) {
		String links = "";

		if (_cloudType.equals(EnumMember.Type.Velveza) || _cloudType.equals(EnumMember.Type.EZSYNC)) {
			// In zip mode only the first result entry is used. For example, one file "a.jpg" gives
			// "a.jpg\n<link>", and several files under folder path "/home/photos" give
			// "photos.zip\n<link>".
			if (rb_zip.isChecked()) {
				String parent = "";
				if (list.size() <= 1) {
					parent = mFile.getName();
				} else {
					parent = mFolderPath.substring(mFolderPath.lastIndexOf("/") + 1);
				}

				// For mail, newlines in the link become "<br />" and are parsed by Html.fromHtml.
				// Concatenation then takes the Spanned result's plain text, so the breaks come
				// back as line breaks and any other HTML in the link is interpreted.
				links = parent + (list.size() <= 1 ? "" : ".zip") + "\n" + (isEmail ? Html.fromHtml(mShareLinkList.get(0).getLink().replace("\n", "<br />")) : mShareLinkList.get(0).getLink());
			} else {
				// In links mode every entry is written as its path, a newline and its link, with a
				// blank line between entries. For example, two entries give "p1\nl1\n\np2\nl2".
				for (int i = 0; i < mShareLinkList.size(); i++) {
					if (i == 0) {
						links = mShareLinkList.get(i).getFilePath() + "\n" + (isEmail ? Html.fromHtml(mShareLinkList.get(i).getLink().replace("\n", "<br />")) : mShareLinkList.get(i).getLink());
					} else {
						links = links + "\n\n" + mShareLinkList.get(i).getFilePath() + "\n" + (isEmail ? Html.fromHtml(mShareLinkList.get(i).getLink().replace("\n", "<br />")) : mShareLinkList.get(i).getLink());
					}
				}
			}

			// This closes the progress dialog opened by the result dialog's OK button.
			if (loading != null && loading.isShowing())
				loading.dismiss();
		} else {
			links = mShareLink;
		}

		return links;
	}

	private void getShareLink() {
		switch (_cloudType) {
		case Velveza:
		case EZSYNC:
			String mEndDate = "";
			switch (mType) {
			case 0:
				// Relative mode joins the spinner texts. With the default selections (days index
				// 1, hours index 0) this gives "1-00".
				mEndDate = spinner_days.getSelectedItem().toString() + "-" + spinner_hours.getSelectedItem().toString();
				break;
			case 1:
				// Date mode adds "-23-59" to the MM-dd-yyyy text, so the link runs to the last
				// minute of the chosen day.
				mEndDate = txt_expiration.getText().toString() + "-23-59";
				break;
			case 2:
				// Eternal mode sends an empty end date.
				mEndDate = "";
				break;
			default:
				break;
			}
			String host = HelperLogin.getHost(_member);
			GetShareLink shareLink = null;
			// The password is sent only when switch_auth is on, and is empty otherwise. The
			// network flag is 0 for LAN and 1 for WAN. The packaging flag is 1 for zip and 0 for
			// separate links.
			shareLink = new GetShareLink(
					this,
					host,
					mFolderPath,
					ParamAiDataFiles.getShareLinkParam(
							_member,
							HelperTimer.getShareLinkFormat(),
							list,
							mType,
							mEndDate,
							switch_auth.isChecked() ? edt_password.getText()
									.toString() : "",
							rb_lan.isChecked() ? 0 : 1,
							rb_zip.isChecked() ? 1 : 0));

			// The reply is handled in GetShareLink.onPostExecute. Other cloud types take the
			// default branch and start no request here.
			shareLink.execute();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		// The inflated menu holds action_share_link, which opens the action footer.
		menuInflater.inflate(R.menu.action_menu_share_link, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_share_link:
			goCreateSharelink();
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void goCreateSharelink() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.footer_appear);
		layout_action.setAnimation(anim);
		layout_action.setVisibility(LinearLayout.VISIBLE);
		mask.setVisibility(LinearLayout.VISIBLE);
		// The SMS row is shown only on devices that report the telephony feature.
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			((LinearLayout) findViewById(R.id.layout_action_sms)).setVisibility(LinearLayout.VISIBLE);
		} else {
			((LinearLayout) findViewById(R.id.layout_action_sms)).setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open footer, and otherwise finishes the activity. Back is
			// consumed here; other keys go on to the superclass.
			if (mask.getVisibility() == View.VISIBLE) {
				shareCancel(null);
				if (!_cloudType.equals(EnumMember.Type.Velveza) && !_cloudType.equals(EnumMember.Type.EZSYNC)) {
					finish();
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This task requests links for the given host, folder path and encoded parameters. Its own
	 * loading field shadows the activity's field and covers only the network request.
	 */
	private class GetShareLink extends AiDataShareLink {

		ProgressDialog loading;

		public GetShareLink(Context context, String host, String fileName,
				String params) {
			super(context, host, fileName, params);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading = ProgressDialog.show(CreateShareLink.this, "",
					getString(R.string.msg_waiting_share));
		}

		@Override
		protected void onPostExecute(RetAiDataShareLink result) {
			super.onPostExecute(result);
			if (loading != null && loading.isShowing())
				loading.dismiss();

			if (result != null) {
				// Success needs a success flag and at least one entry. A failure shows a toast
				// built from the error code, and a null result shows nothing.
				if (result.isSuccess() && result.getDatas().size() > 0) {

					// Eternal links show the localized FOREVER text instead of the server's date.
					if (mType == 2) {
						mExpirationDate = getString(R.string.FOREVER);
					} else {
						mExpirationDate = result.getExpirationDate();
					}
					mShareLinkList = new ArrayList<RetAiDataShareLinkData>();

					// Each entry is copied by reference into a new list. The freshly constructed
					// RetAiDataShareLinkData is replaced at once by the list element.
					for (int i = 0; i < result.getDatas().size(); i++) {
						RetAiDataShareLinkData data = new RetAiDataShareLinkData();
						data = result.getDatas().get(i);
						mShareLinkList.add(data);
					}

					// The first entry's link is stored on its own because it is the whole output
					// for cloud types other than Velveza and EZSYNC.
					mShareLink = result.getDatas().get(0).getLink();

					buildShareLinkDialog();
				} else {
					HelperDialog.toast(CreateShareLink.this,
							RetAiDataErrorMsg.getErrorMsg(CreateShareLink.this,
									result.getErrCode()));
				}
			}
		}
	}

	/**
	 * The picker's month is zero-based, so 1 is added. Month and day are padded to two digits, so
	 * month 2 and day 5 give "03-05-<year>", which matches the MM-dd-yyyy format parsed in
	 * onCreateDialog.
	 */
	private DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int mYear, int mMonth, int mDay) {
			String mMonthString = "";
			if (mMonth + 1 < 10) {
				mMonthString = "0" + (mMonth + 1);
			} else {
				mMonthString = "" + (mMonth + 1);
			}
			String mDayString = "";
			if (mDay < 10) {
				mDayString = "0" + mDay;
			} else {
				mDayString = "" + mDay;
			}
			txt_expiration.setText(mMonthString + "-" + mDayString + "-"
					+ mYear);
		}
	};

	/**
	 * The auth toggle shows, enables and colours the password field, or hides and greys it.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			edt_password.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			edt_password.setEnabled(isChecked);
			edt_password.setTextColor(isChecked ? getResources().getColor(
					R.color.actionbar_background) : getResources().getColor(
					R.color.list_bg));
		}
	};

	/**
	 * Every click clears the other buttons of its group explicitly, so only one of WAN/LAN,
	 * date/time/eternal and zip/links stays checked. The expiration buttons also set mType and
	 * turn the matching input on or off.
	 */
	private View.OnClickListener onRBCheckedchangedListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_wan:
				if (rb_wan.isChecked()) {
					rb_lan.setChecked(false);
					rb_wan.setChecked(true);
				}
				break;
			case R.id.rb_lan:
				if (rb_lan.isChecked()) {
					rb_lan.setChecked(true);
					rb_wan.setChecked(false);
				}
				break;
			// Date mode enables the expiration text and disables both spinners.
			case R.id.rb_date:
				if (rb_date.isChecked()) {
					mType = 1;
					spinner_days.setEnabled(false);
					spinner_hours.setEnabled(false);

					txt_expiration.setEnabled(true);
					txt_expiration.setTextColor(getResources().getColor(
							R.color.actionbar_background));
					rb_date.setChecked(true);
					rb_time.setChecked(false);
					rb_eternal.setChecked(false);
				}
				break;
			// Relative mode enables the spinners and greys out the date text.
			case R.id.rb_time:
				if (rb_time.isChecked()) {
					mType = 0;
					spinner_days.setEnabled(true);
					spinner_hours.setEnabled(true);

					txt_expiration.setEnabled(false);
					txt_expiration.setTextColor(getResources().getColor(
							R.color.list_bg));
					rb_date.setChecked(false);
					rb_time.setChecked(true);
					rb_eternal.setChecked(false);
				}
				break;
			// Eternal mode disables every expiration input, so getShareLink sends an empty end
			// date.
			case R.id.rb_eternal:
				if (rb_eternal.isChecked()) {
					mType = 2;
					spinner_days.setEnabled(false);
					spinner_hours.setEnabled(false);

					txt_expiration.setEnabled(false);
					txt_expiration.setTextColor(getResources().getColor(
							R.color.list_bg));
					rb_date.setChecked(false);
					rb_time.setChecked(false);
					rb_eternal.setChecked(true);
				}
				break;
			case R.id.rb_zip:
				if (rb_zip.isChecked()) {
					rb_links.setChecked(false);
					rb_zip.setChecked(true);
				}
				break;
			case R.id.rb_links:
				if (rb_links.isChecked()) {
					rb_links.setChecked(true);
					rb_zip.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};

	private void setExpirationDaysAdapter() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.spinner_textview_share_link);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown_share_link);

		// The day choices are "0" to "31", and the default is index 1, which is "1".
		for (int i = 0; i < 32; i++) {
			adapter.add(String.valueOf(i));
		}
		spinner_days.setAdapter(adapter);
		spinner_days.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mDays = spinner_days.getSelectedItem().toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Calling setSelection triggers the listener, which sets mDays to the default text.
		spinner_days.setSelection(1);
	}

	private void setExpirationHoursAdapter() {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.spinner_textview_share_link);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown_share_link);
		// The hour choices are "00" to "23", zero-padded, and the default is index 0, which is
		// "00".
		for (int i = 0; i < 24; i++) {
			String value = "";
			if (i < 10) {
				value = "0" + i;
			} else {
				value = "" + i;
			}
			adapter.add(value);
		}
		spinner_hours.setAdapter(adapter);
		spinner_hours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mHours = spinner_hours.getSelectedItem().toString();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_hours.setSelection(0);
	}

	/**
	 * The same ID is passed to showDialog by the expiration click listener and matched in
	 * onCreateDialog.
	 */
	private static final int ID_DATEPICKER = 0;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;

		DatePickerDialog mDatePickerDialog = null;

		switch (id) {
		case ID_DATEPICKER:
			mDatePickerDialog = new DatePickerDialog(this,
					myDateSetListener, Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH), Calendar
							.getInstance().get(Calendar.DAY_OF_MONTH));
			SimpleDateFormat sharelinkFormat = new SimpleDateFormat(
					"MM-dd-yyyy");
			Date date;
			try {
				// If the text does not parse as MM-dd-yyyy, the stack trace is printed and the
				// picker gets no minimum date.
				date = sharelinkFormat.parse(txt_expiration.getText().toString());
				mDatePickerDialog.getDatePicker().setMinDate(
						(date.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mDialog = mDatePickerDialog;
			break;
		default:
			break;
		}

		return mDialog;
	}

	/**
	 * This listener is attached only for Velveza and EZSYNC. It opens the date picker, whose
	 * choice replaces txt_expiration's text.
	 */
	private View.OnClickListener mExpirationDateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showDialog(ID_DATEPICKER);
		}
	};
}
