/*
 * Collects archive settings for the checked files passed in the launching intent and hands the job
 * to the HelperCompressExtract singleton. onCreate must run init before setView, because setView
 * reads the filtered list and init also prepares the helper. The user picks format, level and mode
 * from spinners, a name of at most 64 characters and an optional password. The done item calls
 * goCompress, which validates the input and calls doCompress to start the job and close the screen
 * with RESULT_OK. A refresh_list broadcast also closes the screen with RESULT_OK, and the receiver
 * lives from onCreate to onDestroy.
 */
package com.velveza.aidata.phone.activity.cloud.actions;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.UtilReconnection;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperCompressExtract;
import com.velveza.aidata.phone.utility.helper.HelperDialog;

import java.util.ArrayList;

public class Compression extends AppCompatActivity{
	
	private static String TAG = Compression.class.getName();
	
	private Member _member;
	private String mFolderName;
	private String mFolderPath;
	
	private ArrayList<FileData> list;
	private Spinner spinner_format;
	private Spinner spinner_level;
	private Spinner spinner_mode;
	private EditText edittext_file_name;
	private EditText edittext_password;
	private EditText edittext_password_confirm;
	private LinearLayout layout_pw;
	private LinearLayout layout_pw_conf;
	private RelativeLayout layout_enable_pw;
	private ToggleButton switch_pw;
	
	private BroadcastReceiver mReceiver;
	
