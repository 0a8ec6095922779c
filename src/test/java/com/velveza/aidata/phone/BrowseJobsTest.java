package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.media.AudioActivity;
import com.velveza.aidata.phone.activity.media.fullscreen.FullScreenActivity;
import com.velveza.aidata.phone.ezsync.EzSyncMainActivity;
import com.velveza.aidata.phone.utility.helper.HelperRevive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class BrowseJobsTest extends StandInTest {

    /** Pulls the list down and lets go, as a finger would. */
    private static void pullToRefresh(Activity screen) {
        PullToRefreshListView view = list(screen);
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 100, 400};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, ys[ys.length - 1], 0));
        AppDriver.settle(1500);
    }

    private static String latestDialogMessage() {
        // Gives null both when no alert has been shown yet and when the latest one has been
        // dismissed, so assertNull means no alert is up.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    private void lock(String path) throws Exception {
        // rw-r--r-- takes away every execute (search) bit, so the folder can no longer be entered;
        // this needs a POSIX file system, or Files.setPosixFilePermissions throws.
        Files.setPosixFilePermissions(new File(root, path).toPath(), PosixFilePermissions.fromString("rw-r--r--"));
    }

    @Test
    public void shareFolderIndex() throws Exception {
        FileIndexActivity index = signInToIndex();
        // "EZ Sync" is listed ahead of the two share folders that StandInTest creates.
        assertEquals(Arrays.asList("EZ Sync", "home", "Public"), names(index));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        new File(root, "Media").mkdirs();
        pullToRefresh(index);
        assertEquals(Arrays.asList("EZ Sync", "home", "Media", "Public"), names(index));

        // A revive broadcast for the signed-in member must leave the listing unchanged, and the EZ
        // Sync row must still open its own screen.
        index.sendBroadcast(new Intent("server_list_filter").putExtra("action", "revive")
                .putExtra("member", AiDataApp.getCurrentMember()));
        AppDriver.settle(1500);
        assertEquals(Arrays.asList("EZ Sync", "home", "Media", "Public"), names(index));
        assertEquals(EzSyncMainActivity.class.getName(), tap(index, "EZ Sync").getComponent().getClassName());
    }

    @Test
    public void folderListingIntoSubFolderAndBack() throws Exception {
        // The files are written b before a, so the expected order comes from sorting and not from
        // creation: folders first, then names A-Z.
        write("Public/b.txt", "b");
        write("Public/a.txt", "a");
        write("Public/docs/readme.txt", "r");
        Intent open = tap(signInToIndex(), "Public");
        assertEquals(FileListActivity.class.getName(), open.getComponent().getClassName());
        FileListActivity folder = show(open);
        assertEquals(Arrays.asList("docs", "a.txt", "b.txt"), names(folder));

        FileListActivity docs = show(tap(folder, "docs"));
        // The sub folder's path is carried as an extra that begins with "/" and the share name.
        assertEquals("/Public/docs", docs.getIntent().getStringExtra("folder_path"));
        assertEquals(Arrays.asList("readme.txt"), names(docs));
        // Going back from the sub folder finishes that screen only; the parent screen stays as it
        // was.
        docs.onBackPressed();
        assertTrue(docs.isFinishing());
    }

    @Test
    public void openFilesByKind() throws Exception {
        write("Public/photo.jpg", "jpg");
        write("Public/pic2.png", "png");
        write("Public/song.mp3", "mp3 bytes");
        write("Public/notes.txt", "some notes");
        FileListActivity folder = show(tap(signInToIndex(), "Public"));

        // Only the two images go into file_list, ordered by name: photo.jpg is 0 and pic2.png is
        // 1, while song.mp3 and notes.txt are left out.
        Intent photo = tap(folder, "pic2.png");
        assertEquals(FullScreenActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("position", -1));
        assertEquals(2, ((List<?>) photo.getSerializableExtra("file_list")).size());

        Intent audio = tap(folder, "song.mp3");
        assertEquals(AudioActivity.class.getName(), audio.getComponent().getClassName());
        File played = new File(root.getParentFile(), "played.mp3");
        Files.copy(new URL(audio.getStringExtra("file_path")).openStream(), played.toPath());
        assertEquals("mp3 bytes", new String(Files.readAllBytes(played.toPath()), "UTF-8"));

        Intent viewer = tap(folder, "notes.txt");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // Before handing the text file to ACTION_VIEW, the app downloads it into its external
        // cache under this folder name.
        File opened = new File(app.getExternalCacheDir(), "tmpDownlaodedFiles/notes.txt");
        assertEquals("some notes", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
    }

    @Test
    public void searchFromIndex() throws Exception {
        write("Public/docs/report-2024.txt", "r");
        write("home/admin/report.pdf", "p");
        write("Public/other.txt", "o");
        FileIndexActivity index = signInToIndex();
        // "report" matches files in two shares and at different depths, and other.txt is not
        // matched.
        assertEquals(Arrays.asList("report-2024.txt", "report.pdf"), names(search(index, "report")));

        // A search with no match opens a screen with no rows and raises no alert.
        assertEquals(0, names(search(index, "nothing-like-this")).size());
        assertNull(latestDialogMessage());
    }

    @Test
    public void sortOrdersFromTheMenu() throws Exception {
        // The sizes are a = 2, b = 3 and c = 1 bytes, so the default A-Z order differs from both
        // menu orders checked below.
        write("Public/a.txt", "aa");
        write("Public/b.txt", "bbb");
        write("Public/c.txt", "c");
        FileListActivity folder = show(tap(signInToIndex(), "Public"));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(folder));

        shadowOf(folder).clickMenuItem(R.id.sort_size_sl);
        AppDriver.settle(1500);
        // Small to large by size: c (1), a (2), b (3).
        assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt"), names(folder));
        shadowOf(folder).clickMenuItem(R.id.sort_name_za);
        AppDriver.settle(1500);
        // Z-A by name: c, b, a.
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names(folder));
    }

    @Test
    public void loadMoreAtTheEndOfAPage() throws Exception {
        for (int i = 0; i < 150; i++) {
            // %03d pads the numbers to three digits, so name order matches number order (f000 …
            // f149).
            write(String.format("Public/f%03d.txt", i), "x");
        }
        FileListActivity folder = show(tap(signInToIndex(), "Public"));
        // The first page holds 100 rows of the 150 files.
        assertEquals(100, names(folder).size());

        ListView rows = list(folder).getRefreshableView();
        // Selecting a row near the end and then reporting an idle scroll is what asks for the next
        // page.
        rows.setSelection(rows.getCount() - 2);
        AppDriver.settle(300);
        list(folder).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.settle(1500);
        assertEquals(150, names(folder).size());
        // After the second page arrives, all 150 rows are listed and the last one is f149.txt.
        assertEquals("f149.txt", names(folder).get(149));
    }

    @Test
    public void aclWithoutTraverseRefusesTheFolder() throws Exception {
        write("Public/locked/secret.txt", "s");
        // home is a share on the index, and Public/locked is a sub folder inside a share, so the
        // refusal is checked on both kinds of screen.
        lock("home");
        lock("Public/locked");
        FileIndexActivity index = signInToIndex();
        // A refused folder starts no screen (null) and shows the deny message instead.
        assertNull(tap(index, "home"));
        assertEquals(app.getString(R.string.msg_acl_deny_access_folder), latestDialogMessage());

        FileListActivity folder = show(tap(index, "Public"));
        assertNull(tap(folder, "locked"));
        assertEquals(app.getString(R.string.msg_acl_deny_access_folder), latestDialogMessage());
    }

    @Test
    public void expiredSessionOffersToSignInAgain() throws Exception {
        FileListActivity folder = show(tap(signInToIndex(), "Public"));
        nas.expireSessions();
        pullToRefresh(folder);
        assertEquals(app.getString(R.string.msg_connect_time_out), latestDialogMessage());

        // Its positive button signs in again; up to 10 s are allowed before the index appears with
        // its three rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FileIndexActivity index = show(AppDriver.nextStarted(10000));
        assertEquals(Arrays.asList("EZ Sync", "home", "Public"), names(index));
    }

    @Test
    public void folderScreenTakesTheRevivedSignIn() throws Exception {
        write("Public/a.txt", "a");
        // The intent goes through a Parcel round trip, as when the system recreates the screen, so
        // the folder screen keeps only what the intent itself carries.
        Parcel parcel = Parcel.obtain();
        tap(signInToIndex(), "Public").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FileListActivity folder = show(Intent.CREATOR.createFromParcel(parcel));
        nas.expireSessions();
        // Running the main looper for one revive period lets the app's revive step sign in again
        // after the sessions expire, so the refresh gets no alert and lists a.txt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HelperRevive.REVIVE_PERIOD_MS));
        AppDriver.settle(2000);
        pullToRefresh(folder);
        assertNull(latestDialogMessage());
        assertEquals(Arrays.asList("a.txt"), names(folder));
    }
}
