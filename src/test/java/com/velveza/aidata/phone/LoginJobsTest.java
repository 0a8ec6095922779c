package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.velveza.aidata.phone.activity.CloudActivity;
import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.activity.login.LoginByCloudIdActivity;
import com.velveza.aidata.phone.activity.login.LoginByHostIpActivity;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.db.DBMember;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

public class LoginJobsTest extends StandInTest {

    /** Opens the add popup's row and signs in through the form it leads to; returns what the app starts next. */
    private Intent signIn(int row, String host, String account, String password) throws Exception {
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

    @Test
    public void addNasByHostIp() throws Exception {
        Intent next = signIn(R.id.rlvbtn_login_by_hostip, "127.0.0.2", "admin", "admin");
        assertEquals(FileIndexActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Member> saved = new DBMember(app).getMembers();
        assertEquals(1, saved.size());
        assertEquals(nas.getHostId(), saved.get(0).getHostId());
        assertEquals("127.0.0.2:" + nas.getPort(), saved.get(0).getHost());
    }

    @Test
    public void addNasByCloudId() throws Exception {
        Intent next = signIn(R.id.rlvbtn_login_by_cloud_id, "standin", "admin", "admin");
        assertEquals(FileIndexActivity.class.getName(), next.getComponent().getClassName());
        Member saved = new DBMember(app).getMembers().get(0);
        assertEquals("standin", saved.getCloudId());
        assertTrue(saved.getHost().contains("127.0.0.1"));
    }
}
