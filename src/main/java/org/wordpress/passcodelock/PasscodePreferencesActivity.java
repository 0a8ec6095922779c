/*
 * Settings screen for the app lock: turning the passcode on or off, changing it, and choosing the
 * lock timeout. Each action launches PasscodeManagePasswordActivity with an int "type" extra that
 * doubles as the request code. When that activity returns, onActivityResult re-reads the lock
 * state from AppLockManager and refreshes which controls are enabled. The timeout spinner writes
 * the chosen seconds both to the current app lock and to the "passcode_timer" preferences under
 * "passtime", which are read back to preselect the spinner on creation.
 */
package org.wordpress.passcodelock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PasscodePreferencesActivity extends AppCompatActivity {

	/**
	 * These values serve both as the "type" extra and as the request code for the password
	 * activity.
	 */
	static final int ENABLE_PASSLOCK = 0;
	static final int DISABLE_PASSLOCK = 1;
	static final int CHANGE_PASSWORD = 2;

	private TextView switcher_text;
	private TextView modifier_text;
	private RelativeLayout passcode_modifier;
	private Spinner spinner;

	/**
	 * Spinner positions; the selection listener maps each one to a timeout in seconds.
	 */
	static final int LOCK_TIME_0 = 0;
	static final int LOCK_TIME_1 = 1;
	static final int LOCK_TIME_2 = 2;
	static final int LOCK_TIME_3 = 3;
	static final int LOCK_TIME_4 = 4;
	static final int LOCK_TIME_5 = 5;
	static final int LOCK_TIME_6 = 6;

	AlertDialogManager	alertDialogManager;


	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView( R.layout.activity_passcode_preferences );
		setTitle(getResources().getText(R.string.app_lock));


		// getSupportActionBar can return null when the theme has no action bar, so it is checked
		// before Up navigation is enabled.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
				getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		spinner = (Spinner)findViewById(R.id.spinner_format_time);
		passcode_modifier = (RelativeLayout)findViewById(R.id.passcode_modifier);
		switcher_text = (TextView)findViewById(R.id.switcher_text);
		modifier_text = (TextView)findViewById(R.id.modifier_text);

		setFormatTimeAdapter();

		// Only the unlocked branch disables controls; when locked, the modifier keeps the layout's
		// enabled state, and the spinner's state was already set at the end of
		// setFormatTimeAdapter.
		if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked()) {
			switcher_text.setText(R.string.disable_app_locker);
			modifier_text.setTextColor( getResources().getColor(R.color.black) );
		}
		else {
			switcher_text.setText(R.string.enable_app_locker);
			passcode_modifier.setEnabled(false);
			spinner.setEnabled(false);
			modifier_text.setTextColor( getResources().getColor(R.color.light_gray) );
		}

		alertDialogManager = new AlertDialogManager(this);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Disabling goes through a confirmation dialog that is handed the intent and type; enabling
	 * launches directly with the left-slide animation.
	 */
	public void goSwitch(View v) {

		int type;

		if( AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked() )
			type = DISABLE_PASSLOCK;
		else
			type = ENABLE_PASSLOCK;

        Intent intent = new Intent( this, PasscodeManagePasswordActivity.class );
		intent.putExtra("type", type);
		if( type == DISABLE_PASSLOCK )
			alertDialogManager.showDisableAppLockerDialog(intent, type );
		else {
			startActivityForResult(intent, type);
			overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
		}
    }

    public void goModify(View v) {

        Intent i = new Intent( this, PasscodeManagePasswordActivity.class );
        i.putExtra("type", CHANGE_PASSWORD);
        // The change flow starts by prompting for the original password through the "message"
        // extra.
        i.putExtra("message", getString(R.string.locker_enter_ori_password));

		startActivityForResult(i, CHANGE_PASSWORD);
		overridePendingTransition(R.anim.activity_shift_left_hide, R.anim.activity_shift_left);
    }


	private void setFormatTimeAdapter(){

		// Labels must stay in the same order as int_time_format and the LOCK_TIME cases; for
		// example, position 4 shows one minute and stores 60.
		String [] time_format = {
				2 + " " + getString(R.string.TIMER_SECOND),
				5 + " " + getString(R.string.TIMER_SECOND),
				10 + " " + getString(R.string.TIMER_SECOND),
				30 + " " + getString(R.string.TIMER_SECOND),
				1 + " " + getString(R.string.TIMER_MINUTE),
				5 + " " + getString(R.string.TIMER_MINUTE),
				10 + " " + getString(R.string.TIMER_MINUTE),
		};

		final int [] int_time_format = {2, 5, 10, 30, 60, 300, 600};

		ArrayAdapter<CharSequence> adapter =
				new ArrayAdapter<CharSequence>( this, R.layout.spinner_textview);
		adapter.setDropDownViewResource( R.layout.spinner_textview_dropdown );

		for( int i = 0 ; i < time_format.length ; i++ ) {
			adapter.add(time_format[i]);
		}

		spinner.setAdapter(adapter);
		// The listener can also fire for the initial and programmatic selections, rewriting the
		// stored timeout with the same value.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				SharedPreferences pref = getSharedPreferences("passcode_timer", Context.MODE_PRIVATE);
				// The stored value is only kept if position matches no case, and every position
				// from 0 to 6 is covered.
				int time = pref.getInt("passtime", 2);
				switch (position) {
					case LOCK_TIME_0:
						time = 2;
						break;
					case LOCK_TIME_1:
						time = 5;
						break;
					case LOCK_TIME_2:
						time = 10;
						break;
					case LOCK_TIME_3:
						time = 30;
						break;
					case LOCK_TIME_4:
						time = 60;
						break;
					case LOCK_TIME_5:
						time = 300;
						break;
					case LOCK_TIME_6:
						time = 600;
						break;
				}

				AppLockManager.getInstance().getCurrentAppLock().setDefaultTimeout(time);

				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("passtime", time);
				// commit writes synchronously, so the new timeout is persisted before the callback
				// returns.
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Preselects the entry whose seconds equal the stored timeout, which defaults to 2; a
		// stored value not in the list leaves the spinner on its default first entry.
		SharedPreferences pref = getSharedPreferences("passcode_timer", Context.MODE_PRIVATE);
		int default_time = pref.getInt("passtime", 2);
		for( int i = 0 ; i < int_time_format.length ; i++ ){
			if( int_time_format[i] == default_time ) {
				spinner.setSelection(i);
				break;
			}
		}

		// The timeout can only be changed while a password lock is active.
		spinner.setEnabled(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked());
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Every request code, whatever its result code, triggers a refresh, since the returned
		// activity may have changed the lock state.
		switch (requestCode)
		{
			default:
				updateUI();
				break;
		}
	}

	/**
	 * Same branching as onCreate, but the locked branch also re-enables the modifier and spinner
	 * after they were disabled in the unlocked state.
	 */
	private void updateUI(){

		if(AppLockManager.getInstance().getCurrentAppLock().isPasswordLocked()) {
			switcher_text.setText(R.string.disable_app_locker);
			passcode_modifier.setEnabled(true);
			spinner.setEnabled(true);
			modifier_text.setTextColor( getResources().getColor(R.color.black) );
		}
		else {
			switcher_text.setText(R.string.enable_app_locker);
			passcode_modifier.setEnabled(false);
			spinner.setEnabled(false);
			modifier_text.setTextColor( getResources().getColor(R.color.light_gray) );
		}
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		// Up navigation behaves like back: it finishes with the right-slide animation.
		if( item.getItemId() == android.R.id.home ) {
			this.finish();
			overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onBackPressed(){
		finish();
		overridePendingTransition(R.anim.activity_shift_right, R.anim.activity_shift_right_hide);
	}

}
