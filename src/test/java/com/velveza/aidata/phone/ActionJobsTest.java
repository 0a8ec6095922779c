package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velveza.aidata.phone.activity.cloud.FileActionActivity;
import com.velveza.aidata.phone.activity.cloud.actions.Compression;
import com.velveza.aidata.phone.activity.cloud.actions.CreateFolderActivity;
import com.velveza.aidata.phone.activity.cloud.actions.CreateShareLink;
import com.velveza.aidata.phone.activity.cloud.actions.Extraction;
import com.velveza.aidata.phone.activity.cloud.actions.RenameActivity;
import com.velveza.aidata.phone.activity.setting.SettingsActivity;
import com.velveza.aidata.phone.activity.setting.conflict.ConflictActionActivity;
import com.velveza.aidata.phone.activity.setting.conflict.UtilSameFileHandler;
import com.velveza.aidata.phone.enumeration.EnumAct;
import com.velveza.aidata.phone.enumeration.EnumFile;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.ActionFilePath;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.module.api.files.params.ParamAiDataFiles;
import com.velveza.aidata.phone.utility.adapter.module.FileData;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataDelete;
import com.velveza.aidata.phone.utility.api.files.aidata.AiDataRecycle;
import com.velveza.aidata.phone.utility.helper.HelperCompressExtract;
import com.velveza.aidata.phone.utility.helper.HelperLogin;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ActionJobsTest extends StandInTest {
    private Member member;
    private Activity index;

    @Before
    public void signInAsAdmin() throws Exception {
        Field rule = UtilSameFileHandler.class.getDeclaredField("instance");
        rule.setAccessible(true);
        rule.set(null, null);
        AiDataApp.mCompressOrExtractTaskCount = 0;
        Intent started = signInByHostIp("admin", false);
        member = (Member) started.getSerializableExtra("member");
        index = AppDriver.open(started);
    }

    private FileData file(String name, String text) throws Exception {
        File f = text == null ? new File(root, "home/admin/" + name) : write("home/admin/" + name, text);
        FileData data = new FileData();
        data.setId("/home/admin/" + name);
        data.setName(name);
        data.setKind(EnumFile.Kind.Other);
        data.setSize((double) f.length());
        data.setAclPermission("8191");
        data.setChecked(true);
        return data;
    }

    /** The screen as the folder list starts it for files checked in /home/admin. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Intent screen(Class<?> cls, FileData... files) {
        Intent intent = new Intent(app, cls);
        intent.putExtra("cloud_type", EnumMember.Type.Velveza.getValue());
        intent.putExtra("member", member);
        intent.putExtra("folder_path", "/home/admin");
        intent.putExtra("folder_name", "admin");
        intent.putExtra("acl_privilege", 8191);
        ArrayList wrap = new ArrayList();
        wrap.add(new ArrayList<FileData>(Arrays.asList(files)));
        intent.putParcelableArrayListExtra("file_list", wrap);
        intent.putParcelableArrayListExtra("list", wrap);
        return intent;
    }

    private static void awaitExists(File f, boolean exists) {
        long end = System.currentTimeMillis() + 20000;
        while (f.exists() != exists && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals(f.getPath(), exists, f.exists());
    }

    private static String read(File f) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
    }

    private static View row(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.txt_file_name)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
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

    /** Copies or moves the checked files of /home/admin into a share folder picked in FileActionActivity. */
    private void copyOrMove(EnumFile.Actions action, String share, FileData... files) throws Exception {
        ((AiDataApp) app).setSelectedFiles(EnumMember.Type.Velveza, new ArrayList<FileData>(Arrays.asList(files)));
        Intent intent = screen(FileActionActivity.class);
        intent.putExtra("actions_type", action.getValue());
        intent.putExtra("actions_folder_path", new ActionFilePath("/home/admin"));
        FileActionActivity chooser = AppDriver.open(intent);
        AppDriver.settle(800);
        chooser.onBackPressed();
        AppDriver.settle(800);
        chooser.onBackPressed();
        AppDriver.settle(800);
        tapFolder((ListView) chooser.findViewById(R.id.lsv_action_folders), share);
        shadowOf(chooser).clickMenuItem(R.id.action_done);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void createFolder() throws Exception {
        CreateFolderActivity screen = AppDriver.open(screen(CreateFolderActivity.class));
        ((EditText) screen.findViewById(R.id.edt_new_folder)).setText("docs");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        awaitExists(new File(root, "home/admin/docs"), true);
        AppDriver.settle(200);
        assertEquals(EnumAct.ActionsCreateFolder.getValue(), shadowOf(screen).getResultCode());
    }

    @Test
    public void rename() throws Exception {
        FileData a = file("a.txt", "a");
        ((AiDataApp) app).setRenameFile(EnumMember.Type.Velveza, new ArrayList<FileData>(Arrays.asList(a)));
        Intent intent = screen(RenameActivity.class);
        intent.putExtra("current_name", "a.txt");
        RenameActivity screen = AppDriver.open(intent);
        ((EditText) screen.findViewById(R.id.edt_rename)).setText("c.txt");
        shadowOf(screen).clickMenuItem(R.id.action_done);
        awaitExists(new File(root, "home/admin/c.txt"), true);
        assertFalse(new File(root, "home/admin/a.txt").exists());
    }

    @Test
    public void namesThatExistOrHoldBadCharacters() throws Exception {
        new File(root, "home/admin/docs").mkdirs();
        CreateFolderActivity create = AppDriver.open(screen(CreateFolderActivity.class));
        EditText name = (EditText) create.findViewById(R.id.edt_new_folder);
        name.setText("docs");
        shadowOf(create).clickMenuItem(R.id.action_done);
        AppDriver.settle(1500);
        assertEquals(app.getString(R.string.msg_already_folder_or_file), ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        name.setText("a/b:c*");
        assertEquals("abc", name.getText().toString());

        FileData a = file("a.txt", "a");
        ((AiDataApp) app).setRenameFile(EnumMember.Type.Velveza, new ArrayList<FileData>(Arrays.asList(a, file("b.txt", "b"))));
        Intent intent = screen(RenameActivity.class);
        intent.putExtra("current_name", "a.txt");
        RenameActivity rename = AppDriver.open(intent);
        ((EditText) rename.findViewById(R.id.edt_rename)).setText("b.txt");
        shadowOf(rename).clickMenuItem(R.id.action_done);
        AppDriver.settle(1500);
        assertEquals(app.getString(R.string.msg_already_folder_or_file) + ": b.txt", ShadowToast.getTextOfLatestToast());
        assertEquals("a", read(new File(root, "home/admin/a.txt")));
    }

    @Test
    public void deleteToRecycleBinThenRestoreAndEmpty() throws Exception {
        Stack<FileData> files = new Stack<FileData>();
        files.push(file("a.txt", "a"));
        files.push(file("b.txt", "b"));
        String host = HelperLogin.getHost(member);
        assertNotNull(new AiDataDelete(index, host, null, null, member.getSSLOnly(), files, member).execute().get());
        assertFalse(new File(root, "home/admin/a.txt").exists());
        assertTrue(new File(root, "home/#Recycle/admin/b.txt").exists());

        FileData binned = new FileData();
        binned.setId("/home/#Recycle/admin/a.txt");
        binned.setChecked(true);
        String restore = ParamAiDataFiles.getRecycleRestoreParam(member, new ArrayList<FileData>(Arrays.asList(binned)), 0);
        assertTrue(new AiDataRecycle(index, host, restore, false).execute().get().contains("\"success\":true"));
        assertEquals("a", read(new File(root, "home/admin/a.txt")));
        new AiDataRecycle(index, host, ParamAiDataFiles.getRecycleEmptyParam(member, "home"), true).execute().get();
        assertEquals(0, new File(root, "home/#Recycle").list().length);
    }

    @Test
    public void copyAndMoveIntoPickedFolder() throws Exception {
        copyOrMove(EnumFile.Actions.Copy, "Public", file("a.txt", "a"));
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "Public/a.txt"), true);
        assertTrue(new File(root, "home/admin/a.txt").exists());

        copyOrMove(EnumFile.Actions.Move, "Public", file("b.txt", "b"));
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "home/admin/b.txt"), false);
        assertEquals("b", read(new File(root, "Public/b.txt")));
    }

    @Test
    public void sameNameRuleFromPromptAndSettings() throws Exception {
        write("Public/a.txt", "old");
        copyOrMove(EnumFile.Actions.Copy, "Public", file("a.txt", "new"));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioButton) prompt.findViewById(R.id.radio_overwrite)).performClick();
        ((CheckBox) prompt.findViewById(R.id.checkbox)).performClick();
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        long end = System.currentTimeMillis() + 10000;
        while (!read(new File(root, "Public/a.txt")).equals("new") && System.currentTimeMillis() < end) {
            AppDriver.settle(100);
        }
        assertEquals("new", read(new File(root, "Public/a.txt")));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.OVERWRITE), ((TextView) settings.findViewById(R.id.text_conflict_type)).getText().toString());
        settings.goConflictAction(null);
        ConflictActionActivity rule = AppDriver.open(AppDriver.nextStarted(2000));
        assertTrue(((RadioButton) rule.findViewById(R.id.radio_conflict_overwrite)).isChecked());
        ((RadioButton) rule.findViewById(R.id.radio_conflict_skip)).performClick();
        assertEquals(UtilSameFileHandler.TYPE_SKIP, UtilSameFileHandler.getInstance(app).getConflictType());

        write("home/admin/a.txt", "newer");
        ShadowAlertDialog.reset();
        copyOrMove(EnumFile.Actions.Copy, "Public", file("a.txt", null));
        AppDriver.settle(3000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.radio_skip));
        assertEquals("new", read(new File(root, "Public/a.txt")));
    }

    @Test
    public void compressToZip() throws Exception {
        Compression screen = AppDriver.open(screen(Compression.class, file("a.txt", "a"), file("b.txt", "b")));
        ((EditText) screen.findViewById(R.id.edittext_file_name)).setText("pack");
        ((Spinner) screen.findViewById(R.id.spinner_format)).setSelection(1);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        assertFalse(notifications().isEmpty());
        File zip = new File(root, "home/admin/pack.zip");
        awaitExists(zip, true);
        ZipFile archive = new ZipFile(zip);
        List<String> names = new ArrayList<String>();
        for (ZipEntry e : Collections.list(archive.entries())) {
            names.add(e.getName());
        }
        archive.close();
        Collections.sort(names);
        assertEquals(Arrays.asList("a.txt", "b.txt"), names);
    }

    @Test
    public void cancelRunningCompressionFromNotification() throws Exception {
        byte[] chunk = new byte[1 << 20];
        Random random = new Random(1);
        FileOutputStream out = new FileOutputStream(new File(root, "home/admin/big.bin"));
        for (int i = 0; i < 40; i++) {
            random.nextBytes(chunk);
            out.write(chunk);
        }
        out.close();
        Compression screen = AppDriver.open(screen(Compression.class, file("big.bin", null)));
        ((Spinner) screen.findViewById(R.id.spinner_level)).setSelection(3);
        shadowOf(screen).clickMenuItem(R.id.action_compress);
        notifications().get(0).actions[0].actionIntent.send();
        awaitBroadcast("refresh_list", "refresh_list");
        AppDriver.settle(1000);
        assertEquals(Arrays.asList("big.bin"), Arrays.asList(new File(root, "home/admin").list()));
    }

    private void zip(String name, String... entries) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(root, "home/admin/" + name)));
        for (String e : entries) {
            out.putNextEntry(new ZipEntry(e));
            out.write(e.getBytes("UTF-8"));
            out.closeEntry();
        }
        out.close();
    }

    @Test
    public void extractPickedEntriesIntoPickedFolder() throws Exception {
        zip("arc.zip", "docs/img/z.txt", "docs/x.txt", "y.txt");
        new File(root, "home/admin/out").mkdirs();
        Extraction screen = AppDriver.open(screen(Extraction.class, file("arc.zip", null)));
        AppDriver.settle(1000);
        ListView list = (ListView) screen.findViewById(R.id.extraction_list);
        View bar = screen.getSupportActionBar().getCustomView();
        TextView parent = (TextView) bar.findViewById(R.id.actionbar_path_parent);
        TextView current = (TextView) bar.findViewById(R.id.actionbar_path_current);
        row(list, "docs").findViewById(R.id.layout_content).performClick();
        AppDriver.settle(1000);
        row(list, "img").findViewById(R.id.layout_content).performClick();
        AppDriver.settle(1000);
        assertEquals("docs", parent.getText().toString());
        row(list, "z.txt");
        parent.performClick();
        assertEquals("docs", current.getText().toString());
        assertEquals("arc.zip", parent.getText().toString());
        parent.performClick();
        row(list, "y.txt").findViewById(R.id.chk_selected).performClick();

        shadowOf(screen).clickMenuItem(R.id.action_target_chooser);
        FileActionActivity chooser = AppDriver.open(AppDriver.nextStarted(2000));
        AppDriver.settle(800);
        tapFolder((ListView) chooser.findViewById(R.id.lsv_action_folders), "out");
        shadowOf(chooser).clickMenuItem(R.id.action_done);
        assertEquals("/home/admin/out", Extraction.mDst);

        screen.goExtraction(null);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitExists(new File(root, "home/admin/out/docs/img/z.txt"), true);
        assertEquals("docs/x.txt", read(new File(root, "home/admin/out/docs/x.txt")));
        assertFalse(new File(root, "home/admin/out/y.txt").exists());
    }

    private boolean sent(String action, String extra) {
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction()) && extra.equals(sent.getStringExtra("action"))) {
                shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
                return true;
            }
        }
        return false;
    }

    private void awaitBroadcast(String action, String extra) {
        long end = System.currentTimeMillis() + 15000;
        while (!sent(action, extra)) {
            assertTrue(extra, System.currentTimeMillis() < end);
            AppDriver.settle(100);
        }
    }

    private void awaitPasswordPrompt() {
        awaitBroadcast("filter_file_list", "pwd_extraction");
        HelperCompressExtract.getInstance(index).showPasswordDialog(index, false);
    }

    @Test
    public void wrongArchivePasswordAsksAgain() throws Exception {
        SevenZOutputFile out = new SevenZOutputFile(new File(root, "home/admin/secret.7z"), "right".toCharArray());
        SevenZArchiveEntry entry = out.createArchiveEntry(write("home/s.txt", "secret"), "s.txt");
        out.putArchiveEntry(entry);
        out.write("secret".getBytes("UTF-8"));
        out.closeArchiveEntry();
        out.close();
        Extraction screen = AppDriver.open(screen(Extraction.class, file("secret.7z", null)));
        AppDriver.settle(1000);
        screen.goExtraction(null);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);

        awaitPasswordPrompt();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText_password)).setText("wrong");
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitPasswordPrompt();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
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
    public void shareLinkWithPasswordServesTheFile() throws Exception {
        CreateShareLink screen = AppDriver.open(screen(CreateShareLink.class, file("a.txt", "shared")));
        ((ToggleButton) screen.findViewById(R.id.switch_auth)).setChecked(true);
        ((EditText) screen.findViewById(R.id.edt_password)).setText("pw");
        shadowOf(screen).clickMenuItem(R.id.action_share_link);
        screen.shareClipboard(null);
        AppDriver.settle(1500);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        String text = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        String link = text.substring(text.indexOf("http://")).trim();
        assertEquals(401, ((HttpURLConnection) new URL(link).openConnection()).getResponseCode());
        InputStream in = new URL(link + "?password=pw").openStream();
        assertEquals("shared", new String(readAll(in), "UTF-8"));

        screen.shareAll(null);
        AppDriver.settle(1500);
        AppDriver.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/share/"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        in.close();
        return b.toByteArray();
    }
}
