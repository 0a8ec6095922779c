package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velveza.aidata.phone.activity.cloud.FileIndexActivity;
import com.velveza.aidata.phone.module.Member;
import com.velveza.aidata.phone.utility.helper.db.DBMember;

import org.junit.Test;

import java.util.ArrayList;

public class LoginJobsTest extends StandInTest {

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
