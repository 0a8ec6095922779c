package com.velveza.aidata.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.velveza.aidata.phone.activity.CloudActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherLeadsToTheEmptyNasList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AiDataApp);
        app.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putBoolean("ShouldShow", false).commit();

        AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = AppDriver.nextStarted(10000);
        assertNotNull(next);
        assertEquals(CloudActivity.class.getName(), next.getComponent().getClassName());

        CloudActivity cloud = AppDriver.open(next);
        ListView list = (ListView) cloud.findViewById(R.id.lsv_cloud_list);
        assertEquals(0, list.getAdapter().getCount());
    }
}
