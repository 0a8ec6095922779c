/*
 * Drives the app end to end under Robolectric against a local NAS server reached on
 * `nas.getPort()`. Each test signs in through the cloud screens, copies NAS paths into EZ Sync
 * folder 1 with the server's copy CGI, and opens the EZ Sync screen from the home list. It then
 * acts through taps, long-presses, action sheets and menu items. Results are checked in the
 * server's `.ezsync/index.json` and stored copies under `root`, and in the views. The helpers
 * share `home`, `ezIntent` and `ez`, so `ezSync` must run before `row`, `tap`, `act` or `reopen`,
 * and `settle` follows each action so background loads finish before asserting.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.cloud.actions.CreateShareLink;
import com.velveza.aidata.phone.activity.media.fullscreen.FullScreenActivity;
import com.velveza.aidata.phone.ezsync.EzSyncMainActivity;
import com.velveza.aidata.phone.ezsync.Utilities.EzFileListTool;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzRecyclebin;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzRemove;
import com.velveza.aidata.phone.ezsync.Utilities.UtilGetFolderList;
import com.velveza.aidata.phone.ezsync.Utilities.UtilUpdateMataData;
import com.velveza.aidata.phone.ezsync.model.EzSyncFile;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.DownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Scanner;

public class EzSyncJobsTest extends StandInTest {
    /**
     * Home screen set by openHome; position 1 of its list is the row that ezSync clicks to reach
     * EZ Sync.
     */
    private Activity home;
    /**
     * Intent that started the EZ Sync screen, kept so reopen can build a fresh instance after
     * server data changed.
     */
    private Intent ezIntent;
    /**
     * Current EZ Sync screen; null until reopen first runs, which is why busy checks it before
     * looking for the footer spinner.
     */
    private EzSyncMainActivity ez;

    /** Signs in by host/IP through the app's screens and opens the home screen (FileIndexActivity). */
    private void signIn() throws Exception {
        // setup() moves the activity through create, start and resume so its click handler can
        // run.
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        // onClickAddCloud is handed a bare view carrying the host/IP button's id, which selects
        // the host/IP login path.
        View tapped = new View(cloud);
        tapped.setId(R.id.rlvbtn_login_by_hostip);
        cloud.onClickAddCloud(tapped);
        // The login form is the next started activity, awaited up to 2 s.
        Activity form = AppDriver.open(AppDriver.nextStarted(2000));
        ((EditText) form.findViewById(R.id.edt_cloud_id)).setText("127.0.0.2");
        ((EditText) form.findViewById(R.id.edt_username)).setText("admin");
        ((EditText) form.findViewById(R.id.edt_password)).setText("admin");
        ((EditText) form.findViewById(R.id.edt_port)).setText(String.valueOf(nas.getPort()));
        // Submitting signs in over the network, so the home screen is awaited for up to 10 s
        // rather than 2.
        shadowOf(form).clickMenuItem(R.id.action_login);
        openHome(AppDriver.nextStarted(10000));
    }

    /** Opens the home screen and runs it until its list (the "EZ Sync" row and the share folders) shows. */
    private void openHome(Intent intent) throws Exception {
        home = AppDriver.open(intent);
        ListView rows = ((PullToRefreshListView) home.findViewById(R.id.lsv_folders)).getRefreshableView();
        // Polls in 300 ms steps until at least 3 rows show or 10 s pass; a slow listing then fails
        // in later asserts, not here.
        for (long end = System.currentTimeMillis() + 10000; rows.getCount() < 3 && System.currentTimeMillis() < end; ) {
            AppDriver.settle(300);
        }
        // One more settle lets work queued by the last load finish before the caller taps rows.
        AppDriver.settle(300);
    }

    /**
     * Signs in, imports the given NAS paths into the EZ Sync root, and taps the home screen's "EZ Sync" row
     * (after emptying FileProvider's static cache, which would keep an earlier test's folders).
     */
    private void ezSync(String... nasPaths) throws Exception {
        // sCache is a private static field, so reflection opens it and get(null) reads it without
        // an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        signIn();
        for (String path : nasPaths) {
            // Every path goes into EZ Sync folder uid 1, the parent later tests expect ("1") for
            // root items.
            seed(path, "1");
        }
        ((PullToRefreshListView) home.findViewById(R.id.lsv_folders)).getRefreshableView().performItemClick(null, 1, 0);
        // The click starts the EZ Sync screen; its intent is saved so reopen can rebuild the
        // screen later.
        ezIntent = AppDriver.nextStarted(2000);
        reopen();
    }

    private void reopen() throws Exception {
        // Replaces ez with a new instance built from the saved intent, so the list is loaded again
        // from the server.
        ez = AppDriver.open(ezIntent);
        settle();
    }

    /** Copies a NAS file or folder into an EZ Sync folder through the stand-in, overwriting. */
    private void seed(String nasPath, String uid) throws Exception {
        get("/portal/apis/fileExplorer/fileExplorer.cgi?act=copy&overwrite=1&total=1&sid=" + AiDataApp.currentSID
                + "&dest_path=ezsync/" + uid + "&file=" + URLEncoder.encode(nasPath, "UTF-8"));
    }

    /**
     * Calls the server's EZ Sync CGI directly, outside the app, for the given act and client id;
     * tests search the raw JSON body for fragments such as "success":true.
     */
    private String ezCgi(String act, String clientId) throws Exception {
        return get("/portal/apis/backupRestore/ezsync.cgi?act=" + act + "&user=admin&client_id=" + clientId);
    }

    private String get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + nas.getPort() + pathAndQuery).openConnection();
        // For status 400 or more getInputStream throws, so the error stream is read instead and
        // the caller always gets the body as text.
        return read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
    }

    private static String read(InputStream in) {
        // The \A delimiter makes the first token the whole stream; with an empty stream there is
        // no token and an empty string is returned.
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = s.hasNext() ? s.next() : "";
        s.close();
        return text;
    }

    /** The stand-in's EZ Sync item named name (in its index), or null. */
    private JsonObject item(String name) throws Exception {
        String index = read(new File(root, ".ezsync/index.json"));
        // Scans every entry of the index's items object and returns the first whose name matches,
        // so with duplicate names the map's order decides.
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(index).getAsJsonObject().getAsJsonObject("items").entrySet()) {
            if (name.equals(e.getValue().getAsJsonObject().get("name").getAsString())) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private String content(String name) throws Exception {
        // Stored copies are named by the item's uid under .ezsync/files; for an unknown name item
        // returns null and this line throws a NullPointerException.
        return read(new File(root, ".ezsync/files/" + item(name).get("uid").getAsString()));
    }

    /**
     * Runs the app until no progress dialog and no list footer spinner shows (up to 10 s).
     */
    private void settle() {
        long end = System.currentTimeMillis() + 10000;
        // The do/while runs at least one 300 ms settle even when nothing is busy, so work posted
        // by the last action starts before busy is checked.
        do {
            AppDriver.settle(300);
        } while (busy() && System.currentTimeMillis() < end);
    }

    private boolean busy() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any showing ProgressDialog counts as busy, whichever screen opened it.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        View footer = ez == null ? null : ez.findViewById(R.id.footer_progress);
        // isShown is true only when the footer and all its ancestors are visible, so a hidden list
        // does not count as loading.
        return footer != null && footer.isShown();
    }

    /** The row (of a list or of the action sheet) that shows text. */
    private static View row(View root, String text) {
        View v = find(root, text);
        assertNotNull("no row " + text, v);
        // Climbs from the matched text until the parent is a RecyclerView, so the whole list item
        // is returned rather than its label; assertNotNull fails first when the text is absent.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Depth-first in child order with an exact full-text match; the first hit wins, so a name
        // shown twice resolves to the earlier one in the tree.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View row(String name) {
        // Searches the whole window, action bar included, not only the list.
        return row(ez.getWindow().getDecorView(), name);
    }

    private void tap(String name) {
        row(name).performClick();
        settle();
    }

    /** What the app's content URI names: a file in the folder its FileProvider shares. */
    private String opened(Intent view) throws Exception {
        // The file is found by the content URI's last path segment inside tmpDownlaodedFiles under
        // the external cache directory.
        return read(new File(app.getExternalCacheDir(), "tmpDownlaodedFiles/" + view.getData().getLastPathSegment()));
    }

    /** Long-presses the row named name and taps the action labelled by stringId in the sheet. */
    private void act(String name, int stringId) {
        // The long-press opens the action sheet as the latest dialog; its rows are matched by the
        // localized label of stringId.
        row(name).performLongClick();
        settle();
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(stringId)).performClick();
        settle();
    }

    /** Hands the result of a screen the EZ Sync screen started back to it. */
    private void returnResult(Intent started, Activity child) {
        settle();
        // Robolectric does not deliver a finished child's result on its own, so its result code
        // and data are passed to ez's onActivityResult through receiveResult.
        shadowOf(ez).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Walks the NAS folder chooser the EZ Sync screen started down the named folders and confirms it. */
    private void pickNasFolder(String... names) throws Exception {
        // The chooser must be the next started activity; its intent ties the returned result to
        // that request.
        Intent started = AppDriver.nextStarted(2000);
        returnResult(started, chooseFolder(started, 0, names));
    }

    private String latestMessage() {
        // Reads the most recent alert dialog; if none was shown getLatestAlertDialog gives null
        // and this throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The stand-in's EZ Sync item named name, as the app's model of it. */
    private ArrayList<EzSyncFile> file(String name, String newName) throws Exception {
        // Gson maps the server's index JSON straight onto EzSyncFile, so the index field names
        // must match the model's; the name is then set, keeping it or asking for a rename such as
        // c.txt to d.txt.
        EzSyncFile file = new Gson().fromJson(item(name), EzSyncFile.class);
        file.setName(newName);
        return new ArrayList<EzSyncFile>(Arrays.asList(file));
    }

    /** What an EZ Sync tool tells its listener: "done", a listing's count or an error code; null until it answers. */
    private static class Outcome implements UtilEzRemove.onRemoveCompleteLisener, UtilEzRecyclebin.OnRemoveListener,
            UtilEzRecyclebin.OnRestoreListener, UtilUpdateMataData.OnUpdateCompleteListener,
            UtilGetFolderList.OnGetListCompleteListener {
        /**
         * Null until a completion or error callback runs; each later callback overwrites it.
         */
        String result;

        /**
         * Per-file callbacks leave result untouched, so answer waits for the batch's onComplete or
         * onError.
         */
        public void onRemoved(EzSyncFile srcFile) {
        }

        public void onRestored(EzSyncFile srcFile) {
        }

        public void onComplete() {
            result = "done";
        }

        public void onComplete(ArrayList<EzSyncFile> list, int totalCount, boolean hasMore) {
            // A listing answers with its total as text, e.g. "3" for three items in the folder.
            result = String.valueOf(totalCount);
        }

        public void onError(int errorCode) {
            result = String.valueOf(errorCode);
        }

        /** Runs the app until the tool answers (up to 10 s). */
        String answer() {
            // After 10 s it returns null, so the caller's assertEquals fails showing null instead
            // of hanging.
            for (long end = System.currentTimeMillis() + 10000; result == null && System.currentTimeMillis() < end; ) {
                AppDriver.settle(200);
            }
            return result;
        }
    }

    @Test
    public void deviceLoginWhenNasOpensAndLogoutOnSignOut() throws Exception {
        // Sign-in also logs this device in to EZ Sync; its client id is then valid for get_setting
        // until logout, after which the server answers error_code 5000.
        signIn();
        String client = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        assertTrue(ezCgi("get_setting", client).contains("\"success\":true"));
        shadowOf(home).clickMenuItem(R.id.action_logout);
        // Confirms the logout prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(ezCgi("get_setting", client).contains("\"error_code\":5000"));
    }

    @Test
    public void browsePagesSearchesAndFollowsTheParentChain() throws Exception {
        // 105 files exceed one page: the first load shows 100 items plus one extra adapter item,
        // and scrolling down loads the remaining 5.
        for (int i = 0; i < 105; i++) {
            write("Public/many/f" + i + ".txt", "x");
        }
        write("Public/deep/a/x/note.txt", "n");
        ezSync("/Public/many", "/Public/deep");
        RecyclerView list = (RecyclerView) ez.findViewById(R.id.rcv_ezsync);
        // At the root the adapter holds 3 items plus one extra item.
        assertEquals(3 + 1, list.getAdapter().getItemCount());
        tap("many");
        assertEquals(100 + 1, list.getAdapter().getItemCount());
        // Scrolling to position 100 reaches the extra item, which triggers the next page; settle
        // repeats until all 105 plus the extra item are present or 10 s pass.
        list.scrollToPosition(100);
        for (long end = System.currentTimeMillis() + 10000;
                list.getAdapter().getItemCount() < 105 + 1 && System.currentTimeMillis() < end; ) {
            settle();
        }
        assertEquals(105 + 1, list.getAdapter().getItemCount());

        // Back returns to the root; searching "x" finds folder x under deep/a, and opening it must
        // show the full parent chain in the title.
        ez.onBackPressed();
        settle();
        ez.onQueryTextSubmit("x");
        settle();
        tap("x");
        assertEquals("EZ Sync / deep / a / x", ez.getSupportActionBar().getTitle().toString());
        assertNotNull(row("note.txt"));
    }

    @Test
    public void createFolderRenameMoveAndDelete() throws Exception {
        write("Public/a.txt", "one");
        ezSync("/Public/a.txt");
        // The create-folder screen's result carries the name back to ez, which creates it on the
        // server.
        shadowOf(ez).clickMenuItem(R.id.action_create_folder);
        Intent started = AppDriver.nextStarted(2000);
        Activity create = AppDriver.open(started);
        ((EditText) create.findViewById(R.id.edt_new_folder)).setText("docs");
        shadowOf(create).clickMenuItem(R.id.action_done);
        returnResult(started, create);
        assertEquals("folder", item("docs").get("type").getAsString());

        // The new name comes back through the rename screen's result; the old name must then be
        // gone from the index.
        act("a.txt", R.string.actions_rename);
        started = AppDriver.nextStarted(2000);
        Activity rename = AppDriver.open(started);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("b.txt");
        shadowOf(rename).clickMenuItem(R.id.action_done);
        returnResult(started, rename);
        assertNull(item("a.txt"));

        // Move opens a target picker in the list: entering docs and confirming with action_move
        // reparents b.txt to docs' uid while its stored content stays "one".
        act("b.txt", R.string.actions_move);
        tap("docs");
        shadowOf(ez).clickMenuItem(R.id.action_move);
        settle();
        assertEquals(item("docs").get("uid"), item("b.txt").get("parent"));
        assertEquals("one", content("b.txt"));

        ez.onBackPressed();
        settle();
        // With the recycle bin on, remove marks the folder recycled instead of deleting it from
        // the index.
        act("docs", R.string.actions_remove);
        assertTrue(item("docs").get("recycled").getAsBoolean());
    }

    @Test
    public void openOneFileQueueFoldersAndUpload() throws Exception {
        write("Public/a.txt", "one");
        for (int i = 1; i <= 3; i++) {
            write("Public/pics/s" + i + "/f" + i + ".txt", "f" + i);
        }
        ezSync("/Public/a.txt", "/Public/pics");
        // Tapping a file downloads it and starts an ACTION_VIEW intent; opened reads that
        // downloaded copy.
        row("a.txt").performClick();
        Intent view = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("one", opened(view));

        String target = new HelperSetting(app).getStoragePath();
        // Registers 100000 total, free and available blocks for the storage path so StatFs queries
        // there report space during the folder download.
        ShadowStatFs.registerStats(target, 100000, 100000, 100000);
        // Downloading a folder starts a local picker whose upload button confirms the target.
        act("pics", R.string.actions_download);
        Intent started = AppDriver.nextStarted(2000);
        Activity local = AppDriver.open(started);
        local.findViewById(R.id.btn_upload).performClick();
        returnResult(started, local);
        File pics = new File(target, "pics");
        // Waits up to 10 s until the download helper reports idle and all three nested files
        // exist.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (DownloadHelper.getInstance().getDownloadStatus() || !new File(pics, "s1/f1.txt").exists()
                || !new File(pics, "s2/f2.txt").exists() || !new File(pics, "s3/f3.txt").exists()); ) {
            AppDriver.settle(200);
        }
        for (int i = 1; i <= 3; i++) {
            // Each subfolder must hold exactly its own file, so the tree is recreated and not
            // flattened.
            assertEquals("[f" + i + ".txt]", Arrays.toString(new File(pics, "s" + i).list()));
        }
        assertEquals("f3", read(new File(pics, "s3/f3.txt")));

        File phone = new File(Environment.getExternalStorageDirectory(), "up.txt");
        Files.write(phone.toPath(), "up".getBytes("UTF-8"));
        shadowOf(ez).clickMenuItem(R.id.action_upload);
        started = AppDriver.nextStarted(2000);
        local = AppDriver.open(started);
        settle();
        ((View) find(local.getWindow().getDecorView(), "up.txt").getParent()).performClick();
        local.findViewById(R.id.btn_upload).performClick();
        returnResult(started, local);
        for (long end = System.currentTimeMillis() + 10000; item("up.txt") == null && System.currentTimeMillis() < end; ) {
            AppDriver.settle(200);
        }
        // Uploads land in the folder shown, here the root folder uid 1.
        assertEquals("1", item("up.txt").get("parent").getAsString());
        assertEquals("up", content("up.txt"));
    }

    @Test
    public void photoOpensInThePagerOverTheFolderImages() throws Exception {
        write("Public/pics/a.jpg", "a");
        write("Public/pics/b.png", "b");
        write("Public/pics/notes.txt", "n");
        ezSync("/Public/pics");
        tap("pics");
        row("b.png").performClick();
        FullScreenActivity screen = AppDriver.open(AppDriver.nextStarted(2000));
        settle();
        // Only a.jpg and b.png are images, so the pager has 2 pages and opens at index 1, where
        // b.png follows a.jpg; notes.txt is left out.
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(1, screen.getCurrentPosition());
        assertEquals("b.png", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void recycleBinListsRestoresRemovesAndEmpties() throws Exception {
        write("Public/a.txt", "a");
        write("Public/b.txt", "b");
        write("Public/c.txt", "c");
        ezSync("/Public/a.txt", "/Public/b.txt", "/Public/c.txt");
        // The long-press starts selection on a.txt and the tap adds b.txt; removal from c.txt's
        // sheet must leave all three in the bin, as the later bin actions on each show.
        row("a.txt").performLongClick();
        settle();
        tap("b.txt");
        act("c.txt", R.string.actions_remove);
        tap("Recycle Bin");
        act("a.txt", R.string.RECYCLE_RESTORE);
        assertFalse(item("a.txt").get("recycled").getAsBoolean());
        // Inside the bin, remove deletes for good, and emptying drops c.txt while the restored
        // a.txt keeps its stored content.
        act("b.txt", R.string.actions_remove);
        assertNull(item("b.txt"));
        shadowOf(ez).clickMenuItem(R.id.action_recycle_empty);
        settle();
        assertNull(item("c.txt"));
        assertEquals("a", content("a.txt"));
    }

    @Test
    public void exportToAndImportFromNasFolders() throws Exception {
        write("Public/docs/d.txt", "d");
        write("home/admin/inbox/n.txt", "n");
        ezSync("/Public/docs");
        // Export copies docs into the NAS folder chosen, so home/admin/docs/d.txt appears on disk.
        act("docs", R.string.ezsync_export_to);
        pickNasFolder("home", "admin");
        assertEquals("d", read(new File(root, "home/admin/docs/d.txt")));

        // Import copies the chosen NAS folder into the shown EZ Sync folder (uid 1) and the list
        // shows it.
        shadowOf(ez).clickMenuItem(R.id.action_import);
        pickNasFolder("home", "admin", "inbox");
        assertEquals("1", item("inbox").get("parent").getAsString());
        assertEquals("n", content("n.txt"));
        assertNotNull(row("inbox"));
    }

    @Test
    public void shareLinkServesTheEzSyncFile() throws Exception {
        write("Public/a.txt", "one");
        ezSync("/Public/a.txt");
        act("a.txt", R.string.CREATE_SHARE_LINK);
        CreateShareLink share = AppDriver.open(AppDriver.nextStarted(2000));
        share.shareClipboard(null);
        settle();
        // The greedy leading .* makes the group capture the last http URL in the message; only its
        // path from /share/ is fetched, against the local server port.
        String link = latestMessage().replaceAll("(?s).*(http://\\S+).*", "$1");
        assertEquals("one", get(link.substring(link.indexOf("/share/"))));
    }

    @Test
    public void openingAFileAgainAfterItsVersionChangedShowsTheNewVersion() throws Exception {
        write("Public/a.txt", "one");
        ezSync("/Public/a.txt");
        // The first open downloads "one"; the server copy then becomes "two" and the screen is
        // rebuilt, so the second open must deliver the new version and not the earlier download.
        row("a.txt").performClick();
        AppDriver.nextStarted(5000);
        write("Public/a.txt", "two");
        seed("/Public/a.txt", "1");
        reopen();
        row("a.txt").performClick();
        assertEquals("two", opened(AppDriver.nextStarted(5000)));
    }

    @Test
    public void withTheRecycleBinOffDeleteRemovesForGoodAndTheBinDoesNotOpen() throws Exception {
        // With the bin disabled on the server, remove deletes the item outright and tapping
        // Recycle Bin shows only a not-enabled message.
        nas.setEzRecycleBinEnabled(false);
        write("Public/a.txt", "one");
        ezSync("/Public/a.txt");
        act("a.txt", R.string.actions_remove);
        assertNull(item("a.txt"));
        tap("Recycle Bin");
        assertEquals(app.getString(R.string.recycle_bin_not_enable, app.getString(R.string.ezsync_manager)), latestMessage());
    }

    @Test
    public void aNameThatExistsIsRefusedAndNothingChanges() throws Exception {
        write("Public/a.txt", "one");
        write("Public/docs/d.txt", "d");
        ezSync("/Public/a.txt", "/Public/docs");
        // Creating docs where docs exists is refused: the alert shows and the create screen stays
        // open so the name can be changed.
        shadowOf(ez).clickMenuItem(R.id.action_create_folder);
        Activity create = AppDriver.open(AppDriver.nextStarted(2000));
        ((EditText) create.findViewById(R.id.edt_new_folder)).setText("docs");
        shadowOf(create).clickMenuItem(R.id.action_done);
        settle();
        assertEquals(app.getString(R.string.msg_already_folder_or_file), latestMessage());
        assertFalse(create.isFinishing());

        // Renaming a.txt to docs is refused too; the file, its content and the folder all stay as
        // they were.
        act("a.txt", R.string.actions_rename);
        Intent started = AppDriver.nextStarted(2000);
        Activity rename = AppDriver.open(started);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("docs");
        shadowOf(rename).clickMenuItem(R.id.action_done);
        returnResult(started, rename);
        assertEquals(app.getString(R.string.msg_already_folder_or_file), latestMessage());
        assertNotNull(row("a.txt"));
        assertEquals("one", content("a.txt"));
        assertEquals("folder", item("docs").get("type").getAsString());
    }

    @Test
    public void anExpiredDeviceLoginIsRenewedWhenTheNasOpens() throws Exception {
        write("Public/a.txt", "one");
        ezSync("/Public/a.txt");
        String client = UtilEzLogin.getInstance().mDeviceInfo.getClientID();
        // Logging the device out on the server makes the saved client id stale; reopening home
        // must log in anew, giving a different client id, and the EZ Sync list must load again.
        ezCgi("device_logout", client);
        openHome(home.getIntent());
        assertFalse(client.equals(UtilEzLogin.getInstance().mDeviceInfo.getClientID()));
        reopen();
        assertNotNull(row("a.txt"));
    }

    @Test
    public void aTapWhileTheListRedrawsDoesNotCrashIt() throws Exception {
        write("Public/a.txt", "a");
        write("Public/b.txt", "b");
        ezSync("/Public/a.txt", "/Public/b.txt");
        // The long-press starts selection, then the clicks toggle a.txt off and b.txt on while the
        // list redraws; the test requires no crash and a later remove that recycles b.txt but not
        // a.txt.
        row("a.txt").performLongClick();
        settle();
        row("a.txt").performClick();
        row("b.txt").performClick();
        settle();
        act("b.txt", R.string.actions_remove);
        assertTrue(item("b.txt").get("recycled").getAsBoolean());
        assertFalse(item("a.txt").get("recycled").getAsBoolean());
    }

    @Test
    public void aToolUsedAgainAfterAFailedBatchOrAFullListingStartsAfresh() throws Exception {
        write("Public/a.txt", "a");
        write("Public/b.txt", "b");
        write("Public/c.txt", "c");
        ezSync("/Public/a.txt", "/Public/b.txt", "/Public/c.txt");
        Member member = (Member) ezIntent.getSerializableExtra("member");
        // The tools are driven directly with the screen's member, bypassing the UI, to check that
        // each call starts from a clean state.
        UtilEzRemove remove = new UtilEzRemove(ez, member);
        UtilEzRecyclebin bin = new UtilEzRecyclebin(member);
        UtilUpdateMataData update = new UtilUpdateMataData(ez, member);
        Outcome o;
        ArrayList<EzSyncFile> gone = file("a.txt", "a.txt");
        // Uid 99 is not in the index, so the batch fails with 5005; the next call with a valid
        // file must still succeed.
        gone.get(0).setUid("99");
        remove.removeEzFiles(gone, o = new Outcome());
        assertEquals("5005", o.answer());
        remove.removeEzFiles(file("a.txt", "a.txt"), o = new Outcome());
        assertEquals("done", o.answer());

        // With the server stopped every tool reports -1; after restart the same instances must
        // succeed on their next call.
        nas.stop();
        remove.removeEzFiles(file("b.txt", "b.txt"), o = new Outcome());
        assertEquals("-1", o.answer());
        bin.removeEzFiles(file("a.txt", "a.txt"), o = new Outcome());
        assertEquals("-1", o.answer());
        bin.restoreEzFiles(file("a.txt", "a.txt"), "1", o = new Outcome());
        assertEquals("-1", o.answer());
        update.updateMetaData("1", file("c.txt", "d.txt"), o = new Outcome());
        assertEquals("-1", o.answer());
        nas.start();
        remove.removeEzFiles(file("b.txt", "b.txt"), o = new Outcome());
        assertEquals("done", o.answer());
        bin.restoreEzFiles(file("a.txt", "a.txt"), "1", o = new Outcome());
        assertEquals("done", o.answer());
        update.updateMetaData("1", file("c.txt", "d.txt"), o = new Outcome());
        assertEquals("done", o.answer());
        assertTrue(item("b.txt").get("recycled").getAsBoolean());
        assertFalse(item("a.txt").get("recycled").getAsBoolean());
        assertNotNull(item("d.txt"));

        EzFileListTool tool = new EzFileListTool();
        // Two full listings of folder 1 must both report 3, so the second does not add to the
        // first one's count.
        tool.getFolderListAll(false, member, "1", false, 1, 0, 1000, "name", "ASC", o = new Outcome());
        assertEquals("3", o.answer());
        tool.getFolderListAll(false, member, "1", false, 1, 0, 1000, "name", "ASC", o = new Outcome());
        assertEquals("3", o.answer());
    }
}
