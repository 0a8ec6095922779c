// Stand-in for the passcodelock library's app lock (org.wordpress.passcodelock), which is not served: keeps a salted SHA-256 passcode hash and shows PasscodeUnlockActivity after the timeout.
package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class AppLock implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS = "passcode_lock";
    private static final String KEY_SALT = "passcode_salt";
    private static final String KEY_HASH = "passcode_hash";

    private final SharedPreferences prefs;
    private String[] disabledActivities = new String[0];
    private int timeoutSeconds = 2;
    private long lostFocusTime;
    private boolean locked;

    AppLock(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setDisabledActivities(String[] disabledActivities) {
        this.disabledActivities = disabledActivities == null ? new String[0] : disabledActivities;
    }

    public void setDefaultTimeout(int seconds) {
        timeoutSeconds = seconds;
    }

    public boolean isPasswordLocked() {
        return prefs.getString(KEY_HASH, null) != null;
    }

    public boolean checkPassword(String passcode) {
        String salt = prefs.getString(KEY_SALT, null);
        String hash = prefs.getString(KEY_HASH, null);
        return salt != null && hash != null && hash.equals(hash(salt, passcode));
    }

    public void setPassword(String passcode) {
        if (passcode == null || passcode.length() == 0) {
            prefs.edit().remove(KEY_SALT).remove(KEY_HASH).commit();
            return;
        }
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        String salt = toHex(bytes);
        prefs.edit().putString(KEY_SALT, salt).putString(KEY_HASH, hash(salt, passcode)).commit();
    }

    void onUnlocked() {
        locked = false;
        lostFocusTime = SystemClock.elapsedRealtime();
    }

    private static String hash(String salt, String passcode) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest((salt + passcode).getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i]));
        }
        return sb.toString();
    }

    private boolean isExempt(Activity activity) {
        if (activity instanceof PasscodeUnlockActivity) {
            return true;
        }
        Class<?> cls = activity.getClass();
        for (int i = 0; i < disabledActivities.length; i++) {
            if (disabledActivities[i].equals(cls.getSimpleName()) || disabledActivities[i].equals(cls.getName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isExempt(activity) || !isPasswordLocked()) {
            return;
        }
        if (locked || lostFocusTime == 0
                || SystemClock.elapsedRealtime() - lostFocusTime > timeoutSeconds * 1000L) {
            locked = true;
            PasscodeUnlockActivity.verified = false;
            activity.startActivity(new Intent(activity, PasscodeUnlockActivity.class));
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isExempt(activity) && !locked) {
            lostFocusTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
