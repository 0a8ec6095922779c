/*
 * Tests for the settings screen, the passcode lock, the about list and the support page. Passcode
 * screens are started for a result by their caller. manage() opens such a screen, types the codes
 * and then delivers the result to the caller by hand with receiveResult before resuming it, so it
 * must be called right after the action that started the screen. The ListView helpers work by
 * adapter position, so rows stay reachable after scrolling on the small screen in aboutScreen.
 */
package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.LauncherActivity;
import com.velveza.aidata.phone.activity.activities.SupportActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.setting.SettingsActivity;
import com.velveza.aidata.phone.activity.setting.conflict.ConflictActionActivity;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.ui.info.InfoList;
import com.velveza.ui.info.InfoWebpage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.wordpress.passcodelock.AppLock;
import org.wordpress.passcodelock.AppLockManager;
import org.wordpress.passcodelock.PasscodePreferencesActivity;
import org.wordpress.passcodelock.PasscodeUnlockActivity;
import storeversion.StoreVersionStandIn;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

public class SettingsJobsTest extends StandInTest {
    /**
     * The passcode set by most tests; "1357" is used as the changed one.
     */
    private static final String CODE = "2468";

    private static AppLock lock() {
        return AppLockManager.getInstance().getCurrentAppLock();
    }

    private static String nextScreen() {
        return AppDriver.nextStarted(2000).getComponent().getClassName();
    }

    /** Types passcodes on a passcode screen, each confirmed with its OK button. */
    private static void enter(Activity screen, String... codes) {
        for (String code : codes) {
            ((TextView) screen.findViewById(org.wordpress.passcodelock.R.id.passcode_input)).setText(code);
            screen.findViewById(org.wordpress.passcodelock.R.id.passcode_ok).performClick();
        }
    }

    /** Leaves the caller for the passcode screen it started for a result, enters the codes, and comes back with its result. */
    private static void manage(ActivityController<? extends Activity> caller, String... codes) throws Exception {
        // Order matters: the request is taken first, then the caller is paused, the codes are
        // entered, the screen must finish, and its result code (with no data) is delivered before
        // resume so the caller reacts to it.
        Intent asked = AppDriver.nextStarted(2000);
        caller.pause();
        Activity screen = AppDriver.open(asked);
        enter(screen, codes);
        assertTrue(screen.isFinishing());
        shadowOf(caller.get()).receiveResult(asked, shadowOf(screen).getResultCode(), null);
        caller.resume();
    }

    private static View row(ListView list, int position) {
        // getChildAt indexes only visible rows, so the first visible position is subtracted:
        // position 5 with row 2 at the top is child 3.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String subtitle(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.text_subtitle)).getText().toString();
    }

    private static void click(ListView list, int position) {
        row(list, position).findViewById(R.id.layout_content).performClick();
    }