	private int mAclPrivilege;
	private String mFormat, mLevel, mMode;
	private MenuItem mMenuItemDone;
	/**
	 * Limits the typing warning to one per activity instance; goCompress warns regardless of this
	 * flag.
	 */
	private boolean mFileNameLengthLimitDialogShown = false;
	private HelperCompressExtract mHelperCompressExtract;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_compression);
		
		init();
		findView();
		setView();
		setSpinner();
		setReceiver();
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with onResume: the reconnection dialog that the resume-time check may raise is
		// cancelled whenever the screen leaves the foreground.
		UtilReconnection.getInstance(this).cancelDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-validates the connection for the current member on every return to the foreground,
		// not just on creation.
		UtilReconnection.getInstance(this).checkConnectionValid(this, AiDataApp.getCurrentMember());
	}
	
	private void init()
	{
		ArrayList<FileData> tmp_list = new ArrayList<FileData>();
		list = new ArrayList<FileData>();
		// The extra is a parcelable list whose first element is itself the full file list, so it
		// is unwrapped with get(0) and an unchecked cast; missing extras throw here.
		tmp_list = (ArrayList<FileData>) this.getIntent().getExtras().getParcelableArrayList("file_list").get(0);
		// Only checked entries go into list, but the helper below gets the unfiltered tmp_list;
		// for example, 5 files with 2 checked gives list size 2 while the helper receives all 5.
		for(int i = 0 ; i < tmp_list.size() ; i++)
		{
			if(tmp_list.get(i).isChecked())
				list.add(tmp_list.get(i));
		}
		
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		_member = (Member) this.getIntent().getSerializableExtra("member");
		mFolderName =  this.getIntent().getExtras().getString("folder_name");
		mFolderPath = this.getIntent().getExtras().getString("folder_path");
		// Bundle.getInt yields 0 when acl_privilege is absent, and doCompress forwards that value
		// to the helper.
		mAclPrivilege = this.getIntent().getExtras().getInt("acl_privilege");

		mHelperCompressExtract = HelperCompressExtract.getInstance(getApplicationContext());
		mHelperCompressExtract.initHelper(_member, tmp_list, mFolderPath, mFolderName);
	}
	
	private void findView()
	{
		edittext_file_name = (EditText) findViewById(R.id.edittext_file_name);
		spinner_format = (Spinner) findViewById(R.id.spinner_format);
		spinner_level = (Spinner) findViewById(R.id.spinner_level);
		spinner_mode = (Spinner) findViewById(R.id.spinner_mode);
		edittext_password = (EditText) findViewById(R.id.edittext_password);
		edittext_password_confirm = (EditText) findViewById(R.id.edittext_password_confirm);
		layout_pw = (LinearLayout) findViewById(R.id.layout_pw);
		layout_pw_conf = (LinearLayout) findViewById(R.id.layout_pw_conf);
		layout_enable_pw = (RelativeLayout) findViewById(R.id.layout_enable_pw);
		switch_pw = (ToggleButton) findViewById(R.id.switch_pw);
	}
	
	private void setView()
	{
		setTitle(R.string.COMPRESS_FILES);
		// With several items the archive defaults to the folder name. A single folder, or a file
		// without a dot, keeps its full name. Otherwise the text after the last dot is cut, so
		// "a.b.jpg" becomes "a.b". At least one checked entry is assumed, because list.get(0)
		// throws on an empty list.
		if(list.size() > 1)
		{
			edittext_file_name.setText(mFolderName);
		}
		else
		{
			if(list.get(0).getKind().equals(EnumFile.Kind.Folder) || !list.get(0).getName().contains("."))
			{
				edittext_file_name.setText(list.get(0).getName());
			}
			else
			{
				edittext_file_name.setText(list.get(0).getName().substring(0, list.get(0).getName().lastIndexOf(".")));
			}
		}
		
		// The watcher is attached only after the default name is set, so that setText does not
		// fire it; this matters because mMenuItemDone stays null until onCreateOptionsMenu runs.
		edittext_file_name.addTextChangedListener(new TextWatcher() {
			
			AlertDialog.Builder builder;
			AlertDialog dialog;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// An empty name disables the compress item until text is entered again.
				if(edittext_file_name.getText().toString().equalsIgnoreCase(""))
				{
					mMenuItemDone.setEnabled(false);
				}					
				else
				{
					mMenuItemDone.setEnabled(true);
				}
				
				String mNewFolder = edittext_file_name.getText().toString().replace("/", "");				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// A 65-character name triggers the non-cancelable warning once; later overruns
				// while typing stay silent because the flag is never reset.
				if(edittext_file_name.getText().toString().length() > 64 && mFileNameLengthLimitDialogShown == false)
				{
					builder = HelperDialog.getSimpleDialog(Compression.this, getString(R.string.warn), getString(R.string.MAX_COMPRESS_FILE_NAME_LENGTH, 64));
					dialog = builder.create();
					dialog.setCancelable(false);
					dialog.show();
					mFileNameLengthLimitDialogShown = true;
				}
			}
		});
		
		switch_pw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Turning the switch on reveals both password rows and swaps to a top-rounded
				// background so the toggle row joins the fields below it.
				if(isChecked)
				{
					layout_enable_pw.setBackground(getResources().getDrawable(R.drawable.rounded_corners_top_list_one));
					layout_pw.setVisibility(View.VISIBLE);
					layout_pw_conf.setVisibility(View.VISIBLE);
					layout_pw.requestFocus();
				}
				else
				{
					layout_enable_pw.setBackground(getResources().getDrawable(R.drawable.rounded_corners_white));
					layout_pw.setVisibility(View.GONE);
					layout_pw_conf.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void setSpinner()
	{
		setSpinnerAdapter(spinner_format);
		setSpinnerAdapter(spinner_level);
		setSpinnerAdapter(spinner_mode);
	}
	
	private void setReceiver() {
		IntentFilter refresh_list = new IntentFilter("refresh_list");
		
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context ctx, Intent intent) {
				// Finishes only when the extra named action also equals refresh_list, compared
				// case-insensitively; the filter itself matches only the intent action.
				if (intent.getStringExtra("action").equalsIgnoreCase("refresh_list"))
				{
					Compression.this.setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		};
		
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		this.registerReceiver(mReceiver, refresh_list);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = new MenuInflater(this);
		mi.inflate(R.menu.action_compression, menu);
		
		mMenuItemDone = menu.findItem(R.id.action_compress);
		mMenuItemDone.setEnabled(true);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			break;
		case R.id.action_compress:
			goCompress();
			break;
		default:
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	public void goCompress()
	{
		// Checked again on every tap because the typing warning appears only once; an over-long
		// name always blocks compression here.
		if(edittext_file_name.getText().toString().length() > 64)
		{
			AlertDialog.Builder builder = HelperDialog.getSimpleDialog(this, getString(R.string.warn), getString(R.string.MAX_COMPRESS_FILE_NAME_LENGTH, 64));
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
			mFileNameLengthLimitDialogShown = true;
			return;
		}
		
		String pw = edittext_password.getText().toString();
		String pw_conf = edittext_password_confirm.getText().toString();
		
		// The archive is created without a password when the switch is off, and also when it is on
		// but both fields are empty.
		if(!switch_pw.isChecked() || (pw.equalsIgnoreCase("") && pw_conf.equalsIgnoreCase("")))
		{
			doCompress(null);
		}
		else
		{
			// On a mismatch a dialog is shown and the screen stays open, so the user can correct
			// the fields.
			if(pw.equals(pw_conf))
				doCompress(pw);
			else
				HelperDialog.getSimpleDialog(this, getString(R.string.CONFIRMATION), getString(R.string.PASSOWORD_MISMATCH)).show();
		}
	}
	
	private void doCompress(String pw)
	{
		mHelperCompressExtract.setAclPrivilege(mAclPrivilege);
		// The spinner positions are turned into helper values: level position minus one gives
		// Default -1, Low 0, Middle 1, High 2, and mode position plus one gives Add 1 up to
		// Synchronize 4. The chosen format is also appended as the extension, so "photos" with zip
		// becomes "photos.zip". Any reordering in setSpinnerAdapter shifts these values.
		mHelperCompressExtract.doCompress(spinner_format.getSelectedItem().toString(),
									null,
									spinner_level.getSelectedItemPosition()-1,
									spinner_mode.getSelectedItemPosition()+1,
									pw,
									edittext_file_name.getText().toString() + "." + spinner_format.getSelectedItem().toString());

		// Finishes right after handing off the job, without waiting for the helper to report
		// progress or a result.
		setResult(RESULT_OK, new Intent());
		finish();
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){
		// Back always reports RESULT_CANCELED, the same as the home button.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	/**
	 * Fills a spinner according to its view id; the order of items is what doCompress converts
	 * into level and mode codes. A spinner with any other id gets an empty adapter.
	 */
	private void setSpinnerAdapter(final Spinner spinner)
	{
		ArrayAdapter<CharSequence> adapter;
		adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_textview);
		adapter.setDropDownViewResource(R.layout.spinner_textview_dropdown);
		
		switch(spinner.getId())
		{
			case R.id.spinner_format:
				adapter.add("7z");
				adapter.add("zip");
				break;
			case R.id.spinner_level:
				adapter.add(getString(R.string.LEVEL_DEFAULT));
				adapter.add(getString(R.string.LEVEL_LOW));
				adapter.add(getString(R.string.LEVEL_MIDDLE));
				adapter.add(getString(R.string.LEVEL_HIGH));
				break;
			case R.id.spinner_mode:
				adapter.add(getString(R.string.MODE_ADD));
				adapter.add(getString(R.string.MODE_UPDATE));
				adapter.add(getString(R.string.MODE_FRESHEN));
				adapter.add(getString(R.string.MODE_SYNCHRONIZE));
		}
		
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				switch(spinner.getId())
				{
					case R.id.spinner_format:
						mFormat = spinner.getSelectedItem().toString();
						break;
					case R.id.spinner_level:
						mLevel = spinner.getSelectedItem().toString();
						break;
					case R.id.spinner_mode:
						mMode = spinner.getSelectedItem().toString();
						break;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// Starts every spinner at its first entry, so the defaults are 7z, default level and add
		// mode.
		spinner.setSelection(0);
	}

}
