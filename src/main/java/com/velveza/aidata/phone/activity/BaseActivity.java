/*
 * Base activity that builds shared helpers, the action bar and a keep-screen-on window in one
 * place, and ties its lifecycle to app-wide state in AiDataApp. onPause starts the application's
 * transition timer and onResume stops it, first running a connection check for the current member
 * when the app reports it was in the background. onStart and setMenuView close the activity
 * whenever the static isGoCloudActivity flag is set. A shared scroll listener turns list scrolling
 * into "filter_file_list" broadcasts, remembering the first visible position between callbacks to
 * tell scroll direction.
 */
package com.velveza.aidata.phone.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.UtilReconnection;
import com.velveza.aidata.phone.utility.Utility;
import com.velveza.aidata.phone.utility.helper.HelperAclPrivilegeChecker;
import com.velveza.aidata.phone.utility.helper.HelperLogin;
import com.velveza.aidata.phone.utility.helper.HelperResultCode;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.aidata.phone.utility.helper.db.DBMember;
import com.velveza.library.PermissionHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends PermissionHelper {

    protected EnumMember.Type _cloudType;
    protected DBMember _dbMember;
    protected Member _member;
    protected SharedPreferences setting_pref;
    protected HelperSetting _setting;
    protected HelperLogin _login;
    protected HelperResultCode _helperResultCode;
    protected HelperAclPrivilegeChecker _helperAclPrivilegeChecker;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Utility utility;
    protected DrawerLayout mDrawerLayout;
    protected ExpandableListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;
    public ActionBar actionBar;
    /**
     * Set by onScroll when exactly one item lies below the visible window; written on every scroll
     * callback.
     */
    boolean load_more = false;
    /**
     * First visible position seen on the last direction change; it starts at 0 and is only updated
     * when the position actually moves.
     */
    float mLastFirstVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called with false before super.onCreate so the setting is in place before any base-class
        // setup runs.
        Utility.setStrictMode(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        _dbMember = new DBMember(this);
        _setting = new HelperSetting(this);
        _login = new HelperLogin(this);
        _helperResultCode = new HelperResultCode();
        _helperAclPrivilegeChecker =new HelperAclPrivilegeChecker();
        utility = new Utility();
        setting_pref = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Requires the theme to supply a support action bar; a null return would make the
        // following calls throw.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("AiData");
    }

    protected void onStart() {
        super.onStart();
        // Checked on every start, so an activity brought back to the foreground also closes while
        // the flag is set.
        if (AiDataApp.isGoCloudActivity)
            finish();
    }

    protected void onResume() {
        super.onResume();
        HelperSetting.setLockScreen(this);

        AiDataApp myApp = (AiDataApp) this.getApplication();
        // The reconnection check runs only after a return from the background, not on moves
        // between this app's own activities.
        if (myApp.wasInBackground)
        {
            UtilReconnection.getInstance(this).checkConnectionValid(this, AiDataApp.getCurrentMember());
        }

        // Stopped after the check so it pairs with the timer started in onPause of the activity
        // being left.
        myApp.stopActivityTransitionTimer();
    }

    protected void onPause() {
        super.onPause();

        ((AiDataApp) this.getApplication()).startActivityTransitionTimer();
        // Any reconnection dialog is dismissed so it does not stay attached to a paused activity.
        UtilReconnection.getInstance(this).cancelDialog();
    }

    /**
     * Subclasses call this when building their menu; here it only applies the same
     * isGoCloudActivity exit as onStart.
     */
    protected void setMenuView(Context context, EnumAct menuType) {
        if (AiDataApp.isGoCloudActivity)
            finish();
    }

    public OnScrollListener scrollListener = new OnScrollListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Lists of 50 items or fewer never trigger the load-more broadcast.
            if (view.getCount() > 50) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                            }
                        }, 1000);
                        // Ask the list to load more once the last row of a 100-item page is reached
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && (view.getLastVisiblePosition() - 1) % 100 == 0) {
                            // With 102 items and the last row (position 101) visible, 101 equals
                            // 102 - 1 and (101 - 1) % 100 is 0, so position 101 is broadcast; with
                            // 150 items and position 149 visible, 148 % 100 is 48, so nothing is
                            // sent.
                            Intent intent = new Intent("filter_file_list");
                            intent.putExtra("position", view.getLastVisiblePosition());
                            intent.putExtra("action", "load_more");
                            sendBroadcast(intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, 20 items with first 10 and 9 visible gives 10 + 9 + 1 = 20, so
            // load_more becomes true; being at the very end (10 + 10) sets it back to false.
            if (totalItemCount == (firstVisibleItem + visibleItemCount + 1)) {
                load_more = true;
            } else {
                load_more = false;
            }

            Intent intent = new Intent("filter_file_list");
            float currentFirstVisibleItem = view.getFirstVisiblePosition();
            String vector;

            // A larger first visible index is reported as "up"; with no change the method returns
            // early, so steady scrolling within one row sends no broadcast.
            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                vector= "up";
                mLastFirstVisibleItem = currentFirstVisibleItem;
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                vector= "down";
                mLastFirstVisibleItem = currentFirstVisibleItem;
            }
            else
                return;

            intent.putExtra("scroll_vector", vector);
            intent.putExtra("action", "footer_action");
            sendBroadcast(intent);
        }
    };
}