    private static String loaded(Activity page) {
        // The page's WebView is the first child of the content view, and its last loaded URL is
        // what gets checked.
        return shadowOf((WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void settingsFromTheDrawer() throws Exception {
        FileIndexActivity index = AppDriver.open(signInByHostIp("admin", false));
        ((ExpandableListView) index.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        SettingsActivity settings = AppDriver.open(AppDriver.nextStarted(2000));

        // One tap each must turn the lock screen on and 3G notifications off; conflict handling
        // starts as "always ask".
        settings.findViewById(R.id.tglbtn_setting_lockscreen).performClick();
        settings.findViewById(R.id.tglbtn_setting_3g_notifications).performClick();
        assertTrue(new HelperSetting(app).isLockScreen());
        assertFalse(new HelperSetting(app).is3GNotification());
        assertEquals(app.getString(R.string.conflict_action_always_ask),
                ((TextView) settings.findViewById(R.id.text_conflict_type)).getText().toString());

        View battery = settings.findViewById(R.id.setting_toggle_button_powerbo);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_power_optimization).getVisibility());
        battery.performClick();
        Intent asked = AppDriver.nextStarted(2000);
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
        assertEquals("package:" + app.getPackageName(), asked.getDataString());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);
        // Once the PowerManager reports the package as exempt and RESULT_OK comes back, the toggle
        // must show toggle_on.
        assertEquals(R.drawable.toggle_on, shadowOf(battery.getBackground()).getCreatedFromResId());

        // Each handler is given a null view and must open its screen: conflict action, support and
        // info.
        settings.goConflictAction(null);
        assertEquals(ConflictActionActivity.class.getName(), nextScreen());
        settings.goFeedback(null);
        assertEquals(SupportActivity.class.getName(), nextScreen());
        settings.goInfo(null);
        assertEquals(InfoList.class.getName(), nextScreen());
    }

    @Test
    public void settingsWithoutACurrentNasGoBackToTheLauncher() throws Exception {
        // With no current member, the settings screen must send the user to the launcher and
        // finish itself.
        AiDataApp.setCurrentMember(null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(LauncherActivity.class.getName(), nextScreen());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void passcodeTurnedOnChangedTimedAndOff() throws Exception {
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(cloud).clickMenuItem(R.id.menu_passcode);
        ActivityController<PasscodePreferencesActivity> prefs =
                Robolectric.buildActivity(PasscodePreferencesActivity.class, AppDriver.nextStarted(2000)).setup();
        PasscodePreferencesActivity screen = prefs.get();
        Spinner timeout = (Spinner) screen.findViewById(org.wordpress.passcodelock.R.id.spinner_format_time);
        // The timeout spinner stays disabled until a passcode exists.
        assertFalse(timeout.isEnabled());

        // With the lock off, switching asks for the new code twice.
        screen.goSwitch(null);
        manage(prefs, CODE, CODE);
        assertTrue(lock().checkPassword(CODE));
        assertTrue(timeout.isEnabled());

        screen.goModify(null);
        // Modify must leave with the shift-left animation. The codes are then the old one followed
        // by the new one twice.
        assertEquals(org.wordpress.passcodelock.R.anim.activity_shift_left,
                shadowOf(screen).getPendingTransitionExitAnimationResourceId());
        manage(prefs, CODE, "1357", "1357");
        assertTrue(lock().checkPassword("1357"));

        // Spinner position 4 must be stored as 60 under "passtime"; 300 ms of settling lets the
        // selection listener write it.
        timeout.setSelection(4);
        AppDriver.settle(300);
        assertEquals(60, app.getSharedPreferences("passcode_timer", Context.MODE_PRIVATE).getInt("passtime", 0));

        // Switching off first asks for confirmation in a dialog, then for the current code once;
        // afterwards no passcode is set and the spinner is disabled again.
        screen.goSwitch(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        manage(prefs, "1357");
        assertFalse(lock().isPasswordLocked());
        assertFalse(timeout.isEnabled());
    }

    @Test
    public void autoSignInWaitsForTheUnlock() throws Exception {
        signInByHostIp("admin", true);
        // Set after saving the login, so auto sign-in now has to wait behind the passcode.
        lock().setPassword(CODE);

        AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ActivityController<CloudActivity> cloud = Robolectric.buildActivity(CloudActivity.class, AppDriver.nextStarted(5000)).setup();
        Intent asked = AppDriver.nextStarted(2000);
        assertEquals(PasscodeUnlockActivity.class.getName(), asked.getComponent().getClassName());
        cloud.pause();
        PasscodeUnlockActivity unlock = AppDriver.open(asked);
        // A wrong code must keep the unlock screen open with verified still false.
        enter(unlock, "1111");
        assertFalse(unlock.isFinishing());
        assertFalse(PasscodeUnlockActivity.verified);

        enter(unlock, CODE);
        assertTrue(unlock.isFinishing());
        // Only after the correct code and the list screen resuming may the auto sign-in reach the
        // file index.
        cloud.resume();
        assertEquals(FileIndexActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
    }

    @Test
    public void unlockAsksOnlyAfterTheTimeout() throws Exception {
        lock().setPassword(CODE);
        ActivityController<CloudActivity> cloud = Robolectric.buildActivity(CloudActivity.class).setup();
        // The first resume asks for the code, which is entered at once so that the timer starts
        // from an unlocked state.
        enter(AppDriver.open(AppDriver.nextStarted(2000)), CODE);

        cloud.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        cloud.restart().resume();
        // After 1 s away, returning must start nothing.
        assertNull(shadowOf((Application) app).getNextStartedActivity());

        cloud.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        cloud.restart().resume();
        // After 3 s away, returning must ask for the code again.
        assertEquals(PasscodeUnlockActivity.class.getName(), nextScreen());
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void aboutScreen() throws Exception {
        // Serves the catalogue file so the about list can read the store version. The server is
        // stopped after 1 s of settling, once the version has been read.
        HttpServer store = StoreVersionStandIn.start(new File("stubs/storeversion/catalogue.txt"));
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        shadowOf(cloud).clickMenuItem(R.id.menu_info);
        InfoList info = AppDriver.open(AppDriver.nextStarted(2000));
        AppDriver.settle(1000);
        store.stop(0);
        ListView list = (ListView) info.findViewById(R.id.info_list);
        // Row 0 shows the installed version and row 1 the store version.
        assertEquals("1.1.0", subtitle(list, 0));
        assertEquals("1.2.0", subtitle(list, 1));
        click(list, 0);
        View about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The about dialog adds the build number in parentheses after two spaces.
        assertEquals("1.1.0  (00001)", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
        click(list, 1);
        // The store row opens the store's details page for this package.
        assertEquals("market://details?id=" + app.getPackageName(), AppDriver.nextStarted(2000).getDataString());

        // The 200 dp high screen cannot show all rows, so it is scrolled 40 px ten times, with
        // settling, until row 5 is laid out.
        for (int i = 0; i < 10; i++) {
            list.scrollListBy(40);
            AppDriver.settle(100);
        }
        assertNotNull(row(list, 5).findViewById(R.id.text_copyright));
        // Rows 3 and 4 open the privacy and terms pages in the app's web view.
        click(list, 3);
        assertEquals("https://www.velveza.com/privacy", loaded(AppDriver.<InfoWebpage>open(AppDriver.nextStarted(2000))));
        click(list, 4);
        assertEquals("https://www.velveza.com/terms", loaded(AppDriver.<InfoWebpage>open(AppDriver.nextStarted(2000))));
    }

    @Test
    public void supportPage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Paris as the default zone is what must yield continent=Europe in the URL; the old zone
        // is restored in finally so that later tests keep it.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            signInByHostIp("admin", false);
            CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
            shadowOf(cloud).clickMenuItem(R.id.menu_support);
            SupportActivity support = AppDriver.open(AppDriver.nextStarted(2000));
            AppDriver.settle(1000);
            String url = shadowOf((WebView) support.findViewById(R.id.webview)).getLastLoadedUrl();
            // Only the prefix is compared, because the device value at the end differs from one
            // run to the next.
            assertTrue(url, url.startsWith("https://www.velveza.com/about/contact_support?lan=en&continent=Europe"
                    + "&country=United+States&model=SI-404&firmware=ADM+3.5.0.R001&mobile_app_name=AiData"
                    + "&mobile_app_version=1.1.0_100100001&device="));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
