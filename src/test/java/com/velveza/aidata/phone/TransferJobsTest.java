package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.velveza.aidata.phone.access.AccessContainer;
import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.cloud.FileListActivity;
import com.velveza.aidata.phone.activity.cloud.actions.UploadActivity;
import com.velveza.aidata.phone.activity.local.LocalFiles;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.ezsync.Utilities.UtilEzLogin;
import com.velveza.aidata.phone.share.ShareFinish;
import com.velveza.aidata.phone.utility.UtilDownload;
import com.velveza.aidata.phone.utility.UtilUpload;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.asustorfileaccess.DownloadHelper;
import com.velveza.library.asustorfileaccess.UploadHelper;
import com.velveza.library.asustorfileaccess.database.DownloadTaskEntity;
import com.velveza.library.asustorfileaccess.database.FileAccessDatabase;
import com.velveza.library.asustorfileaccess.database.TaskEntity;
import com.velveza.library.login.upload.UploadUser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The resume test expects "ABCD456789", which needs the app's writes to land at the offset it
 * seeks to; the shadow makes lseek really move the descriptor.
 */
@Config(shadows = ShadowSeekingOs.class)
public class TransferJobsTest extends StandInTest {
    /**
     * The phone's external storage, the local side of every transfer. It is set again before each
     * test.
     */
    private File phone;

    /**
     * Static singletons outlive each test's application, so without this reset a test would start
     * with the previous test's database, helpers and task lists.
     */
    @Before
    public void freshTransfers() throws Exception {
        for (Class<?> owner : new Class<?>[]{FileAccessDatabase.class, DownloadHelper.class, UploadHelper.class}) {
            clear(owner, "mInstance");
        }
        // These four classes keep their singleton in a field named instance rather than mInstance.
        for (Class<?> owner : new Class<?>[]{UtilDownload.class, UtilUpload.class, UtilSameFileHandler.class, UtilEzLogin.class}) {
            clear(owner, "instance");
        }
        // Static sign-in and share state is cleared as well, so no test starts already signed in
        // or carrying a pending share.
        UploadUser.sid = null;
        UploadUser.hostId = null;
        UploadUser.account = null;
        AiDataApp.share_bundle = null;
        // Gives the phone storage plenty of free blocks so the download picker's space check
        // passes. downloadFolderMustHaveRoomForTheSelection lowers these numbers.
        phone = Environment.getExternalStorageDirectory();
        phone.mkdirs();
        ShadowStatFs.registerStats(phone, 256000, 256000, 256000);
    }

