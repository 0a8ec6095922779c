package com.velveza.aidata.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.cloud.FileActionActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import nasstub.NasStandIn;

/**
 * Base of the jobs' tests: the NAS stand-in on a fresh folder (share folders home/admin and Public,
 * account admin/admin), and the app past its first-run consent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected NasStandIn nas;
    protected File root;
    protected Context app;

    @Before
    public void startStandIn() throws Exception {
        root = folder.newFolder("nas");
        new File(root, "home/admin").mkdirs();
        new File(root, "Public").mkdirs();
        Map<String, String> accounts = new HashMap<String, String>();
        accounts.put("admin", "admin");
        accounts.put("guest", "guest");
        nas = new NasStandIn(root, accounts, 0);
        nas.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putBoolean("ShouldShow", false).commit();
    }

    @After
    public void stopStandIn() {
        // requests still under way deliver now, while the stand-in and this test's app still exist
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                || !shadowOf(Looper.getMainLooper()).isIdle())) {
            AppDriver.settle(100);
        }
        nas.stop();
        // LoginByNasActivity sets a VM policy that kills the process; each test is a fresh app run
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
    }

    /** Waits until no request has been under way for half a second, without delivering any reply to the app. */
    protected static void awaitRequests() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        long idleSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - idleSince < 500 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                idleSince = System.currentTimeMillis();
            }
        }
    }

    /** Opens the add popup's row and signs in through the form it leads to; returns what the app starts next. */
    protected Intent signIn(int row, String host, String account, String password, boolean auto) throws Exception {
        ActivityController<CloudActivity> cloud = Robolectric.buildActivity(CloudActivity.class).setup();
        View tapped = new View(cloud.get());
        tapped.setId(row);
        cloud.get().onClickAddCloud(tapped);
        cloud.pause().stop();
        return submit(AppDriver.open(AppDriver.nextStarted(2000)), host, account, password, auto);
    }

    protected Intent submit(Activity form, String host, String account, String password, boolean auto) {
        if (host != null) {
            ((EditText) form.findViewById(R.id.edt_cloud_id)).setText(host);
            ((EditText) form.findViewById(R.id.edt_port)).setText(String.valueOf(nas.getPort()));
        }
        ((EditText) form.findViewById(R.id.edt_username)).setText(account);
        ((EditText) form.findViewById(R.id.edt_password)).setText(password);
        ((ToggleButton) form.findViewById(R.id.auto_toggle)).setChecked(auto);
        shadowOf(form).clickMenuItem(R.id.action_login);
        return AppDriver.nextStarted(8000);
    }

    protected Intent signInByHostIp(String account, boolean auto) throws Exception {
        return signIn(R.id.rlvbtn_login_by_hostip, "127.0.0.2", account, account, auto);
    }

    /** Signs in as admin by host/IP and shows the share-folder index the app opens. */
    protected FileIndexActivity signInToIndex() throws Exception {
        FileIndexActivity index = AppDriver.open(signInByHostIp("admin", false));
        AppDriver.settle(1500);
        return index;
    }

    /** Types a keyword into the index's search box and submits it; shows the screen the app opens. */
    protected static FileListActivity search(FileIndexActivity index, String keyword) throws Exception {
        MenuItem item = ((Toolbar) index.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView box = (SearchView) item.getActionView();
        shadowOf(index).setCurrentFocus(box);
        box.setQuery(keyword, true);
        return show(AppDriver.nextStarted(1500));
    }

    /** Opens the folder chooser the app started, goes up ups folders, walks down the named ones and confirms. */
    protected static FileActionActivity chooseFolder(Intent started, int ups, String... names) throws Exception {
        FileActionActivity chooser = AppDriver.open(started);
        AppDriver.settle(800);
        for (int i = 0; i < ups; i++) {
            chooser.onBackPressed();
            AppDriver.settle(800);
        }
        ListView list = (ListView) chooser.findViewById(R.id.lsv_action_folders);
        for (String name : names) {
            tapFolder(list, name);
        }
        shadowOf(chooser).clickMenuItem(R.id.action_done);
        return chooser;
    }

    private static void tapFolder(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((FileData) list.getAdapter().getItem(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                AppDriver.settle(800);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** Opens a screen the app started and lets it load. */
    protected static <T extends Activity> T show(Intent intent) throws Exception {
        T screen = AppDriver.open(intent);
        AppDriver.settle(1500);
        return screen;
    }

    protected static PullToRefreshListView list(Activity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.lsv_folders);
    }

    protected static List<String> names(Activity screen) {
        ListView rows = list(screen).getRefreshableView();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof FileData) {
                names.add(((FileData) rows.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    /** Taps the row showing name; returns what the app starts (null if nothing). */
    protected static Intent tap(Activity screen, String name) {
        ListView rows = list(screen).getRefreshableView();
        int position = 1 + names(screen).indexOf(name);
        rows.performItemClick(null, position, position);
        return AppDriver.nextStarted(1500);
    }

    protected File write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** The file's text, or null while it is missing (a replaced file is deleted before it is written). */
    protected static String read(File file) throws Exception {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (NoSuchFileException e) {
            return null;
        }
    }

    /** Runs the app until the file holds text, or ms pass; returns what it holds. */
    protected static String awaitText(File file, String text, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!text.equals(read(file)) && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        return read(file);
    }
}
