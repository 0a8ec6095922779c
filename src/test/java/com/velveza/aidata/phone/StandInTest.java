package com.velveza.aidata.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velveza.aidata.phone.activity.CloudActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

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
        nas.stop();
    }

    /** Opens the add popup's row and signs in through the form it leads to; returns what the app starts next. */
    protected Intent signIn(int row, String host, String account, String password) throws Exception {
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class).setup().get();
        View tapped = new View(cloud);
        tapped.setId(row);
        cloud.onClickAddCloud(tapped);
        Activity form = AppDriver.open(AppDriver.nextStarted(2000));
        ((EditText) form.findViewById(R.id.edt_cloud_id)).setText(host);
        ((EditText) form.findViewById(R.id.edt_username)).setText(account);
        ((EditText) form.findViewById(R.id.edt_password)).setText(password);
        ((EditText) form.findViewById(R.id.edt_port)).setText(String.valueOf(nas.getPort()));
        shadowOf(form).clickMenuItem(R.id.action_login);
        return AppDriver.nextStarted(10000);
    }

    protected File write(String path, String text) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }
}
