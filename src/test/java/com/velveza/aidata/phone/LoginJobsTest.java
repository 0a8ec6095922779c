/*
 * Robolectric tests that drive the app's login flows from end to end against the server object
 * `nas` from the base class. The flows covered are sign-in by host/IP, by cloud ID, by LAN
 * discovery and by hand-off from another app, then reuse and management of saved entries, upgrade
 * of an older member database, session revival and sign-out. Each test works through AppDriver:
 * nextStarted takes the Intent the app last started, and open turns it into the next live screen.
 * Results are checked in DBMember, shared preferences, toasts and the class of the started screen.
 * The helpers lay out list rows, poll the LAN scan list and put Wi-Fi on 127.0.0.1.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.FinishActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.login.AccountChooser;
import com.velveza.aidata.phone.activity.login.LoginByHostIpActivity;
import com.velveza.aidata.phone.activity.login.LoginByNasActivity;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.adapter.module.CloudListItem;
import com.velveza.aidata.phone.utility.helper.HelperRevive;
import com.velveza.aidata.phone.utility.helper.db.DBMember;
import com.velveza.library.login.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

public class LoginJobsTest extends StandInTest {

    /**
     * populateItems lays out the adapter's rows as child views; without it a Robolectric ListView
     * has no children, and the getChildAt calls in the tests would return null.
     */
    private ListView savedList(CloudActivity cloud) {
        ListView list = (ListView) cloud.findViewById(R.id.lsv_cloud_list);
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Compares by the component's class name, so the intent must be explicit; an intent without a
     * component makes getComponent() return null and the call throws a NullPointerException.
     */
    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void addNasByHostIp() throws Exception {
        assertStarted(FileIndexActivity.class, signInByHostIp("admin", false));
        ArrayList<Member> saved = new DBMember(app).getMembers();
        assertEquals(1, saved.size());
        assertEquals(nas.getHostId(), saved.get(0).getHostId());
        assertEquals("127.0.0.2:" + nas.getPort(), saved.get(0).getHost());
    }

    @Test
    public void addNasByCloudId() throws Exception {
        assertStarted(FileIndexActivity.class, signIn(R.id.rlvbtn_login_by_cloud_id, "standin", "admin", "admin", false));
        Member saved = new DBMember(app).getMembers().get(0);
        assertEquals("standin", saved.getCloudId());
        assertTrue(saved.getHost().contains("127.0.0.1"));
    }

    @Test
    public void signInRefusedOrUnreachableSavesNothing() throws Exception {
        // Three refusals, each returning null (no screen started) and each with its own toast: a
        // wrong password, an unknown cloud ID and an empty account. Each toast is checked right
        // after its attempt, because only the latest toast can be read.
        assertNull(signIn(R.id.rlvbtn_login_by_hostip, "127.0.0.2", "admin", "wrong", false));
        assertEquals(app.getString(R.string.err_msg_auth_fail), ShadowToast.getTextOfLatestToast());
        assertNull(signIn(R.id.rlvbtn_login_by_cloud_id, "nosuchid", "admin", "admin", false));
        assertEquals(app.getString(R.string.msg_connect_error), ShadowToast.getTextOfLatestToast());
        assertNull(signIn(R.id.rlvbtn_login_by_hostip, "127.0.0.2", "", "admin", false));
        assertEquals(app.getString(R.string.msg_login_input_error), ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may leave a member row behind.
        assertTrue(new DBMember(app).getMembers().isEmpty());
    }

    /** Puts the phone's Wi-Fi on loopback, where the stand-in advertises itself. */
    private WifiManager wifiOnLoopback() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        return manager;
    }

    /** Runs the scan screen until its list shows found NAS through an adapter other than the one given. */
    private static ListView scanned(Activity scan, Object before) throws Exception {
        ListView found = (ListView) scan.findViewById(R.id.lsv_nas_list);
        // Waits at most 150 rounds, each a real 100 ms sleep (for background discovery threads)
        // plus 100 ms of main-looper time (for posts to the UI). That comes to about 15 s of wall
        // time. The loop stops once the adapter differs from `before` and holds rows; with
        // `before` null, a still-null adapter keeps it looping. On timeout the list is returned as
        // it is.
        for (int i = 0; i < 150 && (found.getAdapter() == before || found.getAdapter().getCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return found;
    }

    /** Counts the live threads of the app's mDNS instances (the stand-in's left out). */
    private int mdnsThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Names starting with "JmDNS(" followed by the server's name belong to `nas` and are
            // skipped, so only the app's own mDNS threads are counted.
            if (t.getName().startsWith("JmDNS(") && !t.getName().startsWith("JmDNS(" + nas.getServerName())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void findNasOnTheLan() throws Exception {
        wifiOnLoopback();
        ActivityController<CloudActivity> cloud = Robolectric.buildActivity(CloudActivity.class).setup();
        // onClickAddCloud receives a plain View carrying the auto-discovery button's id, so the
        // real button never has to be found.
        View tapped = new View(cloud.get());
        tapped.setId(R.id.rlvbtn_login_by_auto_discovery);
        cloud.get().onClickAddCloud(tapped);
        // Pausing and stopping the list screen, as happens when the scan screen covers it, lets
        // the scan run without it in front.
        cloud.pause().stop();
        Activity scan = AppDriver.open(AppDriver.nextStarted(2000));
        ListView found = scanned(scan, null);
        shadowOf(found).populateItems();
        int row = 0;
        // Walks the rows until the name is the server name joined to the port by "-"; a server "n"
        // on port 8001 is listed as "n-8001".
        while (!((CloudListItem) found.getAdapter().getItem(row)).getServerName().equals(nas.getServerName() + "-" + nas.getPort())) {
            row++;
        }
        // Tapping the found server opens the host/IP form with cloud_ip set to the discovered
        // address, not the one used by the host/IP tests.
        found.getChildAt(row).findViewById(R.id.server_layout).performClick();
        Intent form = AppDriver.nextStarted(8000);
        assertStarted(LoginByHostIpActivity.class, form);
        assertEquals("127.0.0.1:" + nas.getPort(), form.getStringExtra("cloud_ip"));
        // submit gets null for the host, so the form's prefilled cloud_ip is what signs in.
        assertStarted(FileIndexActivity.class, submit(AppDriver.open(form), null, "admin", "admin", false));
    }

    @Test
    public void lanScanLetsGoOfMulticastAndReceiversWhenLeft() throws Exception {
        WifiManager wifi = wifiOnLoopback();
        // Baseline taken before the scan screen exists, so that threads left over from earlier
        // tests do not count against this one.
        int threads = mdnsThreads();
        ActivityController<LoginByNasActivity> scan = Robolectric.buildActivity(LoginByNasActivity.class).setup();
        ListView found = scanned(scan.get(), null);
        // A refresh must replace the adapter; waiting for an adapter other than the first proves
        // that a second scan completed.
        scan.get().goRefresh(null);
        scanned(scan.get(), found.getAdapter());
        // Repeated pause/resume cycles must not pile up registrations: exactly one receiver may
        // answer "server_list_filter" afterwards.
        scan.pause().resume().pause().resume();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("server_list_filter")).size());
        // After destroy and 2 s of settling, no Wi-Fi lock may still be held and the app's mDNS
        // thread count must be back to the baseline.
        scan.pause().stop().destroy();
        AppDriver.settle(2000);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
        assertEquals(threads, mdnsThreads());
    }

    @Test
    public void signInHandedOverByAnotherApp() throws Exception {
        // The launcher intent for the app's own package carries the extras another app sends:
        // host, account, password, port and SSL each go through Des3.encode, while Apk_CloudId is
        // passed plain and empty.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("Apk_Host", Des3.encode("127.0.0.2"));
        launch.putExtra("Apk_Account", Des3.encode("admin"));
        launch.putExtra("Apk_Password", Des3.encode("admin"));
        launch.putExtra("Apk_Port", Des3.encode(String.valueOf(nas.getPort())));
        launch.putExtra("Apk_SSL", Des3.encode("false"));
        launch.putExtra("Apk_CloudId", "");
        AppDriver.open(launch);
        // The hand-off must sign in with no tap and store the server's host ID.
        assertStarted(FileIndexActivity.class, AppDriver.nextStarted(10000));
        assertEquals(nas.getHostId(), new DBMember(app).getMembers().get(0).getHostId());
    }

    @Test
    public void savedNasSignsInAgainOrOffersItsAccounts() throws Exception {
        // With one account saved, tapping the NAS row signs straight in.
        signInByHostIp("admin", false);
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        ListView list = savedList(cloud);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertStarted(FileIndexActivity.class, AppDriver.nextStarted(8000));

        // A second account for the same NAS changes the same tap: it now opens AccountChooser
        // listing both accounts, admin and guest.
        signInByHostIp("guest", false);
        cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        list = savedList(cloud);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AccountChooser chooser = AppDriver.open(AppDriver.nextStarted(2000));
        assertEquals(2, ((ListView) chooser.findViewById(R.id.listview_account)).getAdapter().getCount());
    }

    @Test
    public void manageSavedNas() throws Exception {
        signInByHostIp("admin", false);
        ActivityController<CloudActivity> listScreen = Robolectric.buildActivity(CloudActivity.class).setup();
        ListView list = savedList(listScreen.get());
        // add another account to the NAS: the host/IP form, host kept, account blank
        list.getChildAt(0).findViewById(R.id.add_acount_icon).performClick();
        // The list screen is paused and stopped as if covered by the form it started.
        listScreen.pause().stop();
        Intent addForm = AppDriver.nextStarted(2000);
        assertStarted(LoginByHostIpActivity.class, addForm);
        assertStarted(FileIndexActivity.class, submit(AppDriver.open(addForm), null, "guest", "guest", false));
        // Both accounts are filed under the one host ID.
        assertEquals(2, new DBMember(app).getMemberAccounts(nas.getHostId()).size());

        // edit mode: delete one account in the account chooser, then the NAS with the rest
        ActivityController<CloudActivity> edit = Robolectric.buildActivity(CloudActivity.class).setup();
        // Edit mode changes what tapping a row does: it opens the account chooser to manage
        // accounts instead of signing in.
        shadowOf(edit.get()).clickMenuItem(R.id.menu_edit);
        savedList(edit.get()).getChildAt(0).findViewById(R.id.server_layout).performClick();
        edit.pause().stop();
        AccountChooser chooser = AppDriver.open(AppDriver.nextStarted(2000));
        ListView accounts = (ListView) chooser.findViewById(R.id.listview_account);
        shadowOf(accounts).populateItems();
        // Row 1 is the second account. Its delete icon raises a confirmation dialog, and only the
        // positive button removes it.
        accounts.getChildAt(1).findViewById(R.id.icon_delete).performClick();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, new DBMember(app).getMemberAccounts(nas.getHostId()).size());

        // A fresh list screen, so the rows reflect the database after the account was deleted.
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(cloud).clickMenuItem(R.id.menu_edit);
        list = savedList(cloud);
        list.getChildAt(0).findViewById(R.id.imgbtn_cloud_logout).performClick();
        // Runs the main looper so the confirmation dialog is showing before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Logging out the NAS in edit mode also removes the account that was left.
        assertTrue(new DBMember(app).getMembers().isEmpty());
    }

    /** Starts the app over the login that an older version saved in its own schema, password in plain text. */
    private CloudActivity startOverVersion(int version) throws Exception {
        // Removes any database left by earlier steps so that the file holds only this schema.
        // mkdirs is needed because the databases folder may not exist yet.
        app.deleteDatabase("aidata.db.member");
        File file = app.getDatabasePath("aidata.db.member");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE Member (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, user TEXT, acct TEXT,"
                + " password TEXT, host TEXT, port TEXT, sid TEXT, encry TEXT, _cloudid TEXT, _ddns TEXT, _wanip TEXT,"
                + " _ip_array TEXT, _mac_array TEXT, _description TEXT, _host_id TEXT, _server_name TEXT, _ssl_only TEXT)");
        db.execSQL("INSERT INTO Member (type, user, acct, password, host, port, _host_id, _ssl_only)"
                + " VALUES (11, 'nas', 'admin', 'admin', '127.0.0.2', ?, ?, 'false')",
                new Object[] {String.valueOf(nas.getPort()), nas.getHostId()});
        // Marks the file with the given schema version before the app first opens it; the app then
        // has to read the row from that version's layout.
        db.setVersion(version);
        db.close();
        AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits up to 10 s for the screen the launcher starts, which is expected to be the NAS
        // list.
        return AppDriver.open(AppDriver.nextStarted(10000));
    }

    @Test
    public void loginSavedByAnOlderVersionIsListedAndDeleted() throws Exception {
        // A login saved under version 4 must be listed and removable in edit mode.
        CloudActivity cloud = startOverVersion(4);
        shadowOf(cloud).clickMenuItem(R.id.menu_edit);
        ListView list = savedList(cloud);
        assertEquals(1, list.getCount());
        list.getChildAt(0).findViewById(R.id.imgbtn_cloud_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(new DBMember(app).getMembers().isEmpty());
        // Under version 3 the same row must not be listed at all.
        assertEquals(0, savedList(startOverVersion(3)).getCount());
    }

    @Test
    public void editSavedLogin() throws Exception {
        signInByHostIp("admin", false);
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(cloud).clickMenuItem(R.id.menu_edit);
        ListView list = savedList(cloud);
        list.getChildAt(0).findViewById(R.id.server_layout).performClick();
        Activity form = AppDriver.open(AppDriver.nextStarted(2000));
        // The edit form comes prefilled with the saved account; the description typed here must be
        // persisted when the form is submitted.
        assertEquals("admin", ((EditText) form.findViewById(R.id.edt_username)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_description)).setText("office");
        assertStarted(FileIndexActivity.class, submit(form, null, "admin", "admin", false));
        assertEquals("office", new DBMember(app).getMembers().get(0).getDescription());
    }

    @Test
    public void autoSignInAtLaunch() throws Exception {
        // Passing true saves the login so that a CloudActivity opened with from_launcher signs in
        // by itself, with no tap.
        signInByHostIp("admin", true);
        Intent fromLauncher = new Intent(app, CloudActivity.class).putExtra("from_launcher", true);
        Robolectric.buildActivity(CloudActivity.class, fromLauncher).setup();
        assertStarted(FileIndexActivity.class, AppDriver.nextStarted(8000));
    }

    @Test
    public void wakeSavedNas() throws Exception {
        signInByHostIp("admin", false);
        // Points the wake packets at loopback on the port where `nas` listens for them. commit()
        // writes synchronously, so the values are there before the list screen reads them.
        app.getSharedPreferences("AiData_State", 0).edit()
                .putString("WolAddress", "127.0.0.1").putInt("WolPort", nas.getWolPort()).commit();
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        savedList(cloud).getChildAt(0).findViewById(R.id.wol_icon).performClick();
        AppDriver.settle(1000);
        // The host ID must be among the addresses `nas` reports as woken.
        assertTrue(nas.getWokenMacs().contains(nas.getHostId()));
    }

    @Test
    public void endedSessionIsRevivedWithANewSignIn() throws Exception {
        signInByHostIp("admin", false);
        String oldSid = AiDataApp.getCurrentMember().getSid();
        nas.expireSessions();
        // After the server drops its sessions, advancing the main looper by REVIVE_PERIOD_MS lets
        // the revive timer fire; settle then gives the new sign-in time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HelperRevive.REVIVE_PERIOD_MS));
        AppDriver.settle(2000);
        // The member must hold a new session ID, and it must be the same one User reports.
        assertNotEquals(oldSid, AiDataApp.getCurrentMember().getSid());
        assertEquals(User.getSid(), AiDataApp.getCurrentMember().getSid());
    }

    @Test
    public void backFromTheBackgroundChecksTheSession() throws Exception {
        Intent index = signInByHostIp("admin", false);
        FileIndexActivity screen = AppDriver.open(index);
        ((AiDataApp) app).wasInBackground = true;
        nas.stop();
        Robolectric.buildActivity(FileIndexActivity.class, index).setup();
        // A second FileIndexActivity built from the same intent runs the check and must send the
        // user to the launcher within 30 s. The first screen is left unfinished.
        assertStarted(LauncherActivity.class, AppDriver.nextStarted(30000));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void signOutExitAndSwitchNas() throws Exception {
        FileIndexActivity index = AppDriver.open(signInByHostIp("admin", false));
        // Back on the index asks for confirmation; confirming starts FinishActivity and then the
        // NAS list, in that order.
        index.onBackPressed();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertStarted(FinishActivity.class, AppDriver.nextStarted(2000));
        assertStarted(CloudActivity.class, AppDriver.nextStarted(2000));

        index = AppDriver.open(signInByHostIp("admin", false));
        shadowOf(index).clickMenuItem(R.id.action_logout);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertStarted(CloudActivity.class, AppDriver.nextStarted(2000));
        // Signing out by the menu must leave hostId as an empty string; the null default shows
        // that the key is still present.
        assertEquals("", app.getSharedPreferences("AUTO_SIGNIN_PREF", 0).getString("hostId", null));

        index = AppDriver.open(signInByHostIp("admin", false));
        android.widget.ExpandableListView drawer = (android.widget.ExpandableListView) index.findViewById(R.id.left_drawer);
        shadowOf(drawer).populateItems();
        // Drawer child 3 is the switch-server entry. Its intent carries switch_server=true, and
        // opening it must sign in again.
        drawer.performItemClick(drawer.getChildAt(3), 3, 0);
        Intent switchTo = AppDriver.nextStarted(2000);
        assertTrue(switchTo.getBooleanExtra("switch_server", false));
        AppDriver.open(switchTo);
        assertStarted(FileIndexActivity.class, AppDriver.nextStarted(8000));
    }
}
