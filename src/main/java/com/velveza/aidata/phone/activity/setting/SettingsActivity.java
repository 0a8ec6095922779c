/*
 * Shows the settings screen, where the lock-screen and 3G-notification toggles write straight to
 * _setting, a battery-optimization row appears on Android 6.0 and later, and a label shows the
 * stored choice for same-name file conflicts. onCreate builds the views once and sets the static
 * flags. onResume runs on every return to the screen. If no member is current, it sends the user
 * back to LauncherActivity; otherwise it re-reads the conflict choice from UtilSameFileHandler, so
 * a change made in ConflictActionActivity shows up as soon as the user comes back.
 */
package com.velveza.aidata.phone.activity.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.activity.activities.SupportActivity;
import com.velveza.aidata.phone.activity.setting.conflict.ConflictActionActivity;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.library.PermissionHelper;
import com.velveza.ui.info.InfoList;

public class SettingsActivity extends BaseActivity {
    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    static public boolean inSetting = false;

    // region VIEW
    private LinearLayout mPowerOptimizationItem;
    private ToggleButton mTglbtnLockscreen;
    private ToggleButton mTglbtn3GNotification;
    private ImageButton mBoToggleButton;

    // endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setView();

        // The flags are set only after setView has finished, so a failure while building the views
        // leaves them unchanged.
        inSetting = true;
        AiDataApp.isGoCloudActivity = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no current member, the cloud screens are cleared and LauncherActivity is started
        // with CLEAR_TOP. This activity then finishes itself so that Back cannot return to a
        // settings screen with no member.
        if (AiDataApp.getCurrentMember() == null) {
            AiDataApp.removeAllCloudActivity();
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            // The label is refreshed here rather than in onCreate because ConflictActionActivity
            // can change the stored type while this screen sits underneath it.
            updateConflictType();
        }
    }

    private void setView() {
        setMenuView(this, EnumAct.Setting);
        getSupportActionBar().setTitle(R.string.title_settings);

        mTglbtnLockscreen = findViewById(R.id.tglbtn_setting_lockscreen);
        // The toggle starts from the stored value, and lisTglbtnClick writes every change back to
        // it.
        mTglbtnLockscreen.setChecked(_setting.isLockScreen());
        mTglbtnLockscreen.setOnClickListener(lisTglbtnClick);

        mTglbtn3GNotification = findViewById(R.id.tglbtn_setting_3g_notifications);
        mTglbtn3GNotification.setChecked(_setting.is3GNotification());
        mTglbtn3GNotification.setOnClickListener(lisTglbtnClick);

        mPowerOptimizationItem = findViewById(R.id.setting_power_optimization);
        mBoToggleButton = findViewById(R.id.setting_toggle_button_powerbo);
        // Battery optimization exists only from API 23 (M), so on older devices the whole row is
        // hidden and mBoToggleButton is never styled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPowerOptimizationItem.setVisibility(View.VISIBLE);
            // The button is drawn as an image, toggle_on or toggle_off, rather than with a checked
            // state, so it has to be redrawn whenever the exemption may have changed.
            mBoToggleButton.setBackground(
                    checkIsIgnoringBO() ? getDrawable(R.drawable.toggle_on) : getDrawable(R.drawable.toggle_off));
        } else {
            mPowerOptimizationItem.setVisibility(View.GONE);
        }
    }

    private void updateConflictType() {
        TextView textConflictType = findViewById(R.id.text_conflict_type);
        // With no value ever saved, this returns TYPE_ALWAYS, so the label reads "always ask".
        @UtilSameFileHandler.ConflictType int type = UtilSameFileHandler.getInstance(this).getConflictType();
        switch (type) {
            case UtilSameFileHandler.TYPE_SKIP:
                textConflictType.setText(R.string.RECYCLE_RESTORE_SKIP);
                break;
            case UtilSameFileHandler.TYPE_OVERWRITE:
                textConflictType.setText(R.string.OVERWRITE);
                break;
            // This branch covers TYPE_ALWAYS and any other stored number.
            default:
                textConflictType.setText(R.string.conflict_action_always_ask);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow finishes the screen with a slide-out animation, and the item still
            // reaches super afterwards.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.activity_shift_left_hide,
                        R.anim.activity_shift_left);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void goFeedback(View v) {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent);
    }

    public void goInfo(View v) {
        Intent intent = new Intent(this, InfoList.class);
        startActivity(intent);
    }

    public void goConflictAction(View v) {
        Intent intent = new Intent(this, ConflictActionActivity.class);
        startActivity(intent);
    }

    /**
     * The system check may change the exemption, so the listener re-reads checkIsIgnoringBO once
     * the check is done and redraws the button.
     */
    public void goCheckPowerOptimization(View v) {
        checkBatteryOptimizations(
                new PermissionHelper.OnCheckBatteryOptimizationsDoneListener() {
                    @Override
                    public void onCheckDone() {
                        mBoToggleButton.setBackground(checkIsIgnoringBO() ? getDrawable(R.drawable.toggle_on) : getDrawable(R.drawable.toggle_off));
                    }
                });
    }

    // region Listener
    View.OnClickListener lisTglbtnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both toggles and tells them apart by view id. A ToggleButton
            // flips its checked state before it calls the click listener, so isChecked already
            // holds the new value.
            switch (v.getId()) {
                case R.id.tglbtn_setting_lockscreen:
                    _setting.setIsLockScreen(mTglbtnLockscreen.isChecked());
                    break;
                case R.id.tglbtn_setting_3g_notifications:
                    _setting.setIs3GNotification(mTglbtn3GNotification
                            .isChecked());
                    break;
                default:
                    break;
            }
        }
    };

    // endregion

}
