/*
 * Covers the launcher's start-up paths under Robolectric: consent on first start, the app-lock
 * password, offering an installed package named NEW_APP and handing it the saved logins, and the
 * login content provider itself. Each test launches through the package's launch intent and reads
 * which activity comes next from AppDriver.nextStarted. Dialogs are driven by pressing their
 * buttons and idling the main looper so the next dialog becomes the latest.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.ui.GdprActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LaunchJobsTest extends StandInTest {
    /**
     * Installing a package with this name makes the launcher offer it instead of going on.
     */
    private static final String NEW_APP = "com.velveza.aidata.plus";
    /**
     * Login table of the app's info provider, read here as another package would read it.
     */
    private static final Uri LOGIN = Uri.parse("content://com.velveza.aidata.phone.info.provider/login");

    private LauncherActivity launch() throws Exception {
        return AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static Dialog dialogShown() {
        // Polls up to 50 times 100 ms, about 5 s, for any dialog; returns null if none appears.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            AppDriver.settle(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    private Intent gdprAnswered(boolean accept) throws Exception {
        // Clearing the GDPR preferences makes the launcher ask for consent again.
        app.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().clear().commit();
        LauncherActivity launcher = launch();
        Intent asked = AppDriver.nextStarted(5000);
        assertEquals(GdprActivity.class.getName(), asked.getComponent().getClassName());
        GdprActivity gdpr = AppDriver.open(asked);
        if (accept) {
            gdpr.findViewById(R.id.gdpr_accept).performClick();
        } else {
            gdpr.onBackPressed();
        }
        // Only the result code is handed back; the launcher's next start is awaited up to 4 s and
        // is null when nothing starts.
        shadowOf(launcher).receiveResult(asked, shadowOf(gdpr).getResultCode(), null);
        return AppDriver.nextStarted(4000);
    }

    private AlertDialog newAppOffered() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = NEW_APP;
        // Registering the package through the shadow package manager makes it visible to the
        // launcher's lookup.
        shadowOf(app.getPackageManager()).installPackage(info);
        launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs work the click posted, so a follow-up dialog is shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void acceptedConsentLetsTheLaunchGoOn() throws Exception {
        assertEquals(CloudActivity.class.getName(), gdprAnswered(true).getComponent().getClassName());
    }

    @Test
    public void refusedConsentStays() throws Exception {
        assertNull(gdprAnswered(false));
        // getBoolean defaults to true here, so this also passes when the flag was never written.
        assertTrue(app.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getBoolean("ShouldShow", true));
    }

    @Test
    public void appLockAsksThePassword() throws Exception {
        HelperSetting setting = new HelperSetting(app);
        setting.setIsAppLock(true);
        setting.setAppLockPassword("1234");
        launch();
        Dialog lock = dialogShown();
        EditText password = (EditText) lock.findViewById(R.id.password);
        // A wrong password shows a toast, starts nothing within 3 s and keeps the lock dialog
        // open; the right one goes on to CloudActivity.
        password.setText("4321");
        lock.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(app.getString(R.string.INCORRECT_PASSWORD), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted(3000));
        assertTrue(lock.isShowing());

        password.setText("1234");
        lock.findViewById(R.id.dialog_button_ok).performClick();
        assertEquals(CloudActivity.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
    }

    @Test
    public void newAppTakesTheSavedLogins() throws Exception {
        signIn(R.id.rlvbtn_login_by_cloud_id, "standin", "admin", "admin", false);
        // The first positive press accepts the offer and the second accepts the login export; the
        // provider then holds one row whose stored password decodes with Des3 to the entered one.
        press(press(newAppOffered(), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_POSITIVE);
        assertEquals(NEW_APP, AppDriver.nextStarted(5000).getComponent().getPackageName());

        Cursor row = app.getContentResolver().query(LOGIN, null, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("admin", row.getString(row.getColumnIndex("account")));
        assertEquals("admin", Des3.decode(row.getString(row.getColumnIndex("password"))));
        assertEquals("standin", row.getString(row.getColumnIndex("cloudId")));
        row.close();
    }

    @Test
    public void newAppWithoutSavedLoginsSkipsTheExport() throws Exception {
        AlertDialog offer = newAppOffered();
        // Without saved logins the first press opens no second dialog, so the latest alert is
        // still the offer.
        assertSame(offer, press(offer, AlertDialog.BUTTON_POSITIVE));
        assertEquals(NEW_APP, AppDriver.nextStarted(2000).getComponent().getPackageName());
    }

    @Test
    public void continueKeepsThisApp() throws Exception {
        press(newAppOffered(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(CloudActivity.class.getName(), AppDriver.nextStarted(4000).getComponent().getClassName());
    }

    @Test
    public void providerServesTheLoginTable() throws Exception {
        // The provider is guarded by this read permission.
        assertEquals("com.velveza.info.use",
                app.getPackageManager().resolveContentProvider(LOGIN.getAuthority(), 0).readPermission);
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("host", "nas.local");
        values.put("account", "admin");
        // Insert returns the table URI itself rather than a row URI.
        assertEquals(LOGIN, resolver.insert(LOGIN, values));
        values.put("port", "8000");
        assertEquals(1, resolver.update(LOGIN, values, "account = ?", new String[]{"admin"}));
        Cursor row = resolver.query(LOGIN, new String[]{"port"}, "host = ?", new String[]{"nas.local"}, null);
        assertTrue(row.moveToFirst());
        assertEquals("8000", row.getString(0));
        row.close();
        // Delete with a null selection removes every row, here the single one.
        assertEquals(1, resolver.delete(LOGIN, null, null));
        row = resolver.query(LOGIN, null, null, null, null);
        assertFalse(row.moveToFirst());
        row.close();
    }
}
