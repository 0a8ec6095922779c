package com.velveza.ui.info;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveza.aidata.phone.R;
import com.velveza.ui.UITool;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class InfoList extends AppCompatActivity {

    private ListView mListView;
    private InfoListAdapter mInfoListAdapter;
    private ArrayList<ObjInfo> mList;
    private ActionBar mToolbar;
    /**
     * These strings start empty rather than null so buildInfoList can compare and display them
     * before the version lookups have run.
     */
    private String mCurrentVersion = "";
    private String mOnlineVersion = "";
    private String mCopyRight = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(UITool.getDeviceInch(this) <= UITool.ROTATE_DEVICE_INCH) {
            // Small screens stay in portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The order matters: init creates mList and the adapter before setViews fills and binds
        // them. getCurrentVersion fills the version fields before the first list build. The online
        // check starts last so its callback finds a built list to refresh.
        setContentView(R.layout.activity_info_ist);
        init();
        setToolBar();
        findViews();
        getCurrentVersion();
        setViews();
        getOnlineVersion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The up arrow enabled in setToolBar arrives as android.R.id.home and simply closes
            // this screen.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        mList = new ArrayList();
        mInfoListAdapter = new InfoListAdapter(this);
    }

    private void findViews() {
        mListView = (ListView) findViewById(R.id.info_list);
    }

    private void setViews() {
        buildInfoList();
        mListView.setAdapter(mInfoListAdapter);
    }

    private void setToolBar() {
        mToolbar = getSupportActionBar();
        mToolbar.setDisplayHomeAsUpEnabled(true);
        mToolbar.setHomeButtonEnabled(true);
        mToolbar.setTitle(getString(R.string.INFO));
    }

    /**
     * Starts the online lookup asynchronously; until it finishes, row 1 shows the installed
     * version.
     */
    private void getOnlineVersion() {
        (new VersionChecker()).execute();
    }

    private class VersionChecker extends AsyncTask<String, String, String> {

        /**
         * Opens a POST connection with 10-second connect and read timeouts and redirects disabled.
         * Any exception is printed and whatever connection exists at that point, or null, is
         * returned; the caller's catch covers a failed read.
         */
        private HttpURLConnection getConnection(String mUrl) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(mUrl);
                conn = (HttpURLConnection) url.openConnection();

                conn.setReadTimeout(10*1000);
                conn.setConnectTimeout(10*1000);

                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(false);

                conn.connect();
            } catch(Exception e) {
                e.printStackTrace();
            }

            return conn;
        }

        @Override
        protected String doInBackground(String... params) {
            // The store-version service is queried with this app's own package name.
            String mUrl =
                "http://versioncheck.example/tools/android-store-version/?package=" + getPackageName();

            HttpURLConnection conn = getConnection(mUrl);

            try {
                InputStream mInputStream = conn.getInputStream();
                StringBuilder result = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream));
                String mBufferLine;
                // Lines are concatenated without separators, which is enough for a JSON body.
                while ((mBufferLine = reader.readLine()) != null) {
                    result.append(mBufferLine);
                }

                JSONObject mJson = new JSONObject(result.toString());
                // optString yields an empty string when the key is absent, which buildInfoList
                // treats like no answer and replaces with the installed version.
                mOnlineVersion = mJson.optString("version");
            } catch(Exception e) {
                e.printStackTrace();
            }

            // On any failure mOnlineVersion keeps its previous value, which is empty on the first
            // run.
            return mOnlineVersion;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so rebuilding mList and notifying the adapter
            // here is where the online version reaches the screen.
            buildInfoList();
            mInfoListAdapter.notifyDataSetChanged();
        }
    }

    private void getCurrentVersion() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info =
                manager.getPackageInfo(getPackageName(), 0);
            mCurrentVersion = info.versionName;
            int appCode = info.versionCode;
            mCopyRight =
                "\u00A9 " + (appCode / 100000) + " VELVEZA Inc. All Rights Reserved.";
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class InfoListAdapter extends BaseAdapter {

        private class ItemHolder {
            TextView mTitle;
            TextView mSubtitle;
            ImageView mIconNext;
            RelativeLayout mContent;
        }

        private static final int POS_CURRENT_VERSION     = 0;
        private static final int POS_LASTEST_VERSION     = 1;

        private static final int POS_PRIVACY             = 3;
        private static final int POS_USE_CASE            = 4;

        private LayoutInflater inflater;

        public InfoListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList == null ? null : mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 5 ? 1 : position == 2 ? 2 : 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder mHolder;

            if(convertView == null) {
                mHolder = new ItemHolder();

                if(position == 5) {
                    // Copy right
                    convertView = inflater.inflate(R.layout.list_item_copyright, null);
                    mHolder.mTitle = (TextView) convertView.findViewById(R.id.text_copyright);
                } else {
                    convertView = inflater.inflate(R.layout.list_item_infos, null);
                    mHolder.mContent =
                        (RelativeLayout) convertView.findViewById(R.id.layout_content);
                    mHolder.mTitle = (TextView) convertView.findViewById(R.id.text_title);
                    mHolder.mSubtitle = (TextView) convertView.findViewById(R.id.text_subtitle);
                    mHolder.mIconNext = (ImageView) convertView.findViewById(R.id.ic_action_next);
                }

                convertView.setTag(mHolder);
            } else {
                mHolder = (ItemHolder) convertView.getTag();
            }

            if(position == 5) {
                // Copy right
                mHolder.mTitle.setText(mCopyRight);
            } else {
                // A row without a title is the spacer: its title is hidden, its content block is
                // given a fixed height and the page background, so it reads as a gap between the
                // two groups.
                if(mList.get(position).getTitle() == null) {
                    mHolder.mTitle.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams mParams =
                        (RelativeLayout.LayoutParams) mHolder.mContent.getLayoutParams();
                    mParams.height =
                        getResources().getDimensionPixelSize(R.dimen.list_margin_horizontal);
                    mHolder.mContent.setLayoutParams(mParams);
                    mHolder.mContent.setBackgroundColor(
                        getResources().getColor(R.color.info_background));
                } else {

                    // Rows 0 and 3 open a group and get top rounded corners, while rows 1 and 4
                    // close one and get bottom corners, so each pair draws as one card.
                    if(position == POS_CURRENT_VERSION || position == POS_PRIVACY) {
                        mHolder.mContent.setBackground(
                            getResources().getDrawable(R.drawable.rounded_corners_info_top));
                    } else {
                        mHolder.mContent.setBackground(
                            getResources().getDrawable(R.drawable.rounded_corners_info_bottom));
                    }

                    mHolder.mTitle.setText(mList.get(position).getTitle());
                    mHolder.mTitle.setVisibility(View.VISIBLE);
                }

                // Rows with a subtitle show a value and no arrow; rows with a title but no
                // subtitle are links and show the next arrow; the spacer shows neither.
                if(mList.get(position).getSubtitle() == null) {
                    mHolder.mSubtitle.setVisibility(View.GONE);

                    if(mList.get(position).getTitle() == null) {
                        mHolder.mIconNext.setVisibility(View.GONE);
                    } else {
                        mHolder.mIconNext.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHolder.mSubtitle.setText(mList.get(position).getSubtitle());
                    mHolder.mSubtitle.setVisibility(View.VISIBLE);
                    mHolder.mIconNext.setVisibility(View.GONE);
                }

                mHolder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch(position) {
                            case POS_CURRENT_VERSION:
                                showInfoDialog();
                                break;

                            case POS_LASTEST_VERSION:
                                goGooglePlay();
                                break;

                            // Both web rows open InfoWebpage, differing only in the isPrivacy
                            // extra.
                            case POS_PRIVACY:
                                Intent intent_privacy = new Intent(InfoList.this, InfoWebpage.class);
                                intent_privacy.putExtra("isPrivacy", true);
                                startActivity(intent_privacy);
                                break;

                            case POS_USE_CASE:
                                Intent intent_usecase = new Intent(InfoList.this, InfoWebpage.class);
                                intent_usecase.putExtra("isPrivacy", false);
                                startActivity(intent_usecase);
                                break;

                            default:
                                break;
                        }
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Rebuilds all six rows from scratch on each call, so running it again after the online check
     * replaces rows rather than appending them. Null titles and subtitles are what getView reads
     * to pick spacer, link or value rows.
     */
    private void buildInfoList() {
        mList.clear();
        for(int i = 0; i < 6; i++) {
            ObjInfo mItem = new ObjInfo();
            switch(i) {
                case InfoListAdapter.POS_CURRENT_VERSION:
                    mItem.setTitle(getString(R.string.C_VERSION));
                    mItem.setSubtitle(mCurrentVersion);
                    mList.add(mItem);
                    break;

                case InfoListAdapter.POS_LASTEST_VERSION:
                    mItem.setTitle(getString(R.string.O_VERSION));
                    // An empty online version, before the lookup returns or after it fails, falls
                    // back to the installed version, so row 1 is not blank while the installed
                    // version is known.
                    mItem.setSubtitle(
                        mOnlineVersion.equalsIgnoreCase("") ? mCurrentVersion : mOnlineVersion);
                    mList.add(mItem);
                    break;

                case 2:
                    mItem.setTitle(null);
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;

                case InfoListAdapter.POS_PRIVACY:
                    mItem.setTitle(getString(R.string.PRIVACY_STATEMENT));
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;

                case InfoListAdapter.POS_USE_CASE:
                    mItem.setTitle(getString(R.string.TERM_OF_USE));
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;

                case 5:
                    mItem.setTitle(null);
                    mItem.setSubtitle(null);
                    mList.add(mItem);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Opens this app's store listing in the store app, or through the web URL if no activity
     * handles the market scheme; a failure of that second start is not caught.
     */
    private void goGooglePlay() {
        try {
            startActivity(
                new Intent(Intent.ACTION_VIEW,
                           Uri.parse("market://details?id=" + getPackageName())));
        } catch(ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Builds the About dialog from the aboutus layout, taking its title from another module's
     * app_name resource.
     */
    private void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(biz.miretra.webtools.R.string.app_name);

        View convertView =
            LayoutInflater.from(this).inflate(R.layout.aboutus, null);
        dialog.setView(convertView);
        TextView textVersion = (TextView) convertView.findViewById(R.id.textVersion);
        TextView copy_right = (TextView) convertView.findViewById(R.id.copy_right);

        // Reads the package info again rather than using the fields; if the lookup fails, the
        // version text shows null and the code stays 0.
        String appVersion = null;
        int appCode = 0;
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info =
                manager.getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName;
            appCode = info.versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appCodeVersion = String.valueOf(appCode);

        textVersion.setText(appVersion + "  (" + appCodeVersion.substring(4) + ")");
        String copyRight =
            "\u00A9 " + (appCode / 100000) + " VELVEZA Inc.";
        copy_right.setText(copyRight);
        dialog.setNegativeButton(R.string.OK, null);
        dialog.show();
    }

    /**
     * Holds one row's title and subtitle; a null in either field selects how getView draws the
     * row.
     */
    class ObjInfo {
        private String mTitle;
        private String mSubtitle;

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getSubtitle() {
            return mSubtitle;
        }

        public void setSubtitle(String mSubtitle) {
            this.mSubtitle = mSubtitle;
        }
    }
}
