/*
 * Finds NAS servers on the local Wi-Fi network over multicast DNS with JmDNS and lets the user
 * pick one to log in to. onCreate or goRefresh shows a progress dialog and starts scanRun, which
 * runs setUp on a worker thread to bind JmDNS to the Wi-Fi address while a multicast lock is held.
 * Each discovered service is added to mNasList on the UI thread through handler, and timed
 * runnables on the same handler rebuild the list adapter and dismiss the dialog. A broadcast
 * carrying a list position asks JmDNS to resolve that service, and serviceResolved passes its
 * address, port and HTTP settings to LoginByHostIpActivity. Leaving the screen runs clearJmdnsRun,
 * which removes the listener, closes JmDNS and releases the lock.
 */
package com.velveza.aidata.phone.activity.login;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velveza.aidata.phone.Manifest;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.utility.adapter.module.CloudListItem;
import com.velveza.aidata.phone.utility.widget.adapter.CloudAdapter;
import com.velveza.library.login.AlertDialogManager;
import com.velveza.library.login.ConnectionDetector;
import com.velveza.library.login.Define;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class LoginByNasActivity extends BaseActivity {
    private final static String TAG = LoginByNasActivity.class.getSimpleName();
    /**
     * Created during construction on the main thread, so runnables posted here from worker threads
     * (scanRun, the JmDNS listener) run on the UI thread, where the list and views may be touched.
     */
    Handler handler = new Handler();

    // listview dialog
    private CloudAdapter mAdapter;
    /**
     * Discovered servers, one per service name; changed and read only on the UI thread and shared
     * by every adapter that a refresh builds.
     */
    private ArrayList<CloudListItem> mNasList = new ArrayList<CloudListItem>();
    // 自動列出子節點,在5秒後刷新一次
    Runnable scanRun = new Runnable() {
        // Runs on its own thread: it schedules notifyUser on the UI handler 5000 ms later, giving
        // discovery time to collect services, then starts setUp on another thread so JmDNS
        // creation stays off the UI thread.
        public void run() {
            handler.postDelayed(new Runnable() {
                public void run() {
                    notifyUser();
                }

            }, 5000);
            new Thread(secondSetUp).start();
        }
    };

    Runnable finishRun = new Runnable() {
        // Tears down discovery and then opens CloudActivity; finishing here removes the scan
        // screen from the back stack.
        public void run() {
            // 程式結束釋放jamdns
            new Thread(clearJmdnsRun).start();

            /* Dismiss the progress dialog */
            if (loading != null) {
                loading.dismiss();
                refreshLock = false;
            }

            Intent intent = new Intent();
            intent.setClass(LoginByNasActivity.this, CloudActivity.class);
            LoginByNasActivity.this.startActivity(intent);
            LoginByNasActivity.this.finish();
        }
    };

    Runnable clearJmdnsRun = new Runnable() {
        // Synchronized on this runnable, so teardowns started from setUp, onDestroy, the back key
        // or the Cancel button run one at a time, and the null check lets only the first of them
        // close JmDNS.
        public synchronized void run() {
            if (jmdns != null) {
                if (listener != null) {
                    // The listener is removed before close so no further service events reach the
                    // activity during shutdown.
                    jmdns.removeServiceListener(type, listener);
                    listener = null;
                }
                jmdns.unregisterAllServices();
                try {
                    jmdns.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                jmdns = null;
            }
            // The lock is reference counted, so one release matches the single acquire made in
            // each setUp; the isHeld check stops a later teardown from releasing a lock that is
            // already free, which would throw.
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
            if (jmdns != null) {
                if (jmdns.getName() != null) {
                    Log.v(TAG, "jmdns is not null" + jmdns.getName());
                } else {
                    Log.v(TAG, "jmdns is null");
                }
            }
        }
    };

    private ProgressDialog loading;
    // broadcast
    private BroadcastReceiver mReceiver;
    private BroadcastReceiver receiver;

    String ip;
    String port;
    String loginType;
    String showName;

    // UI
    private ListView mLsvNASList;
    private RelativeLayout mRlvSearching;
    private RelativeLayout mRlvNoData;

    AlertDialogManager dialog;

    /**
     * 尋找網路裝置
     */
    android.net.wifi.WifiManager.MulticastLock lock;
    /**
     * Guards goRefresh against starting a second scan; it is set when a refresh begins and cleared
     * wherever the progress dialog is dismissed.
     */
    boolean refreshLock = false;
    /**
     * When false, the refresh runnables still build adapters but leave them off the ListView, so
     * results that arrive after Cancel are not shown.
     */
    boolean showList = true;
    private ServiceInfo serviceInfo;
    /**
     * The DNS-SD service type that is browsed and resolved; the trailing ".local." is the mDNS
     * domain form that JmDNS expects.
     */
    private String type = "_VELVEZA_ADM._tcp.local.";
    private JmDNS jmdns = null;
    private ServiceListener listener = null;
    /**
     * Incremented by each serviceResolved callback and reset to zero by notifyUser.
     */
    private int count = 0;
    /**
     * goResolvedService and resolvingName link a selection broadcast to its serviceResolved
     * callback. Only an event whose name equals resolvingName while the flag is set opens the
     * login screen, and the flag is then cleared so this happens once per selection.
     */
    boolean goResolvedService = false;
    String resolvingName;

    int size;
    /**
     * First visible list row, kept by scrollListener so the refresh runnables can restore the
     * scroll position after they replace the adapter.
     */
    int currentIndex;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen; onDestroy then tears down discovery.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_nas);
        // Thread-policy violations such as disk access on this thread are only logged, while the
        // VM policy kills the process on a leaked SQLite object.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);

        StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
        StrictMode.setVmPolicy(vmpolicy);
        getSupportActionBar().setTitle(R.string.title_auto_discovery);
        init();
        setView();
        mLsvNASList.setOnScrollListener(scrollListener);

        // Scanning starts only with a connection; without one, init has already shown the
        // close-app alert.
        if (haveInternet()) {
            setDatas();
            new Thread(scanRun).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Define.INTENT_FILTER);
        // A broadcast with the show action stores the target server fields and shows the progress
        // dialog again; the stored port becomes the suffix of each host built in serviceAdded.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int action = intent.getIntExtra(Define.ACT_SHOW, Define.DEFAULT);
                if (action == Define.SHOW_AUTO_SCAN_NAS) {
                    ip = intent.getStringExtra("ip");
                    port = intent.getStringExtra("port");
                    loginType = intent.getStringExtra("loginType");
                    showName = intent.getStringExtra("showName");
                    loading.show();
                }
            }
        };
        // Registered with a permission, so only senders that hold it can deliver to this receiver.
        registerReceiver(mReceiver, intentFilter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);

        IntentFilter filter = new IntentFilter("server_list_filter");
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getStringExtra("action");
                // Example: an entry whose host is "NAS01:8000" is resolved by the name "NAS01",
                // everything before the last colon, which is the service name serviceAdded put
                // there; the result arrives later in serviceResolved.
                if (action.equalsIgnoreCase("server_action")) {
                    int position = intent.getIntExtra("position", 0);
                    goResolvedService = true;
                    resolvingName = mNasList.get(position).getServerName();
                    jmdns.requestServiceInfo(type, mNasList.get(position).getHost()
                            .substring(0, mNasList.get(position).getHost().lastIndexOf(":")), 1);

                }
            }
        };
        registerReceiver(receiver, filter, Manifest.permission.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
    }

    @Override
    protected void onPause() {
        try {
            // Both receivers are registered in onResume and dropped here, so they act only while
            // the screen is in the foreground; a failure to unregister is logged and super.onPause
            // still runs.
            unregisterReceiver(mReceiver);
            unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        /* Dismiss the progress dialog */
        if (loading != null) {
            loading.dismiss();
            refreshLock = false;
        }
        // Runs the teardown on a worker thread, keeping JmDNS shutdown off the UI thread; the
        // activity may finish before the teardown completes.
        new Thread(clearJmdnsRun).start();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so each key, back included, is reported as not handled here
        // and the superclass onKeyDown is not called. A back press while the dialog shows only
        // closes the dialog; a press with no dialog tears down and finishes.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            /* Dismiss the progress dialog */
            if (loading.isShowing()) {
                loading.dismiss();
                refreshLock = false;
            }
            else {
                new Thread(clearJmdnsRun).start();
                finish();
            }
        }

        return result;
    }

    private boolean haveInternet() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        return cd.isConnectingToInternet();
    }

    /**
     * 初始化參數
     */
    private void init() {
        // 警告對話方塊
        dialog = new AlertDialogManager();

        // Only shows the alert; onCreate repeats the connection test before it starts scanning.
        if (!haveInternet()) {
            // 出現連網錯誤,直接關閉應用程式
            dialog.showAlertDialogCloseApp(LoginByNasActivity.this, getResources().getString(R.string.INFORMATION),
                    getResources().getString(R.string.NETWORK_ERROR), false);
        }
    }

    /**
     * 初始化view
     */
    private void setView() {
        mLsvNASList = (ListView) findViewById(R.id.lsv_nas_list);
        mRlvSearching = (RelativeLayout) findViewById(R.id.rlv_auto_searching);
        mRlvNoData = (RelativeLayout) findViewById(R.id.rlv_auto_nodata);
    }

    public void goBack(View v) {
        finish();
    }

    public void goRefresh(View v) {
        // Ignored while refreshLock is set. A new empty adapter is attached first, so old entries
        // disappear before the same sequence as onCreate starts discovery again.
        if (!refreshLock) {
            if (haveInternet()) {
                showList = true;
                refreshLock = true;
                mNasList.clear();
                mAdapter = new CloudAdapter(LoginByNasActivity.this, mNasList, R.layout.list_item_cloud);
                if (showList)
                    mLsvNASList.setAdapter(mAdapter);
                setDatas();
                new Thread(scanRun).start();
            }
        }
    }

    private void setDatas() {
        Log.i(TAG, "setDatas");

        refreshLock = false;
        // A new dialog is built on each call and replaces the field, so later dismiss calls reach
        // only the newest one; it cannot be cancelled by touch or back, only by its button or a
        // timed refresh.
        loading = new ProgressDialog(LoginByNasActivity.this);
        loading.setMessage(getString(R.string.LOADING));
        loading.setCancelable(false);

        loading.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.CANCEL), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Dismiss the progress dialog */
                if (loading.isShowing()) {
                    // Cancel hides and empties the list, removes pending refresh runnables and
                    // tears down JmDNS so that no further events add entries.
                    showList = false;
                    loading.dismiss();
                    mNasList.clear();
                    mAdapter = new CloudAdapter(LoginByNasActivity.this, mNasList, R.layout.list_item_cloud);
                    mLsvNASList.setAdapter(mAdapter);
                    handler.removeCallbacks(scanRun);
                    handler.removeCallbacks(refreshUI);
                    handler.removeCallbacks(secondRefreshUI);
                    if (jmdns != null) {
                        new Thread(clearJmdnsRun).start();
                    }
                }
            }
        });

        loading.show();
    }

    /**
     * 尋找可連接分享
     */
    private void setUp() {
        // Called inline, not on a thread, so the previous JmDNS instance and lock are released
        // before new ones replace the fields.
        clearJmdnsRun.run();
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        lock = wifi.createMulticastLock("mylockthereturn");
        // With reference counting, each acquire must be matched by a release, which clearJmdnsRun
        // provides; holding the lock lets the Wi-Fi interface pass the multicast packets that mDNS
        // uses.
        lock.setReferenceCounted(true);
        lock.acquire();
        Log.i(TAG, "setUp");
        // Lets notifyUser schedule its refresh chain again for this scan.
        runRefresh = false;
        try {
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int intaddr = wifiinfo.getIpAddress();

            // getIpAddress returns the address with its first octet in the lowest byte, so bytes
            // are taken from low to high; for example 0x0101A8C0 gives C0, A8, 01, 01, which is
            // 192.168.1.1.
            byte[] byteaddr = new byte[]{(byte) (intaddr & 0xff), (byte) (intaddr >> 8 & 0xff),
                    (byte) (intaddr >> 16 & 0xff), (byte) (intaddr >> 24 & 0xff)};
            InetAddress addr = InetAddress.getByAddress(byteaddr);
            Log.i("ADDRESS", "addr:" + addr);
            // Binding to the Wi-Fi address makes JmDNS send and listen on that interface.
            jmdns = JmDNS.create(addr);
            jmdns.addServiceListener(type, listener = new ServiceListener() {

                @Override
                public void serviceAdded(final ServiceEvent event) {
                    // mNasList is read and cleared on the UI thread, so it is changed there too
                    handler.post(new Runnable() {
                        public void run() {
                            // The duplicate check compares service names case-insensitively, so
                            // repeated announcements of one server add one row; a new row is shown
                            // only when the next refresh rebuilds the adapter.
                            boolean find = false;
                            for (int i = 0; i < mNasList.size(); i++) {
                                CloudListItem checkItem = mNasList.get(i);
                                // check duplicate
                                if (checkItem.getServerName().equalsIgnoreCase(event.getName())) {
                                    find = true;
                                    Log.e(TAG, "FOUND");
                                    break;
                                }
                            }

                            if (!find) {
                                CloudListItem item = new CloudListItem();
                                // The host is the service name plus the port field set by the
                                // broadcast receiver; the resolve request later strips everything
                                // from the last colon to get the name back.
                                item.setHost(event.getName() + ":" + port);
                                item.setUserName(event.getName());
                                item.setServerName(event.getName());
                                item.setDescription("null");
                                item.setCloudType(EnumMember.Type.Velveza);
                                item.setImage(R.drawable.favorite_img);
                                mNasList.add(item);
                            }
                        }
                    });
                }

                @Override
                public void serviceRemoved(ServiceEvent ev) {
                }

                @Override
                public void serviceResolved(final ServiceEvent ev) {
                    count++;
                    Log.v(TAG, "ev:" + ev.toString());

                    // Unlike serviceAdded, this callback is not posted to handler, and it acts
                    // only for the service the user selected.
                    if (goResolvedService && ev.getName().equals(resolvingName)) {
                        goResolvedService = false;
                        // 連至雲端
                        Intent intent = new Intent(LoginByNasActivity.this, LoginByHostIpActivity.class);
                        // Only the first host address is used; a TXT property missing from the
                        // record becomes the string "null" through String.valueOf.
                        intent.putExtra("cloud_ip", ev.getInfo().getHostAddresses()[0] + ":" + String.valueOf(ev.getInfo().getPort()));
                        intent.putExtra("enableHttp", String.valueOf(ev.getInfo().getPropertyString("httpenabled")));
                        intent.putExtra("enableHttps", String.valueOf(ev.getInfo().getPropertyString("httpsenabled")));
                        intent.putExtra("portHttp", String.valueOf(ev.getInfo().getPropertyString("httpport")));
                        intent.putExtra("portHttps", String.valueOf(ev.getInfo().getPropertyString("httpsport")));
                        startActivity(intent);
                        finish();
                    }
                }

            });
        } catch (Exception e) {
            // On any failure the dialog is closed and refreshLock cleared so the user can refresh;
            // the multicast lock stays held until the next teardown.
            e.printStackTrace();
            loading.dismiss();
            refreshLock = false;
        }
    }

    /**
     * Debug helper: deletes the old logcat dump, reads the current log buffer with logcat -d and
     * writes it to external storage, then appends each argument on its own line between =====
     * markers to a second file, which grows across calls.
     */
    public void saveLog(String... str) {
        // save debug file
        String path_debug = Environment.getExternalStorageDirectory().getAbsolutePath();
        File des_debug = new File(path_debug + "/velveza_logcat_debug.txt");
        if (des_debug.exists()) {
            des_debug.delete();
        }

        Process process_debug;
        try {
            process_debug = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader_debug = new BufferedReader(new InputStreamReader(process_debug.getInputStream()));
            StringBuilder log_debug = new StringBuilder();
            String line_debug = "";
            // Lines are joined in the order read, with no separator added between them.
            while ((line_debug = bufferedReader_debug.readLine()) != null) {
                log_debug.append(line_debug);
            }
            FileWriter fw_debug = null;

            fw_debug = new FileWriter(path_debug + "/velveza_logcat_debug.txt", true);
            fw_debug.flush();
            fw_debug.append(log_debug);

            fw_debug.close();

        }
        catch (IOException e) {
        }

        // save input info
        try {
            FileWriter fw = new FileWriter(path_debug + "/auto_login_info_output.txt", true);
            fw.flush();
            fw.append("=====\n");
            for (int i = 0; i < str.length; i++)
                fw.append(str[i] + "\n");
            fw.append("=====\n");
            fw.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ui
    Runnable refreshUI = new Runnable() {
        @Override
        public void run() {
            // The adapter is replaced rather than notified, so the position saved by
            // scrollListener is applied again with setSelection.
            mAdapter = new CloudAdapter(LoginByNasActivity.this, mNasList, R.layout.list_item_cloud);
            if (showList)
                mLsvNASList.setAdapter(mAdapter);
            mLsvNASList.setSelection(currentIndex);
            if (mLsvNASList.getCount() > 0) {
                String txtFormat = getResources().getString(R.string.FIND_SERVER_MSG);
                String msg = String.format(txtFormat, mLsvNASList.getCount());
            }
            // Dismisses the dialog even when nothing was found, ending the wait about ten seconds
            // after the scan started: 5000 ms before notifyUser, plus 5000 ms before this
            // runnable.
            if (loading.isShowing()) {
                loading.dismiss();
                refreshLock = false;
            }

        }
    };

    Runnable secondRefreshUI = new Runnable() {
        @Override
        public void run() {
            // Same steps as refreshUI, then discovery ends with a JmDNS teardown on a worker
            // thread.
            mAdapter = new CloudAdapter(LoginByNasActivity.this, mNasList, R.layout.list_item_cloud);
            if (showList)
                mLsvNASList.setAdapter(mAdapter);
            mLsvNASList.setSelection(currentIndex);
            if (mLsvNASList.getCount() > 0) {
                String txtFormat = getResources().getString(R.string.FIND_SERVER_MSG);
                String msg = String.format(txtFormat, mLsvNASList.getCount());
            }
            if (loading.isShowing()) {
                loading.dismiss();
                refreshLock = false;
            }
            new Thread(clearJmdnsRun).start();
        }
    };
    boolean runRefresh = false;

    private void notifyUser() {
        // runRefresh lets only the first call after setUp schedule the refresh chain; setUp clears
        // it for the next scan.
        if (!runRefresh) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    count = 0;
                    // The dialog closes early only when at least one server was found; otherwise
                    // it stays open until refreshUI runs five seconds later.
                    if (mNasList.size() > 0 && loading.isShowing()) {
                        /* Dismiss the progress dialog */
                        loading.dismiss();
                        refreshLock = false;
                    }

                    mAdapter = new CloudAdapter(LoginByNasActivity.this, mNasList, R.layout.list_item_cloud);
                    if (showList)
                        mLsvNASList.setAdapter(mAdapter);
                    size = mNasList.size();

                    if (mLsvNASList.getCount() > 0) {
                        String txtFormat = getResources().getString(R.string.FIND_SERVER_MSG);
                        String msg = String.format(txtFormat, mLsvNASList.getCount());
                    }
                    Log.v(TAG, "itemList size : " + mNasList.size());

                    // 5秒後刷新一次
                    handler.postDelayed(refreshUI, 5 * 1000);
                }
            }, 0);
            runRefresh = true;
        }
    }

    Runnable secondSetUp = new Runnable() {
        @Override
        public void run() {
            // Wrapper so that setUp runs on the thread started by scanRun.
            setUp();
        }
    };

    /**
     * listview listener
     */
    // scroll
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Scroll state changes are ignored; only the position matters.
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    break;

                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Records the first visible row for the refresh runnables to restore.
            currentIndex = firstVisibleItem;
        }
    };

}
