/*
 * Gates app start-up. onCreate saves any files shared into the app into AiDataApp's static share
 * fields, copying content URIs into app storage first, and then calls checkNewVersion. If the
 * companion package is installed, or a store lookup answers with a 2xx code, a dialog offers to
 * switch to it, optionally exporting saved server logins before leaving. Otherwise, or when the
 * user chooses to continue, the consent screen is shown until its preference is cleared, and then
 * auto_Login runs. auto_Login either builds a Member from encoded launch extras for the library
 * login, or opens CloudActivity after an optional app-lock password check.
 */
package com.velveza.aidata.phone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import as.arc.tools.des3.Des3;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.enumeration.EnumMember;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.HelperLoginFromLibrary;
import com.velveza.aidata.phone.utility.helper.HelperSetting;
import com.velveza.library.PermissionHelper;
import com.velveza.library.login.LoginTool;
import com.velveza.library.login.Server;
import com.velveza.share.ServerLoginDataHelper;
import com.velveza.tool.VelvezaAppTool;
import com.velveza.ui.GdprActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LauncherActivity extends PermissionHelper {
    // compare version control, start

    AiDataApp application;
    /**
     * Set only by intentToNewAiData. Once true, every later onResume reruns checkNewVersion, so
     * coming back from the companion package shows the choice again.
     */
    private boolean intentToSettings = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);
        this.getSupportActionBar ().hide ();
        setContentView (R.layout.activity_launcher);
        application = (AiDataApp) getApplicationContext ();
        if (getIntent ().hasExtra (Intent.EXTRA_STREAM)) {
            ArrayList<Uri> uris = getIntent ().getParcelableArrayListExtra (Intent.EXTRA_STREAM);
            // A single-item share stores one Uri rather than a list, so the typed list getter
            // returns null; that one Uri is wrapped in a one-element list so both cases share the
            // loop below.
            if (uris == null) {
                uris = new ArrayList<Uri> ();
                uris.add ((Uri) getIntent ().getParcelableExtra (Intent.EXTRA_STREAM));
            }
            AiDataApp.mShareUris = new ArrayList<String> ();
            for (Uri uri : uris) {
                AiDataApp.mShareUris.add ("content".equals (uri.getScheme ()) ? copyToFiles (uri) : uri.getPath ());
            }
            AiDataApp.share_intent = getIntent ();
            AiDataApp.share_bundle = getIntent ().getExtras ();
        }
        checkNewVersion ();
    }

    // A content:// share is copied, under its display name, into the app's files (CloudActivity empties the
    // cache on every start, before the upload reads the copy), so it uploads as a phone file.
    private String copyToFiles (Uri uri) {
        try {
            Cursor cursor = getContentResolver ().query (uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            cursor.moveToFirst ();
            // getName() strips any directory part of the provider's display name, so
            // "../x/report.pdf" becomes "report.pdf" directly under getFilesDir().
            // FileOutputStream replaces an existing file of the same name.
            File file = new File (getFilesDir (), new File (cursor.getString (0)).getName ());
            cursor.close ();
            InputStream in = getContentResolver ().openInputStream (uri);
            OutputStream out = new FileOutputStream (file);
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks and stops when read returns -1 at end of stream (or 0).
            for (int read; (read = in.read (buffer)) > 0; ) {
                out.write (buffer, 0, read);
            }
            in.close ();
            out.close ();
            return file.getPath ();
        } catch (Exception e) {
            e.printStackTrace ();
            return uri.getPath ();
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        if (intentToSettings) {
            checkNewVersion ();
        }
    }

    /**
     * With the companion package installed, the switch dialog shows at once. Otherwise the outcome
     * waits for the asynchronous store lookup's callback.
     */
    private void checkNewVersion () {
        VelvezaAppTool tool = new VelvezaAppTool ();
        if (tool.checkPackageExist (getApplicationContext (), "com.velveza.aidata.plus")) {
            showCheckNewDialog ();
        } else {
            tool.checkGooglePlayStore ("com.velveza.aidata.plus", new VelvezaAppTool.CheckDoneCallback () {
                @Override
                public void checkDone (int responseCode) {
                    // Integer division accepts any 2xx code: 200 or 204 give 2. A code such as 404
                    // gives 4 and goes on to consent or launch.
                    if (responseCode / 100 == 2) {
                        showCheckNewDialog ();
                    } else {
                        if (shouldShowGdpr ()) {
                            Intent intent = new Intent (LauncherActivity.this, GdprActivity.class);
                            startActivityForResult (intent, 9633);
                        } else {
                            launchApp ();
                        }
                    }
                }
            });
        }
    }
    private void showCheckNewDialog () {
        // The formatted fixed date from getMoonText is the first format argument, followed by the
        // app name twice.
        String MOON_TEXT = getString (R.string.new_version_explain_after, getMoonText (), "AiData", "AiData");

        AlertDialog dialog = new AlertDialog.Builder (this)
                .setTitle (null)
                .setMessage (MOON_TEXT)
                .setCancelable (false)
                .setNegativeButton (getString (R.string.continue_now_app, getString (R.string.app_name)), new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i) {
                        if (shouldShowGdpr ()) {
                            Intent intent = new Intent (LauncherActivity.this, GdprActivity.class);
                            startActivityForResult (intent, 9633);
                        } else {
                            launchApp ();
                        }
                    }
                })
                .setPositiveButton (getString (R.string.new_version), new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i) {
                        // Saved server entries (size above 0) lead to an export prompt before
                        // leaving. With no entries the user goes straight to the companion
                        // package.
                        int listSize = ServerLoginDataHelper.getInstance ().getServerListSize (getApplicationContext ());
                        if (listSize > 0) {
                            showExportDialog ();
                        } else {
                            intentToNewAiData ();
                        }
                    }
                })
                .show ();
        // getButton returns buttons only once the dialog has been shown, hence the null checks.
        // Turning off all-caps keeps the labels as written.
        if (dialog.getButton (AlertDialog.BUTTON_POSITIVE) != null) {
            dialog.getButton (AlertDialog.BUTTON_POSITIVE).setAllCaps (false);
        }
        if (dialog.getButton (AlertDialog.BUTTON_NEGATIVE) != null) {
            dialog.getButton (AlertDialog.BUTTON_NEGATIVE).setAllCaps (false);
        }
        dialog.show ();
    }
    private void showExportDialog () {
        new AlertDialog.Builder (this)
                .setTitle (null)
                .setMessage (getString (R.string.export_db_message, "AiData"))
                .setCancelable (false)
                .setNegativeButton (getString (R.string.no), new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i) {
                        intentToNewAiData ();
                    }
                })
                .setPositiveButton (getString (R.string.yes), new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialogInterface, int i) {
                        // Switching happens only from done(), after the export has finished.
                        ServerLoginDataHelper.getInstance ().exportLoginInfoToContentProvider (getApplicationContext (), new ServerLoginDataHelper.ExportCallback () {
                            @Override
                            public void done () {
                                intentToNewAiData ();
                            }
                        });
                    }
                })
                .show ();
    }

    private void intentToNewAiData () {
        // Set before leaving so that onResume repeats the version check when the user returns.
        intentToSettings = true;
        VelvezaAppTool tool = new VelvezaAppTool ();
        tool.intentToTargetApp (this, "com.velveza.aidata.plus");
    }
    private String getMoonText () {
        // Formats a fixed calendar day in the device locale's LONG date style. The time of day
        // left over from getInstance does not appear in that style.
        DateFormat dateFormat = DateFormat.getDateInstance (DateFormat.LONG, Locale.getDefault ());
        Calendar calendar = java.util.Calendar.getInstance (Locale.getDefault ());
        calendar.set (2020, Calendar.JUNE, 30);
        Date dateObj = calendar.getTime ();

        String moonText = dateFormat.format (dateObj);

        return moonText;
    }
    // compare version control, end

    // GDPR
    public boolean shouldShowGdpr () {
        // The "ShouldShow" flag in the "GDPR" preferences defaults to true, so the consent screen
        // shows on first run until something stores false.
        SharedPreferences preferences = getSharedPreferences ("GDPR", Context.MODE_PRIVATE);
        boolean shouldShow = preferences.getBoolean ("ShouldShow", true);
        return shouldShow;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // 9633 is the request code used by both places that start the consent screen. Launch
        // continues only if the flag has since been cleared; otherwise nothing further happens
        // here.
        if (requestCode == 9633) {
            if (!shouldShowGdpr ()) {
                launchApp ();
            }
        }
    }

    private void launchApp () {
        auto_Login ();
    }

    private void goFutherAiData (int delayTime) {
        // Converts seconds to milliseconds plus one: 2 gives 2001 ms and 0 gives 1 ms, so even a
        // zero delay runs asynchronously.
        int delay_time = (delayTime * 1000) + 1;
        Handler handler = new Handler ();
        handler.postDelayed (new Runnable () {

            @Override
            public void run () {
                Intent intent = new Intent (LauncherActivity.this, CloudActivity.class);
                intent.setFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra ("from_launcher", true);
                startActivity (intent);
                // finish() removes this screen from the back stack, so Back from CloudActivity
                // does not return here.
                finish ();
            }
        }, delay_time);
    }
    private void showAppLockDialog (final Context context, final String real_password) {
        final Dialog dialog = new Dialog (context, R.style.AppLock);
        dialog.setCancelable (false);
        dialog.setContentView (R.layout.view_app_lock_canceler_dialog);
        final EditText password = (EditText) dialog.findViewById (R.id.password);


        final Button ok = (Button) dialog.findViewById (R.id.dialog_button_ok);
        ok.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The comparison ignores case, so a stored "Abc" accepts "aBC". A wrong entry
                // keeps the non-cancelable dialog open and shows a toast.
                if (password.getText ().toString ().equalsIgnoreCase (real_password)) {
                    dialog.dismiss ();
                    goFutherAiData (0);
                } else {
                    Toast.makeText (context, context.getString (R.string.INCORRECT_PASSWORD), Toast.LENGTH_LONG).show ();
                }
            }
        });

        TextView text_pass = (TextView) dialog.findViewById (R.id.txt_pass);
        String passText = context.getString (R.string.PASSWORD) + " :";
        text_pass.setText (passText);


        dialog.show ();
    }
    private void auto_Login () {
        boolean autologin = false;
        String host = "";
        String stringAccount = "";
        String stringPassword = "";
        String stringPort = "";
        String stringSSL = "false";
        String mCloudId = ""; // this is real cloud id value for login
        String isUseCloudId = "";


        Bundle b;

        try {

            // On a plain launch getExtras can be null. The resulting NullPointerException is
            // caught with autologin still false, so the app-lock or normal path runs.
            b = getIntent ().getExtras ();

            host = b.getString ("Apk_Host");
            stringAccount = b.getString ("Apk_Account");
            stringPassword = b.getString ("Apk_Password");
            stringPort = b.getString ("Apk_Port");
            stringSSL = b.getString ("Apk_SSL");
            mCloudId = b.getString ("Apk_CloudId");
            isUseCloudId = b.getString ("Apk_Is_CloudId");

            // Auto-login needs the host, account and password extras. Port and SSL are decoded as
            // well, and the cloud id only when it is non-empty.
            if (host != null && stringAccount != null && stringPassword != null) {
                autologin = true;

                // The key is created before any decode call.
                Des3.createSecretKey ();
                host = Des3.decode (host);
                stringAccount = Des3.decode (stringAccount);
                stringPassword = Des3.decode (stringPassword);
                stringPort = Des3.decode (stringPort);
                stringSSL = Des3.decode (stringSSL);

                if (!mCloudId.equalsIgnoreCase ("")) {
                    mCloudId = Des3.decode (mCloudId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace ();
        }

        if (autologin) { // auto_login

            // Drops a port suffix after the last colon, e.g. "myhost:8001" gives "myhost".
            if (host.contains (":")) {
                host = host.substring (0, host.lastIndexOf (":"));
            }
            // Cloud-id login is chosen when the host fits the checkCloudId pattern or the
            // Apk_Is_CloudId extra is "true". In that case the decoded cloud id is sent in place
            // of the host.
            Boolean isCloudId = checkCloudId (host) || "true".equalsIgnoreCase (isUseCloudId);

            actLibraryLogin (isCloudId, isCloudId ? mCloudId : host, stringAccount, stringPassword, "", stringSSL, stringPort);

        } else {
            // Without auto-login, the app-lock setting decides between the password dialog and a
            // 2-second delayed start.
            HelperSetting helper_setting = new HelperSetting (this);
            if (helper_setting.isAppLock ()) {
                showAppLockDialog (this, helper_setting.getAppLockPassword ());
            } else {
                goFutherAiData (2);
            }
        }
    }
    /**
     * Fills a Member from the decoded values. The user name repeats the host, auto sign-in is
     * "true", the IP list is empty, and the login type is the CLOUD or HOSTIP enum name. The
     * Member is then handed to HelperLoginFromLibrary.
     */
    private void actLibraryLogin (boolean isCloudId, String host, String stringAccount, String stringPassword, String description, String stringSSL, String stringPort) {
        String[] ipArray = {};
        // prepare for library login
        Member member = new Member (EnumMember.Type.Velveza);

        member.setHost (host);
        member.setAcct (stringAccount);
        member.setPw (stringPassword);
        member.setPort (stringPort);
        member.setShowPort (stringPort);
        member.setDescription (description);
        member.setUserName (host);
        member.setSSLOnly (stringSSL);
        member.setAutoSignin ("true");
        member.setIpArray (LoginTool.convertArrayToString (ipArray));
        member.setLoginType (isCloudId ? Server.LOGINTYPE.CLOUD.name ():Server.LOGINTYPE.HOSTIP.name ());

        HelperLoginFromLibrary helperLoginFromLibrary = new HelperLoginFromLibrary ();
        helperLoginFromLibrary.initLibraryLogin (this, member);

    }
    /**
     * The port suffix is removed first. The pattern needs at least two word characters (letters,
     * digits, underscore), must start and end with one, and allows hyphens only inside. "my-box"
     * passes; "a", "-box" and "box.net" fail.
     */
    public boolean checkCloudId (String cloud) {
        boolean isValid = false;

        String mCloudId = cloud;
        if (mCloudId.contains (":")) {
            mCloudId = mCloudId.substring (0, mCloudId.lastIndexOf (":"));
        }
        String expression = "^[\\w]{1,}[\\w\\-]*[\\w]$";

        CharSequence inputStr = mCloudId;
        Pattern pattern = Pattern.compile (expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher (inputStr);
        if (matcher.matches ()) {
            isValid = true;
        } else {
            String errorString = getResources ().getString (R.string.PLEASE_CHECK_CLOUD);
        }
        return isValid;
    }

}
