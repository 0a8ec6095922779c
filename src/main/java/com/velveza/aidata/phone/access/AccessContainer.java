/*
 * Shows the transfer task screen: a ViewPager holding a download page and an upload page, linked
 * to a TabLayout, under an action bar with an up arrow. onCreate must inflate the layout before
 * findView looks up the views. findView must run before setView, which installs the adapter and
 * ties the tabs to the pager. The window's keep-screen-on flag is then set or cleared from a
 * stored setting.
 */
package com.velveza.aidata.phone.access;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.WindowManager;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.utility.helper.HelperSetting;

public class AccessContainer extends BaseActivity {
    /**
     * Index of the selected tab, written by tabListener; setView reads it once, while the pager is
     * being built, to choose the first page shown.
     */
    private int mCurrentPager = 0;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {

            mCurrentPager = tab.getPosition();

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_container);
        findView();
        setView();
        setLockScreen();
    }

    private void findView() {
        mTabLayout = (TabLayout) findViewById(R.id.access_tabs);
        mViewPager = (ViewPager) findViewById(R.id.access_viewpager);

    }

    private void setView() {
        getSupportActionBar().setTitle(getString(R.string.tasks));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mViewPager.setAdapter(getPagerAdapter());
        mViewPager.setCurrentItem(mCurrentPager);
        mTabLayout.addOnTabSelectedListener(tabListener);
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter has to be
        // set on the pager before this call.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Called only from onCreate, so a change to the setting takes effect the next time this screen
     * is created.
     */
    private void setLockScreen() {
        HelperSetting mHelperSetting = new HelperSetting(this);
        if (mHelperSetting.isLockScreen()) {
            //螢幕不會暗
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            //移除螢幕常亮flag,螢幕會暗
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Each page is added with the title used for its tab; the download page is added first, then
     * the upload page.
     */
    private PagerAdapter getPagerAdapter() {
        AccessPagerAdapter adapter = new AccessPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DownloadFragment(), getString(R.string.actions_download));
        adapter.addFragment(new UploadFragment(), getString(R.string.actions_upload));
        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // The up arrow is routed through onBackPressed, so it behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
