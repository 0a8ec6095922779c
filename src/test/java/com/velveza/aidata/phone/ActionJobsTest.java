/*
 * Drives the app's file actions end to end under Robolectric. Each test writes files under root,
 * signs in as admin by host IP and walks from the share-folder index into a folder list. It then
 * acts the way a user would, through the long-press sheet, the option menu and dialogs, and checks
 * files on disk, list names, toasts, notifications or broadcasts. Helpers build on one another:
 * offered opens the sheet, act taps one of its rows, and copyOrMove and compression wrap whole
 * flows. The field started carries the intent from newFolder or rename to returnTo.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.activity.cloud.FileActionActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.cloud.actions.Compression;
import com.velveza.aidata.phone.activity.cloud.actions.CreateFolderActivity;
import com.velveza.aidata.phone.activity.cloud.actions.CreateShareLink;
import com.velveza.aidata.phone.activity.cloud.actions.Extraction;
import com.velveza.aidata.phone.activity.cloud.actions.RenameActivity;
import com.velveza.aidata.phone.activity.setting.SettingsActivity;
import com.velveza.aidata.phone.activity.setting.conflict.ConflictActionActivity;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.ezsync.adapter.EzSyncLongClickMenuAdapter;
import com.velveza.aidata.phone.utility.adapter.module.FileData;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ActionJobsTest extends StandInTest {
    private Activity index;
    private Intent started;

    /**
     * Sets UtilSameFileHandler's static field instance to null and the task count to zero before
     * signing in, so whatever an earlier test left in them is gone.
     */
    @Before
    public void signInAsAdmin() throws Exception {
        Field rule = UtilSameFileHandler.class.getDeclaredField("instance");
        // Lets the reflective write go through even when the field is not public.
        rule.setAccessible(true);
        rule.set(null, null);
        AiDataApp.mCompressOrExtractTaskCount = 0;
        index = AppDriver.open(signInByHostIp("admin", false));
        AppDriver.settle(1500);
    }

    /** The folder list a user reaches from the share-folder index by tapping each name in turn. */
    private FileListActivity folder(String... path) throws Exception {
        // Each name is tapped on the current screen, and the activity that tap starts becomes the
        // next screen; folder("home", "admin") taps "home" on the index, then "admin" on the home
        // list. The cast throws ClassCastException if the last tap opens some other screen type.
        Activity screen = index;
        for (String name : path) {
            screen = AppDriver.open(tap(screen, name));
            AppDriver.settle(1500);
        }
        return (FileListActivity) screen;
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * RecyclerView found, or null; a view that is not a ViewGroup ends the loop at once.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Long-presses a row of the list; returns the actions of the sheet it shows. */
    private static List<Integer> offered(FileListActivity screen, String name) {
        ListView rows = list(screen).getRefreshableView();
        // The +1 turns an index in names into the position the long-click listener takes, so the
        // first name is position 1. A name that is absent gives indexOf -1, so position 0 is
        // pressed.
        int position = 1 + names(screen).indexOf(name);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        // The sheet is the latest dialog; the adapter of its RecyclerView lists the offered action
        // ids in display order.
        return ((EzSyncLongClickMenuAdapter) recycler(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getAdapter()).getDataList();
    }

    /** Long-presses a row of the list and taps an action of the sheet it shows; returns what the app starts. */
    private static Intent act(FileListActivity screen, String name, int action) {
        offered(screen, name);
        RecyclerView sheet = recycler(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        EzSyncLongClickMenuAdapter actions = (EzSyncLongClickMenuAdapter) sheet.getAdapter();
        // Instead of finding the row on screen, a new holder of view type 0 is bound at the
        // action's index in getDataList and its itemView clicked. An action that is not offered
        // gives index -1.
        EzSyncLongClickMenuAdapter.ViewHolder row = actions.createViewHolder(sheet, 0);
        actions.bindViewHolder(row, actions.getDataList().indexOf(action));
        row.itemView.performClick();
        return AppDriver.nextStarted(1000);
    }

    /** Hands a finished screen's result back to the list, as the system does. */
    private static void returnTo(Activity list, Intent started, Activity screen) {
        // Passes the finished screen's result code and data to the list as the result for started,
        // the intent that opened that screen.
        shadowOf(list).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        AppDriver.settle(1500);
    }

    private static void awaitExists(File f, boolean exists) {
        // Polls every 100 ms until f.exists() equals exists or 20 s pass; the assert then fails
        // with the file's path as its message.
        long end = System.currentTimeMillis() + 20000;
        while (f.exists() != exists && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals(f.getPath(), exists, f.exists());
    }

    private static View row(ListView list, String name) {
        // Each row is built fresh with getView(i, null, list) and matched on txt_file_name. A
        // missing name throws AssertionError naming it, rather than returning null.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txt_file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Copies or moves a file of /home/admin into a share folder picked in the chooser the list opens. */
    private void copyOrMove(FileListActivity admin, int action, String name, String share) throws Exception {
        Intent started = act(admin, name, action);
        FileActionActivity chooser = chooseFolder(started, 2, share);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The check for null and isShowing skips the case where no dialog, or an old one, is on
        // top. A showing dialog holding radio_skip is the same-name prompt, and pressing its
        // positive button accepts its current choice.
        if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.radio_skip) != null) {
            AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s for the chooser to finish so that its result exists before returnTo
        // hands it back.
        while (!chooser.isFinishing() && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        returnTo(admin, started, chooser);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private CreateFolderActivity newFolder(FileListActivity list, String name) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_create_folder);
        // Kept in the field so that a test can pass it to returnTo. The screen is returned even
        // when the name is refused and it stays open.
        started = AppDriver.nextStarted(1500);
        CreateFolderActivity screen = AppDriver.open(started);
        ((EditText) screen.findViewById(R.id.edt_new_folder)).setText(name);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        AppDriver.settle(1500);
        return screen;
    }

    private RenameActivity rename(FileListActivity list, String from, String to) throws Exception {
        // Stored in the field started for returnTo, as newFolder does.
        started = act(list, from, R.id.action_rename);
        RenameActivity screen = AppDriver.open(started);
        ((EditText) screen.findViewById(R.id.edt_rename)).setText(to);
        shadowOf(screen).clickMenuItem(R.id.action_done);
        AppDriver.settle(1500);
        return screen;
    }

    @Test
    public void createFolder() throws Exception {
        FileListActivity admin = folder("home", "admin");
        CreateFolderActivity screen = newFolder(admin, "docs");
        assertTrue(new File(root, "home/admin/docs").isDirectory());
        // A new folder finishes with the code EnumAct.ActionsCreateFolder; the list reloads to
        // show only docs because the admin folder started empty.
        assertEquals(EnumAct.ActionsCreateFolder.getValue(), shadowOf(screen).getResultCode());
        returnTo(admin, started, screen);
        assertEquals(Arrays.asList("docs"), names(admin));
    }

    @Test
    public void renameFile() throws Exception {
        write("home/admin/a.txt", "a");
        FileListActivity admin = folder("home", "admin");
        RenameActivity screen = rename(admin, "a.txt", "c.txt");
        returnTo(admin, started, screen);
        assertEquals(Arrays.asList("c.txt"), names(admin));
        assertFalse(new File(root, "home/admin/a.txt").exists());
    }

    @Test
    public void namesThatExistOrHoldBadCharacters() throws Exception {
        new File(root, "home/admin/docs").mkdirs();
        write("home/admin/a.txt", "a");
        write("home/admin/b.txt", "b");
        FileListActivity admin = folder("home", "admin");
        CreateFolderActivity create = newFolder(admin, "docs");
        // docs already exists, so a toast appears and the screen stays open.
        assertEquals(app.getString(R.string.msg_already_folder_or_file), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        EditText name = (EditText) create.findViewById(R.id.edt_new_folder);
        name.setText("a/b:c*");
        // Typing "a/b:c*" leaves "abc", so the field drops '/', ':' and '*' as they are entered.
        assertEquals("abc", name.getText().toString());

        RenameActivity rename = rename(admin, "a.txt", "b.txt");
        // Renaming onto an existing file shows the same message with ": b.txt" added; the screen
        // stays open and a.txt keeps its content.
        assertEquals(app.getString(R.string.msg_already_folder_or_file) + ": b.txt", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("a", read(new File(root, "home/admin/a.txt")));
    }

    @Test
    public void deleteToRecycleBinThenRestoreAndEmpty() throws Exception {
        write("Public/a.txt", "a");
        write("Public/b.txt", "b");
        FileListActivity share = folder("Public");
        // Each file is removed by itself, and the loop waits until it has left Public before the
        // next one.
        for (String name : Arrays.asList("a.txt", "b.txt")) {
            act(share, name, R.id.action_remove);
            AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            awaitExists(new File(root, "Public/" + name), false);
            AppDriver.settle(1500);
        }
        // A removed file lands in Public/#Recycle under its own name.
        assertTrue(new File(root, "Public/#Recycle/a.txt").exists());

        FileListActivity bin = AppDriver.open(tap(share, "#Recycle"));
        AppDriver.settle(1500);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(bin));
        act(bin, "a.txt", R.id.action_recycle_restore);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "Public/a.txt"), true);
        AppDriver.settle(1500);
        // Restoring a.txt puts it back in Public and leaves only b.txt in the bin list; emptying
        // the bin then deletes b.txt from disk.
        assertEquals(Arrays.asList("b.txt"), names(bin));
        shadowOf(bin).clickMenuItem(R.id.action_recycle_empty);
        awaitExists(new File(root, "Public/#Recycle/b.txt"), false);
    }

    @Test
    public void copyCheckedItemsAndMoveOneIntoPickedFolder() throws Exception {
        write("home/admin/a.txt", "a");
        write("home/admin/b.txt", "b");
        write("home/admin/docs/c.txt", "c");
        write("home/admin/x.txt", "x");
        FileListActivity admin = folder("home", "admin");
        // Select-all checks every row, and the tap on x.txt unchecks it, so the copy below takes
        // a.txt, b.txt and docs but not x.txt.
        shadowOf(admin).clickMenuItem(R.id.action_select_all);
        tap(admin, "x.txt");
        copyOrMove(admin, R.id.action_copy, "a.txt", "Public");
        assertEquals("a", read(new File(root, "Public/a.txt")));
        assertEquals("b", read(new File(root, "Public/b.txt")));
        // Folders are copied with their content.
        assertEquals("c", read(new File(root, "Public/docs/c.txt")));
        assertFalse(new File(root, "Public/x.txt").exists());
        assertTrue(new File(root, "home/admin/a.txt").exists());

        copyOrMove(admin, R.id.action_move, "x.txt", "Public");
        assertEquals("x", read(new File(root, "Public/x.txt")));
        // Moving x.txt takes it out of /home/admin; the list shows folders before files.
        assertEquals(Arrays.asList("docs", "a.txt", "b.txt"), names(admin));
    }

    @Test
    public void searchHitsAreCopiedOnlyFromOneFolder() throws Exception {
        write("Public/maps/quasar-chart.txt", "q");
        write("home/admin/deep/quasar-notes.md", "n");
        FileListActivity hits = search((FileIndexActivity) index, "quasar");
        shadowOf(hits).clickMenuItem(R.id.action_select_all);
        // With hits from two folders checked, the sheet offers only remove and mail. Unchecking
        // quasar-notes.md leaves hits from a single folder, and copy becomes available, as act
        // needs.
        assertEquals(Arrays.asList(R.id.action_remove, R.id.action_mail), offered(hits, "quasar-chart.txt"));
        ShadowDialog.getLatestDialog().dismiss();
        tap(hits, "quasar-notes.md");
        chooseFolder(act(hits, "quasar-chart.txt", R.id.action_copy), 1);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "Public/quasar-chart.txt"), true);
        assertFalse(new File(root, "Public/quasar-notes.md").exists());
    }

    @Test
    public void sameNameRuleFromPromptAndSettings() throws Exception {
        write("Public/a.txt", "old");
        write("home/admin/a.txt", "new");
        FileListActivity admin = folder("home", "admin");
        chooseFolder(act(admin, "a.txt", R.id.action_copy), 2, "Public");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) prompt.findViewById(R.id.radio_overwrite)).performClick();
        ((CheckBox) prompt.findViewById(R.id.checkbox)).performClick();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new", awaitText(new File(root, "Public/a.txt"), "new", 10000));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.OVERWRITE), ((TextView) settings.findViewById(R.id.text_conflict_type)).getText().toString());
        settings.goConflictAction(null);
        ConflictActionActivity rule = AppDriver.open(AppDriver.nextStarted(2000));
        assertTrue(((RadioButton) rule.findViewById(R.id.radio_conflict_overwrite)).isChecked());
        ((RadioButton) rule.findViewById(R.id.radio_conflict_skip)).performClick();
        assertEquals(UtilSameFileHandler.TYPE_SKIP, UtilSameFileHandler.getInstance(app).getConflictType());

        write("home/admin/a.txt", "newer");
        // Cleared so that the latest dialog below can only come from this second copy.
        ShadowAlertDialog.reset();
        copyOrMove(admin, R.id.action_copy, "a.txt", "Public");
        // The dialog that appears holds no radio_skip, so no same-name prompt was asked, and
        // Public/a.txt keeps "new": the skip rule was applied by itself.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_skip));
        assertEquals("new", read(new File(root, "Public/a.txt")));
    }

    /** Checks every row but the unchecked ones and compresses them. */
    private Compression compression(FileListActivity list, String... unchecked) throws Exception {
        // Select-all followed by taps unchecks the listed names; the compression screen opens from
        // the option menu.
        shadowOf(list).clickMenuItem(R.id.action_select_all);
        for (String name : unchecked) {
            tap(list, name);
        }
        shadowOf(list).clickMenuItem(R.id.action_compress);
        return AppDriver.open(AppDriver.nextStarted(1500));
    }

    @Test
    public void compressToZip() throws Exception {
        write("home/admin/a.txt", "a");
        write("home/admin/b.txt", "b");
        write("home/admin/c.txt", "c");
        Compression screen = compression(folder("home", "admin"), "c.txt");
        ((EditText) screen.findViewById(R.id.edittext_file_name)).setText("pack");
        ((Spinner) screen.findViewById(R.id.spinner_format)).setSelection(1);
        ((ToggleButton) screen.findViewById(R.id.switch_pw)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edittext_password)).setText("Secret");
        ((EditText) screen.findViewById(R.id.edittext_password_confirm)).setText("secret");
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        // "Secret" and "secret" differ only in case, yet they are refused as a mismatch, and the
        // screen stays open.
        assertEquals(app.getString(R.string.PASSOWORD_MISMATCH), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        ((ToggleButton) screen.findViewById(R.id.switch_pw)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        // With the password switched off, compressing starts and posts a notification; c.txt was
        // left unchecked, so the archive holds only a.txt and b.txt.
        assertFalse(notifications().isEmpty());
        File zip = new File(root, "home/admin/pack.zip");
        awaitExists(zip, true);
        assertEquals(Arrays.asList("a.txt", "b.txt"), entries(zip));
    }

    /** The names in a zip file, sorted. */
    private static List<String> entries(File zip) throws Exception {
        ZipFile archive = new ZipFile(zip);
        List<String> names = new ArrayList<String>();
        for (ZipEntry e : Collections.list(archive.entries())) {
            names.add(e.getName());
        }
        archive.close();
        // Sorted, so the entry order inside the archive does not matter to the comparison.
        Collections.sort(names);
        return names;
    }

    @Test
    public void compressNamesHoldingAmpersandEqualsAndNonAsciiText() throws Exception {
        // '&', '=' and a non-ASCII letter in file names and in the archive name must all come
        // through unchanged.
        write("home/admin/a&b.txt", "a");
        write("home/admin/caf\u00e9=1.txt", "b");
        Compression screen = compression(folder("home", "admin"));
        ((EditText) screen.findViewById(R.id.edittext_file_name)).setText("x&y \u00e9");
        ((Spinner) screen.findViewById(R.id.spinner_format)).setSelection(1);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        File zip = new File(root, "home/admin/x&y \u00e9.zip");
        awaitExists(zip, true);
        assertEquals(Arrays.asList("a&b.txt", "caf\u00e9=1.txt"), entries(zip));
    }

    @Test
    public void compressionTellsOfTheTimeOutWhenTheNasStopsAnswering() throws Exception {
        write("home/admin/a.txt", "a");
        FileListActivity admin = folder("home", "admin");
        shadowOf(compression(admin)).clickMenuItem(R.id.action_compress);
        awaitRequests();
        // The NAS is stopped only after requests have reached it, so the running job is the one
        // that times out.
        nas.stop();
        String timeOut = app.getString(R.string.msg_connect_time_out);
        long end = System.currentTimeMillis() + 10000;
        // The first notification is the compression's own. Its text is polled for up to 10 s until
        // it becomes the time-out message.
        while (!timeOut.equals(shadowOf(notifications().get(0)).getContentText()) && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals(timeOut, shadowOf(notifications().get(0)).getContentText());

        // A second compression against the stopped NAS shows the same message as a toast.
        shadowOf(compression(admin)).clickMenuItem(R.id.action_compress);
        AppDriver.settle(1500);
        assertTrue(ShadowToast.showedToast(timeOut));
    }

    @Test
    public void deletingSeveralFilesTellsOfOneThatFailed() throws Exception {
        write("Public/a.txt", "a");
        write("Public/b.txt", "b");
        FileListActivity share = folder("Public");
        shadowOf(share).clickMenuItem(R.id.action_select_all);
        // b.txt is deleted on disk after both rows are checked, so the delete of b.txt fails while
        // a.txt still reaches #Recycle, and the toast shows the connect time-out message.
        new File(root, "Public/b.txt").delete();
        act(share, "a.txt", R.id.action_remove);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "Public/#Recycle/a.txt"), true);
        AppDriver.settle(1500);
        assertEquals(app.getString(R.string.msg_connect_time_out), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelRunningCompressionFromNotification() throws Exception {
        // 40 chunks of 1 MiB of seeded random data, so the run can be repeated and the data barely
        // compresses, which keeps the job running long enough to be cancelled.
        byte[] chunk = new byte[1 << 20];
        Random random = new Random(1);
        FileOutputStream out = new FileOutputStream(new File(root, "home/admin/big.bin"));
        for (int i = 0; i < 40; i++) {
            random.nextBytes(chunk);
            out.write(chunk);
        }
        out.close();
        Compression screen = compression(folder("home", "admin"));
        ((Spinner) screen.findViewById(R.id.spinner_level)).setSelection(3);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        // The first action of the compression's notification cancels it. Once refresh_list is
        // broadcast, only big.bin is left, so no partial archive remains.
        notifications().get(0).actions[0].actionIntent.send();
        awaitBroadcast("refresh_list", "refresh_list");
        AppDriver.settle(1000);
        assertEquals(Arrays.asList("big.bin"), Arrays.asList(new File(root, "home/admin").list()));
    }

    private void compress(FileListActivity list, String name, int level, String... unchecked) throws Exception {
        Compression screen = compression(list, unchecked);
        ((EditText) screen.findViewById(R.id.edittext_file_name)).setText(name);
        ((Spinner) screen.findViewById(R.id.spinner_level)).setSelection(level);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        AppDriver.settle(500);
    }

    private void cancelFromNotification(String title) throws Exception {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing title into "null", which avoids an exception. Titles
            // begin with the archive name, so "two.7z" matches only that job.
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith(title)) {
                n.actions[0].actionIntent.send();
            }
        }
    }

    @Test
    public void queuedCompressionStartsAfterTheOneBeforeIsCancelledOrFails() throws Exception {
        RandomAccessFile big = new RandomAccessFile(new File(root, "Public/big.bin"), "rw");
        // setLength makes an 8 GiB file (2^33 bytes) without writing data; compressing it keeps
        // "big" busy while the jobs after it wait.
        big.setLength(1L << 33);
        big.close();
        write("home/admin/a.txt", "a");
        File gone = write("home/admin/gone.txt", "g");
        FileListActivity pub = folder("Public");
        FileListActivity admin = folder("home", "admin");
        compress(pub, "big", 3);
        compress(admin, "one", 0, "gone.txt");
        compress(admin, "two", 0, "a.txt");
        // "two" is cancelled while still queued behind "big".
        cancelFromNotification("two.7z");
        compress(admin, "three", 0, "a.txt");
        AppDriver.settle(2000);
        // After 2 s, "three" still has no archive because "big" is running.
        assertFalse(new File(root, "home/admin/three.7z").exists());
        // gone.txt was checked for "three", since that call unchecked only a.txt, so "three" is
        // left with a missing source.
        gone.delete();
        cancelFromNotification("big.7z");
        awaitBroadcast("refresh_list", "refresh_list");
        AppDriver.settle(1000);
        // Compressing again after the cancel and the failure must start and finish, and the
        // notifications that remain must not be ongoing.
        compress(folder("home", "admin"), "four", 0);
        awaitBroadcast("refresh_list", "refresh_list");
        assertTrue(new File(root, "home/admin/four.7z").exists());
        for (Notification n : notifications()) {
            assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        }
    }

    private void zip(String name, String... entries) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "home/admin/" + name)));
        for (String e : entries) {
            out.putNextEntry(new ZipEntry(e));
            // Each entry's content is its own name, which is why out/docs/x.txt is expected to
            // read "docs/x.txt".
            out.write(e.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void extractPickedEntriesIntoPickedFolder() throws Exception {
        zip("arc.zip", "docs/img/z.txt", "docs/x.txt", "y.txt");
        new File(root, "home/admin/out").mkdirs();
        Extraction screen = AppDriver.open(tap(folder("home", "admin"), "arc.zip"));
        AppDriver.settle(1000);
        ListView list = (ListView) screen.findViewById(R.id.extraction_list);
        View bar = screen.getSupportActionBar().getCustomView();
        TextView parent = (TextView) bar.findViewById(R.id.actionbar_path_parent);
        TextView current = (TextView) bar.findViewById(R.id.actionbar_path_current);
        row(list, "docs").findViewById(R.id.layout_content).performClick();
        AppDriver.settle(1000);
        row(list, "img").findViewById(R.id.layout_content).performClick();
        AppDriver.settle(1000);
        // Inside docs/img the bar's parent label shows "docs"; each parent click goes up one
        // level, here to docs and then back to the archive root.
        assertEquals("docs", parent.getText().toString());
        row(list, "z.txt");
        parent.performClick();
        assertEquals("docs", current.getText().toString());
        assertEquals("arc.zip", parent.getText().toString());
        parent.performClick();
        // This click leaves y.txt out of the extraction, as the last assertion shows.
        row(list, "y.txt").findViewById(R.id.chk_selected).performClick();

        shadowOf(screen).clickMenuItem(R.id.action_target_chooser);
        chooseFolder(AppDriver.nextStarted(2000), 0, "out");
        // Picking "out" in the chooser sets the static Extraction.mDst to that folder's path.
        assertEquals("/home/admin/out", Extraction.mDst);

        screen.goExtraction(null);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "home/admin/out/docs/img/z.txt"), true);
        assertEquals("docs/x.txt", read(new File(root, "home/admin/out/docs/x.txt")));
        assertFalse(new File(root, "home/admin/out/y.txt").exists());
    }

    private boolean sent(String action, String extra) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // On a match, every recorded broadcast is cleared, so a later wait needs a new
            // broadcast instead of finding this one again.
            if (action.equals(sent.getAction()) && extra.equals(sent.getStringExtra("action"))) {
                shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
                return true;
            }
        }
        return false;
    }

    private void awaitBroadcast(String action, String extra) {
        long end = System.currentTimeMillis() + 15000;
        // Fails with extra as the message once 15 s pass without a match.
        while (!sent(action, extra)) {
            assertTrue(extra, System.currentTimeMillis() < end);
            AppDriver.settle(100);
        }
    }

    /** The password dialog the folder list shows when the archive asks for one. */
    private static AlertDialog awaitPasswordPrompt(AlertDialog previous) {
        long end = System.currentTimeMillis() + 15000;
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Waits for a dialog that differs from previous and holds editText_password. Passing the
        // first prompt as previous makes the second call wait for a new prompt rather than return
        // the one already answered.
        while (latest == previous || latest == null || latest.findViewById(R.id.editText_password) == null) {
            assertTrue("password asked", System.currentTimeMillis() < end);
            AppDriver.settle(100);
            latest = ShadowAlertDialog.getLatestAlertDialog();
        }
        return latest;
    }

    @Test
    public void wrongArchivePasswordAsksAgain() throws Exception {
        SevenZOutputFile out = new SevenZOutputFile(new File(root, "home/admin/secret.7z"), "right".toCharArray());
        // The written home/s.txt only supplies the entry's file data; the entry is named s.txt,
        // and extraction places it in home/admin.
        SevenZArchiveEntry entry = out.createArchiveEntry(write("home/s.txt", "secret"), "s.txt");
        out.putArchiveEntry(entry);
        out.write("secret".getBytes("UTF-8"));
        out.closeArchiveEntry();
        out.close();
        Extraction screen = AppDriver.open(tap(folder("home", "admin"), "secret.7z"));
        AppDriver.settle(1000);
        screen.goExtraction(null);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        AlertDialog asked = awaitPasswordPrompt(null);
        ((EditText) asked.findViewById(R.id.editText_password)).setText("wrong");
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = awaitPasswordPrompt(asked);
        // A wrong password brings a second prompt with the error set on textLayout_password and
        // extracts nothing; the right one then writes s.txt with its content.
        assertEquals(app.getString(R.string.extraction_password_error_message),
                ((TextInputLayout) again.findViewById(R.id.textLayout_password)).getError().toString());
        assertFalse(new File(root, "home/admin/s.txt").exists());
        ((EditText) again.findViewById(R.id.editText_password)).setText("right");
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "home/admin/s.txt"), true);
        AppDriver.settle(500);
        assertEquals("secret", read(new File(root, "home/admin/s.txt")));
    }

    @Test
    public void shareLinkOfTwoFilesWithPasswordServesAZip() throws Exception {
        write("home/admin/a.txt", "a");
        write("home/admin/b.txt", "b");
        FileListActivity admin = folder("home", "admin");
        shadowOf(admin).clickMenuItem(R.id.action_select_all);
        CreateShareLink screen = AppDriver.open(act(admin, "a.txt", R.id.action_mail));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_share_as).getVisibility());
        // With two files checked, the "share as" choice is shown, and zip is already selected.
        assertTrue(((RadioButton) screen.findViewById(R.id.rb_zip)).isChecked());
        ((ToggleButton) screen.findViewById(R.id.switch_auth)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edt_password)).setText("pw");
        shadowOf(screen).clickMenuItem(R.id.action_share_link);
        screen.shareClipboard(null);
        AppDriver.settle(1500);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        String text = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        String link = text.substring(text.indexOf("http://")).trim();
        // Without the password the link answers 401; with ?password=pw it serves a zip, and each
        // entry's first byte is its one-character content.
        assertEquals(401, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        ZipInputStream zip = new ZipInputStream(new URL(link + "?password=pw").openStream());
        List<String> got = new ArrayList<String>();
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            got.add(e.getName() + "=" + (char) zip.read());
        }
        Collections.sort(got);
        assertEquals(Arrays.asList("a.txt=a", "b.txt=b"), got);

        // shareAll starts a chooser that wraps an ACTION_SEND whose text holds a "/share/" link.
        screen.shareAll(null);
        AppDriver.settle(1500);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));
    }
}
