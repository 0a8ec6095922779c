/*
 * Subclasses call checkBatteryOptimizations, which opens the system exemption prompt, or the
 * battery optimisation settings list when the app is already exempt. When that screen returns,
 * onActivityResult calls the stored listener.
 */
package com.velveza.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

/**
 * Base activity that asks the system to leave the app out of battery optimisation.
 */
public class PermissionHelper extends AppCompatActivity {
    /**
     * Must stay below 65536, the limit FragmentActivity puts on request codes, and must differ
     * from any request code a subclass uses.
     */
    private static final int REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 20138;
    private OnCheckBatteryOptimizationsDoneListener mBatteryListener;

    public interface OnCheckBatteryOptimizationsDoneListener {
        void onCheckDone();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkBatteryOptimizations(OnCheckBatteryOptimizationsDoneListener listener) {
        mBatteryListener = listener;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + getPackageName()));
        if (checkIsIgnoringBO()) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        startActivityForResult(intent, REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean checkIsIgnoringBO() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires for any result code, including a cancelled prompt.
        if (requestCode == REQUEST_IGNORE_BATTERY_OPTIMIZATIONS && mBatteryListener != null) {
            mBatteryListener.onCheckDone();
        }
    }
}