    /**
     * Nulls a static field by reflection. getDeclaredField throws if the class has no such field,
     * so renaming one of these fields makes every test fail in setup.
     */
    private static void clear(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Signs in as admin and waits for the NAS screen's background device login, which resumes queued transfers. */
    private FileIndexActivity signedIn() throws Exception {
        // Polls for up to 80 × 100 ms, about 8 seconds, until the device login has filled
        // mDeviceInfo. If it never does, the loop just ends and the test goes on without failing
        // here.
        FileIndexActivity index = AppDriver.open(signInByHostIp("admin", false));
        for (int i = 0; i < 80 && UtilEzLogin.getInstance().mDeviceInfo == null; i++) {
            AppDriver.settle(100);
        }
        AppDriver.settle(300);
        return index;
    }

    /**
     * Files.write replaces an existing file, so a test can overwrite phone content by calling this
     * again.
     */
    private File phoneFile(String path, String text) throws Exception {
        File file = new File(phone, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** Runs the app until no upload (or download) task waits to run; returns the tasks. */
    private List<? extends TaskEntity> settled(boolean upload, long ms) {
        // The do-while settles and reads at least once, even when ms is 0. Only the first task is
        // checked for "wait". The list is returned as it stands when the time runs out, so callers
        // must assert on its statuses themselves.
        long end = System.currentTimeMillis() + ms;
        List<? extends TaskEntity> tasks;
        do {
            AppDriver.settle(100);
            tasks = upload ? UploadHelper.getInstance().getTaskList(app) : DownloadHelper.getInstance().getTaskList(app);
        } while (!tasks.isEmpty() && tasks.get(0).getStatus().equals("wait") && System.currentTimeMillis() < end);
        return tasks;
    }

    /** The LocalFiles screen the intent opens, once it has listed its folder. */
    private LocalFiles localFiles(Intent intent) throws Exception {
        LocalFiles local = AppDriver.open(intent);
        AppDriver.settle(300);
        return local;
    }

    /** The row of a name in a LocalFiles list. */
    private static View localRow(LocalFiles local, String name) {
        // populateItems creates the child views. getChildAt(i) then matches item i only while the
        // list is shown from its top, which holds for these short lists.
        ListView list = (ListView) local.findViewById(R.id.lsv_localfile_list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            if (((FileData) list.getItemAtPosition(i)).getName().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * No populateItems is needed here because this reads the adapter's items, not views. Every
     * item is assumed to be a FileData.
     */
    private static List<String> localNames(LocalFiles local) {
        ListView list = (ListView) local.findViewById(R.id.lsv_localfile_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((FileData) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // receiveResult looks up the request that to made with from's intent, so from must be a
        // screen that to started. The isFinishing assertion fails early if from did not close
        // itself.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The start of an upload into a NAS folder, as the folder screen makes it. */
    private Intent uploadInto(String folder) {
        // Builds the same intent the folder screen would, without opening that screen.
        // tasksScreenRetriesRemovesAndClears passes "/nosuch" to get an upload that fails.
        return new Intent(app, UploadActivity.class).putExtra("member", AiDataApp.getCurrentMember())
                .putExtra("cloud_type", EnumMember.Type.Velveza.getValue()).putExtra("folder_path", folder);
    }

    /** Opens the upload screen and ticks the names in the phone's storage. */
    private UploadActivity upload(Intent start, String... names) throws Exception {
        // setup runs the screen through create, start and resume, and the screen starts the phone
        // file picker right away. The method returns the upload screen with its confirmation
        // dialog still open, and each caller answers that dialog itself.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, start).setup().get();
        Intent pick = AppDriver.nextStarted(2000);
        LocalFiles local = localFiles(pick);
        for (String name : names) {
            localRow(local, name).findViewById(R.id.chk_selected).performClick();
        }
        local.findViewById(R.id.btn_upload).performClick();
        returnResult(local, upload);
        return upload;
    }

    /** The NAS files of /home/admin as the folder screen lists them. */
    private ArrayList<FileData> nasFiles(String... names) {
        ArrayList<FileData> files = new ArrayList<FileData>();
        for (String name : names) {
            FileData file = new FileData();
            file.setId("/home/admin/" + name);
            file.setName(name);
            file.setSize((double) new File(root, "home/admin/" + name).length());
            file.setKind(EnumFile.Kind.Other);
            files.add(file);
        }
        return files;
    }

    /** Queues NAS files for download into the phone's download folder, as the folder screen does. */
    private void queueDownload(ArrayList<FileData> files) {
        // The download singleton is set up the same way the folder screen sets it up. The listener
        // ignores the outcome, so tests judge the result by the files and the task list.
        UtilDownload download = UtilDownload.getInstance(app);
        download.setCloudType(EnumMember.Type.Velveza.name(), AiDataApp.getCurrentMember());
        download.setCommonParent("/home/admin");
        download.initialDownload(app, files, new UtilDownload.OnInsertDownloadJobListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Rows are read from the refreshable view inside the pull-to-refresh list.
     */
    private static ListView fileRows(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.lsv_folders)).getRefreshableView();
    }

    /**
     * Returns the raw adapter position, counting any header row, which is the position
     * performItemClick expects. Non-FileData rows are skipped when matching.
     */
    private static int position(Activity screen, String name) {
        ListView rows = fileRows(screen);
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i) instanceof FileData && ((FileData) rows.getItemAtPosition(i)).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens a NAS folder from the share-folder index, tapping each folder on the way. */
    private static FileListActivity folder(FileIndexActivity index, String... names) throws Exception {
        // Each tap starts the next screen, which is opened and given a second to load. The cast
        // fails if the last name does not lead to a folder screen.
        Activity screen = index;
        for (String name : names) {
            int at = position(screen, name);
            fileRows(screen).performItemClick(null, at, at);
            screen = AppDriver.open(AppDriver.nextStarted(2000));
            AppDriver.settle(1000);
        }
        return (FileListActivity) screen;
    }

    /** Long-presses a row of a NAS folder and picks an action in the sheet that opens. */
    private void act(FileListActivity folder, String name, int action) {
        ListView rows = fileRows(folder);
        int at = position(folder, name);
        // The long-click listener is called directly with a null view, as the list would call it.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, at);
        AppDriver.settle(200);
        ArrayList<View> found = new ArrayList<View>();
        // The action is found by its label text in the sheet dialog. The walk goes up from the
        // matched text view to the ancestor tagged with an Integer, the sheet's clickable item.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, app.getString(action), View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        while (!(item.getTag() instanceof Integer)) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** Downloads a row of a NAS folder: the size is asked, and the phone folder picker opens. */
    private LocalFiles downloadPicker(FileListActivity folder, String name) throws Exception {
        act(folder, name, R.string.actions_download);
        // The 5000 ms wait covers the size request the download makes before the picker starts.
        // The "download" extra tells the picker it is choosing a target folder, not files to
        // upload.
        Intent pick = AppDriver.nextStarted(5000);
        assertTrue(pick.getBooleanExtra("download", false));
        return localFiles(pick);
    }

    private AccessContainer tasksScreen(FileIndexActivity index) throws Exception {
        // The drawer's first row opens the transfer task screen; populateItems is needed so that
        // row exists as a child view.
        ExpandableListView drawer = (ExpandableListView) index.findViewById(R.id.left_drawer);
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        AccessContainer tasks = AppDriver.open(AppDriver.nextStarted(2000));
        AppDriver.settle(200);
        return tasks;
    }

    /** The task rows of a tab (0 Download, 1 Upload). */
    private static RecyclerView taskRows(AccessContainer tasks, int tab) {
        // The fragment at index tab is the RecyclerView. A RecyclerView binds no children until it
        // is measured and laid out, so without this step getChildAt would return null.
        RecyclerView rows = (RecyclerView) tasks.getSupportFragmentManager().getFragments().get(tab).getView();
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 2000);
        return rows;
    }

    @Test
    public void localFilesSortCreateFolderAndPickInNestedFolders() throws Exception {
        // The sizes differ (b.mp3 3 bytes, a.mp3 1 byte), so each sort gives a different file
        // order. The folder Live stays first under every sort.
        phoneFile("Music/b.mp3", "bbb");
        phoneFile("Music/a.mp3", "a");
        phoneFile("Music/Live/c.mp3", "c");
        Intent start = new Intent(app, LocalFiles.class).putExtra("loop_jump", true)
                .putExtra("request_code", UploadActivity.RESULT_GO_LOCAL_FILES).putExtra("path", phone + "/Music");
        LocalFiles top = localFiles(start);
        shadowOf(top).clickMenuItem(R.id.sort_size_ls);
        assertEquals(java.util.Arrays.asList("Live", "b.mp3", "a.mp3"), localNames(top));
        shadowOf(top).clickMenuItem(R.id.sort_size_sl);
        assertEquals(java.util.Arrays.asList("Live", "a.mp3", "b.mp3"), localNames(top));
        shadowOf(top).clickMenuItem(R.id.sort_name_za);
        assertEquals(java.util.Arrays.asList("Live", "b.mp3", "a.mp3"), localNames(top));

        // The create-folder dialog's view is the name field itself.
        shadowOf(top).clickMenuItem(R.id.action_create_folder);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Mixes");
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppDriver.settle(300);
        assertTrue(new File(phone, "Music/Mixes").isDirectory());
        // The new folder joins the folders ahead of the files. Under the Z to A sort still in
        // force, Mixes comes before Live.
        assertEquals(java.util.Arrays.asList("Mixes", "Live", "b.mp3", "a.mp3"), localNames(top));

        // Tapping a folder row opens a nested picker. Confirming there returns to the outer
        // picker, which must then finish too and pass the nested choice up as upload_file.
        localRow(top, "Live").performClick();
        Intent nested = AppDriver.nextStarted(2000);
        LocalFiles live = localFiles(nested);
        localRow(live, "c.mp3").findViewById(R.id.chk_selected).performClick();
        live.findViewById(R.id.btn_upload).performClick();
        returnResult(live, top);
        assertTrue(top.isFinishing());
        assertEquals(new File(phone, "Music/Live/c.mp3").getPath(),
                shadowOf(top).getResultIntent().getStringArrayExtra("upload_file")[0]);
    }

    @Test
    public void downloadFilesAndAFolderToThePhone() throws Exception {
        write("home/admin/a.txt", "alpha");
        write("home/admin/Pics/p.jpg", "pic");
        write("home/admin/Pics/Old/q.jpg", "old pic");
        new File(phone, "AiData/Mine").mkdirs();
        FileListActivity admin = folder(signedIn(), "home", "admin");
        // Entering Mine and backing out leaves the picker on its starting folder, AiData, so a.txt
        // lands there.
        LocalFiles local = downloadPicker(admin, "a.txt");
        localRow(local, "Mine").performClick();
        localFiles(AppDriver.nextStarted(2000)).onBackPressed();
        local.findViewById(R.id.btn_upload).performClick();
        returnResult(local, admin);
        assertEquals("alpha", awaitText(new File(phone, "AiData/a.txt"), "alpha", 10000));

        // A folder download chosen in the nested picker passes back through both pickers. It must
        // rebuild Pics with its subfolder Old under Mine.
        local = downloadPicker(admin, "Pics");
        localRow(local, "Mine").performClick();
        LocalFiles mine = localFiles(AppDriver.nextStarted(2000));
        mine.findViewById(R.id.btn_upload).performClick();
        returnResult(mine, local);
        returnResult(local, admin);
        assertEquals("pic", awaitText(new File(phone, "AiData/Mine/Pics/p.jpg"), "pic", 10000));
        assertEquals("old pic", awaitText(new File(phone, "AiData/Mine/Pics/Old/q.jpg"), "old pic", 10000));
    }

    @Test
    public void downloadAFolderFoundBySearch() throws Exception {
        write("home/admin/deep/quasar-dir/x.txt", "x");
        // A folder found by search downloads with its contents, without its NAS parent deep,
        // straight into AiData.
        FileListActivity hits = search(signedIn(), "quasar");
        LocalFiles local = downloadPicker(hits, "quasar-dir");
        local.findViewById(R.id.btn_upload).performClick();
        returnResult(local, hits);
        assertEquals("x", awaitText(new File(phone, "AiData/quasar-dir/x.txt"), "x", 10000));
    }

    @Test
    public void downloadOverMobileDataWarnsWhileTheSettingIsOn() throws Exception {
        write("home/admin/a.txt", "data");
        write("home/admin/b.txt", "data");
        // Makes the active network a connected mobile network, so the transfer-on-mobile-data rule
        // applies.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        0, true, NetworkInfo.State.CONNECTED));
        FileListActivity admin = folder(signedIn(), "home", "admin");
        String warning = app.getString(R.string.msg_transfer_on_mobile_data);
        // Only the first download shows the warning. Turning the setting off at the end of the
        // first pass means the second download, b.txt, must show no toast, though both files still
        // arrive.
        for (String name : new String[] {"a.txt", "b.txt"}) {
            ShadowToast.reset();
            LocalFiles local = downloadPicker(admin, name);
            local.findViewById(R.id.btn_upload).performClick();
            returnResult(local, admin);
            AppDriver.settle(300);
            assertEquals(name.equals("a.txt"), ShadowToast.showedToast(warning));
            assertEquals("data", awaitText(new File(phone, "AiData/" + name), "data", 10000));
            new HelperSetting(app).setIs3GNotification(false);
        }
    }

    @Test
    public void uploadFilesAndAFolderFromThePhone() throws Exception {
        phoneFile("b.txt", "beta");
        phoneFile("Docs/a.txt", "alpha");
        phoneFile("Docs/Old/README", "readme");
        FileListActivity admin = folder(signedIn(), "home", "admin");
        // The Docs folder is ticked as a whole. Its nested Old/README must arrive too, which shows
        // that folder uploads go all the way down.
        shadowOf(admin).clickMenuItem(R.id.action_upload);
        UploadActivity upload = upload(AppDriver.nextStarted(2000), "b.txt", "Docs");
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(upload.isFinishing());
        assertEquals("beta", awaitText(new File(root, "home/admin/b.txt"), "beta", 10000));
        assertEquals("alpha", awaitText(new File(root, "home/admin/Docs/a.txt"), "alpha", 10000));
        assertEquals("readme", awaitText(new File(root, "home/admin/Docs/Old/README"), "readme", 10000));
    }

    @Test
    public void tasksScreenRetriesRemovesAndClears() throws Exception {
        // The task screen is opened before any task exists. The rows asserted later come from
        // taskRows laying the lists out again.
        AccessContainer tasks = tasksScreen(signedIn());
        write("home/admin/a.txt", "alpha");
        File gone = write("home/admin/c.txt", "gamma");
        ArrayList<FileData> files = nasFiles("a.txt", "c.txt");
        gone.delete();
        queueDownload(files);
        settled(false, 10000);
        phoneFile("b.txt", "beta");
        // The upload to /nosuch fails and the upload to /home/admin succeeds, which leaves one
        // failed and one finished upload row.
        for (String folder : new String[]{"/nosuch", "/home/admin"}) {
            upload(uploadInto(folder), "b.txt");
            AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("beta", awaitText(new File(root, "home/admin/b.txt"), "beta", 10000));

        // The failed row is expected first in both tabs. Tapping its status retries it, and here
        // c.txt, rewritten just before, now arrives.
        RecyclerView downloads = taskRows(tasks, 0);
        assertEquals(2, downloads.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.access_task_failed),
                ((TextView) downloads.getChildAt(0).findViewById(R.id.item_access_explain_text)).getText().toString());
        write("home/admin/c.txt", "gamma");
        downloads.getChildAt(0).findViewById(R.id.item_access_status).performClick();
        assertEquals("gamma", awaitText(new File(phone, "AiData/c.txt"), "gamma", 10000));
        assertEquals("alpha", read(new File(phone, "AiData/a.txt")));
        settled(false, 5000);
        // Clearing empties the download tab only after settled has let the retried task finish.
        shadowOf(tasks).clickMenuItem(R.id.menu_clear_task);
        assertEquals(0, taskRows(tasks, 0).getAdapter().getItemCount());

        ((ViewPager) tasks.findViewById(R.id.access_viewpager)).setCurrentItem(1);
        RecyclerView uploads = taskRows(tasks, 1);
        assertEquals(2, uploads.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.access_task_failed),
                ((TextView) uploads.getChildAt(0).findViewById(R.id.item_access_explain_text)).getText().toString());
        // Removing the failed upload row leaves just the successful task in the database.
        uploads.getChildAt(0).findViewById(R.id.item_access_remove).performClick();
        assertEquals("success", UploadHelper.getInstance().getTaskList(app).get(0).getStatus());
        assertEquals(1, UploadHelper.getInstance().getTaskList(app).size());
    }

    @Test
    public void sameNameRuleOnUploadAndDownload() throws Exception {
        signedIn();
        write("home/admin/b.txt", "old");
        phoneFile("b.txt", "new");
        // Pressing back on the same-name dialog cancels the upload and closes the upload screen.
        UploadActivity closed = upload(uploadInto("/home/admin"), "b.txt");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppDriver.settle(100);
        assertTrue(closed.isFinishing());
        upload(uploadInto("/home/admin"), "b.txt");
        // Confirming with the dialog's default choice leaves the NAS file as it was. The overwrite
        // option on the third try replaces it.
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        settled(true, 10000);
        assertEquals("old", read(new File(root, "home/admin/b.txt")));
        upload(uploadInto("/home/admin"), "b.txt");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_overwrite).performClick();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new", awaitText(new File(root, "home/admin/b.txt"), "new", 10000));

        // A download onto an existing phone file is saved as b(1).txt, and the phone's own b.txt
        // stays untouched.
        phoneFile("AiData/b.txt", "mine");
        queueDownload(nasFiles("b.txt"));
        assertEquals("new", awaitText(new File(phone, "AiData/b(1).txt"), "new", 10000));
        assertEquals("mine", read(new File(phone, "AiData/b.txt")));
    }

    @Test
    public void pausedDownloadResumesFromItsPartialFileOnlyOnItsOwnNas() throws Exception {
        FileIndexActivity index = signedIn();
        write("home/admin/big.txt", "0123456789");
        phoneFile("AiData/big.txt.tmp", "ABCD");
        ArrayList<DownloadTaskEntity> queued = new ArrayList<DownloadTaskEntity>();
        // Two paused tasks for the same NAS file. The current NAS's task has 4 of 10 bytes in
        // AiData/big.txt.tmp. The other host id's task has 0 bytes and targets Other.
        for (String hostId : new String[]{AiDataApp.getCurrentMember().getHostId(), "00:11:32:ff:ff:ff"}) {
            DownloadTaskEntity task = new DownloadTaskEntity();
            task.setHostId(hostId);
            task.setAccount("admin");
            task.setPath("/home/admin");
            task.setFileName("big.txt");
            task.setFileSize("10");
            task.setDownloadLength(hostId.endsWith("ff") ? "0" : "4");
            task.setTargetPath(new File(phone, hostId.endsWith("ff") ? "Other" : "AiData").getPath());
            task.setCloudType(EnumMember.Type.Velveza.name());
            task.setStatus("pause");
            task.setOverwrite("0");
            task.setAccessTime(String.valueOf(queued.size()));
            queued.add(task);
        }
        new File(phone, "Other").mkdirs();
        DownloadHelper.getInstance().insertTask(app, queued);

        RecyclerView downloads = taskRows(tasksScreen(index), 0);
        downloads.getChildAt(0).findViewById(R.id.item_access_status).performClick();
        // Resuming from offset 4 keeps "ABCD" and appends the NAS bytes 4 to 9, "456789". A
        // restart from zero would give "0123456789".
        assertEquals("ABCD456789", awaitText(new File(phone, "AiData/big.txt"), "ABCD456789", 10000));
        List<? extends TaskEntity> tasks = settled(false, 5000);
        // The other NAS's task must end failed, and nothing may be written into Other.
        assertEquals("fail", tasks.get(0).getStatus());
        assertEquals(0, new File(phone, "Other").list().length);
    }

    @Test
    public void pausingTheFirstRowLeavesTheResumedDownloadRunning() throws Exception {
        FileIndexActivity index = signedIn();
        // a.bin is 16 × 1024 × 1024 = 16777216 bytes, large enough to still be running while the
        // rows are tapped.
        Files.write(write("home/admin/a.bin", "").toPath(), new byte[16 * 1024 * 1024]);
        write("home/admin/b.txt", "beta");
        write("home/admin/c.txt", "gamma");
        ArrayList<DownloadTaskEntity> queued = new ArrayList<DownloadTaskEntity>();
        // One task per status, with access times 0, 1 and 2 giving their queue order.
        for (String status : new String[]{"pause", "wait", "fail"}) {
            String name = status.equals("pause") ? "a.bin" : status.equals("wait") ? "b.txt" : "c.txt";
            DownloadTaskEntity task = new DownloadTaskEntity();
            task.setHostId(AiDataApp.getCurrentMember().getHostId());
            task.setAccount("admin");
            task.setPath("/home/admin");
            task.setFileName(name);
            task.setFileSize(String.valueOf(new File(root, "home/admin/" + name).length()));
            task.setDownloadLength("0");
            task.setTargetPath(new File(phone, "AiData").getPath());
            task.setCloudType(EnumMember.Type.Velveza.name());
            task.setStatus(status);
            task.setOverwrite("0");
            task.setAccessTime(String.valueOf(queued.size()));
            queued.add(task);
        }
        new File(phone, "AiData").mkdirs();
        DownloadHelper.getInstance().insertTask(app, queued);

        AccessContainer tasks = tasksScreen(index);
        // After a refresh, the waiting b.txt is expected on the first row. Tapping its status must
        // not stop the other downloads: c.txt has to arrive, and a.bin has to reach its full size.
        shadowOf(tasks).clickMenuItem(R.id.menu_refresh_task);
        RecyclerView downloads = taskRows(tasks, 0);
        assertEquals("b.txt", ((TextView) downloads.getChildAt(0).findViewById(R.id.item_access_name)).getText().toString());
        downloads.getChildAt(0).findViewById(R.id.item_access_status).performClick();
        assertEquals("gamma", awaitText(new File(phone, "AiData/c.txt"), "gamma", 20000));
        assertEquals(16 * 1024 * 1024, new File(phone, "AiData/a.bin").length());
    }

    @Test
    public void downloadSizeTellsOfTheTimeOutWhenTheNasStopsAnswering() throws Exception {
        write("home/admin/a.txt", "alpha");
        FileListActivity admin = folder(signedIn(), "home", "admin");
        act(admin, "a.txt", R.string.actions_download);
        awaitRequests();
        nas.stop();
        AppDriver.settle(1500);
        assertEquals(app.getString(R.string.msg_connect_time_out),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void downloadFolderMustHaveRoomForTheSelection() throws Exception {
        write("home/admin/big.bin", "");
        // With ShadowStatFs's 4096-byte blocks, 512 blocks are 2 MiB, too little for this 3 MiB
        // file, and 1024 blocks are 4 MiB, enough for it.
        Files.write(new File(root, "home/admin/big.bin").toPath(), new byte[3 * 1024 * 1024]);
        FileListActivity admin = folder(signedIn(), "home", "admin");
        ShadowStatFs.registerStats(phone, 512, 512, 512);
        LocalFiles local = downloadPicker(admin, "big.bin");
        local.findViewById(R.id.btn_upload).performClick();
        // On too little space the picker stays open with a message rather than finishing. The
        // second press, with more room registered, lets it finish.
        assertFalse(local.isFinishing());
        assertEquals(app.getString(R.string.msg_over_device_space),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowStatFs.registerStats(phone, 1024, 1024, 1024);
        local.findViewById(R.id.btn_upload).performClick();
        assertTrue(local.isFinishing());
    }

    @Test
    public void shareFilesFromAnotherAppIntoANasFolder() throws Exception {
        ArrayList<Uri> shared = new ArrayList<Uri>();
        shared.add(Uri.fromFile(phoneFile("s1.txt", "one")));
        phoneFile("beach", "two");
        Robolectric.setupContentProvider(OtherApp.class, "other.app");
        shared.add(Uri.parse("content://other.app/beach"));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, shared);
        // Resolves which activity of the app handles a multiple-file share, and starts the share
        // there as the system would.
        ResolveInfo handler = app.getPackageManager().resolveActivity(share, 0);
        AppDriver.open(share.setClassName(app, handler.activityInfo.name));
        // A share arriving while signed out first leads to the sign-in screen. Once signed in, the
        // upload menu of Public takes the shared files.
        assertEquals(CloudActivity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
        FileIndexActivity index = AppDriver.open(signInByHostIp("admin", false));
        AppDriver.settle(1000);
        shadowOf(folder(index, "Public")).clickMenuItem(R.id.action_upload);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the upload opens the transfer task screen.
        assertEquals(AccessContainer.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
        assertEquals("one", awaitText(new File(root, "Public/s1.txt"), "one", 10000));
        assertEquals("two", awaitText(new File(root, "Public/beach.jpg"), "two", 10000));

        // The same share again, but this time the user backs out of the index without uploading.
        // That must open ShareFinish, which closes itself at once.
        AppDriver.open(share);
        AppDriver.nextStarted(5000);
        index = AppDriver.open(signInByHostIp("admin", false));
        index.onBackPressed();
        Activity finish = AppDriver.open(AppDriver.nextStarted(2000));
        assertTrue(finish instanceof ShareFinish);
        assertTrue(finish.isFinishing());
    }

    /** The other app's provider: shares the phone file its URI names, as beach.jpg. */
    public static class OtherApp extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns one row with a display name of beach.jpg, whatever URI or columns are asked for.
         */
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"beach.jpg"});
            return cursor;
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * The type, insert, delete and update methods do nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }
}
