/*
 * Routes the user from this app to a companion app. It checks whether a package is installed and
 * maps the package to the activity class that launches it. If the package is present it starts
 * that activity, falling back to the app's system settings page when the launch fails; if absent
 * it opens the Play Store listing. intentToTargetApp drives this flow through checkPackageExist,
 * getLauncherActivity and the two start helpers, and it finishes the calling activity on every
 * path except the settings fallback. checkGooglePlayStore separately probes the store listing over
 * HTTP on a worker thread and reports the status code back on the main thread. The class keeps no
 * state, so any instance serves.
 */
package com.velveza.tool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * App 工具
 */

public class VelvezaAppTool {
    /**
     * Reports whether a package is installed by asking PackageManager for its info; only a
     * NameNotFoundException means absent, and a null context or a null or empty name returns false
     * without any lookup.
     */
    public boolean checkPackageExist(Context context, String packageName) {
        boolean result = false;

        // Do nothing, if arguments are null or empty.
        if (context == null || packageName == null || packageName.length() == 0) {
            return result;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }

        return result;
    }

    /**
     * Maps a package name to the launcher activity class that Define pairs with it; several
     * package names share one launcher, and any unlisted name falls back to the AiMaster launcher.
     * The name must be non-null, since a switch on a null String throws NullPointerException.
     */
    public String getLauncherActivity(String packageName) {
        String launcher;
        switch (packageName) {
            case Define.PACKAGE_NAME_AIMASTER:
                launcher = Define.LAUNCHER_NAME_AIMASTER;
                break;
            case Define.PACKAGE_NAME_AIMUSIC_NEO:
                launcher = Define.LAUNCHER_NAME_AIMUSIC;
                break;
            case Define.PACKAGE_NAME_AIREMOTE:
                launcher = Define.LAUNCHER_NAME_AIREMOTE;
                break;
            case Define.PACKAGE_NAME_AIFOTO:
                launcher = Define.LAUNCHER_NAME_AIFOTO;
                break;
            case Define.PACKAGE_NAME_AISECURE:
            case Define.PACKAGE_NAME_SURVEILLANCE:
                launcher = Define.LAUNCHER_NAME_AISECURE;
                break;
            case Define.PACKAGE_NAME_AIVIDEO:
            case Define.PACKAGE_NAME_AIVIDEO_NEO:
                launcher = Define.LAUNCHER_NAME_AIVIDEO;
                break;
            case Define.PACKAGE_NAME_AIDOWNLOAD_NEO:
                launcher = Define.LAUNCHER_NAME_AIDOWNLOAD;
                break;
            case Define.PACKAGE_NAME_AIDATA:
            case Define.PACKAGE_NAME_AIDATA_NEO:
                launcher = Define.LAUNCHER_NAME_AIDATA;
                break;
            default:
                launcher = Define.LAUNCHER_NAME_AIMASTER;
                break;
        }

        return launcher;
    }

    /**
     * 判斷是否安裝新版本App了，有的話直接開，沒有的話轉導到GooglePlayStore
     */
    public void intentToTargetApp(Activity activity, String targetPackageName) {
        boolean isNewAppInstalled = checkPackageExist(activity, targetPackageName);
        if (isNewAppInstalled) {
            // 找到新版App Launcher Activity的名字
            ComponentName componentName = new ComponentName(targetPackageName, getLauncherActivity(targetPackageName));
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(componentName);
                // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task rather than on this
                // app's back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                // This activity is finished only after a successful start; if startActivity
                // throws, for example because the mapped launcher class is not in the installed
                // package, the catch opens the settings page and leaves this activity running.
                activity.finish();
            } catch(Exception e) {
                // 跳轉activity失敗時，改成跳App的設定頁面
                startToTargetSettingInfo(activity, targetPackageName);
            }
        } else {
            // 未安裝App，跳轉至GooglePlayStore
            startToTargetGooglePlayStore(activity, targetPackageName);
            // The store path finishes this activity even when neither store intent could be
            // handled, because startToTargetGooglePlayStore swallows that failure.
            activity.finish();
        }
    }

    /**
     * 跳轉至指定apk的安裝資訊畫面
     */
    public void startToTargetSettingInfo(Context context, String targetPackageName) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI with the package scheme from Define.PACKAGE, which the application details
        // settings screen uses to pick the app to show.
        Uri uri = Uri.fromParts(Define.PACKAGE, targetPackageName, null);
        i.setData(uri);
        // The settings intent is started outside any try block, so an ActivityNotFoundException
        // here reaches the caller.
        context.startActivity(i);
    }

    /**
     * 轉導到指定的GooglePlayStore
     */
    public void startToTargetGooglePlayStore(Context context, String targetPackageName) {
        // Tries the store app's market scheme first; if no activity handles it, the catch retries
        // with the web listing URL, and a failure of that second start is silently dropped.
        try {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + targetPackageName)
            ));
        }
        catch (ActivityNotFoundException anfe) {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackageName)
                ));
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * 去GooglePlayStore 查 packageName的頁面是否存在，並回傳檢查結果
     */
    public void checkGooglePlayStore(@NonNull final String targetPackageName, @NonNull final CheckDoneCallback checkDoneCallback) {
        // Runs the probe on a new thread because network I/O is not allowed on the main thread;
        // the result is later posted back to the main looper.
        new Thread (new Runnable() {
            public void run() {
                String mUrl = "https://play.google.com/store/apps/details?id=" + targetPackageName;

                URL url;
                HttpURLConnection conn = null;
                // Starts as 404 so that any IOException, including a connect timeout, reaches the
                // callback as not found.
                int responseCode = HttpURLConnection.HTTP_NOT_FOUND;

                try {
                    // Setup connection.
                    url = new URL(mUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("action", "NETWORK_GET");
                    conn.setUseCaches(false);
                    conn.setAllowUserInteraction(false);
                    // Only the connect phase is bounded, at 2000 ms; redirects are followed so the
                    // status returned is that of the final page.
                    conn.setConnectTimeout(2000);
                    conn.setInstanceFollowRedirects(true);

                    conn.connect();

                    // Get response.
                    responseCode = conn.getResponseCode();

                } catch (IOException err) {
                    err.printStackTrace();
                }

                // Copied into a final local so the anonymous Runnable below can capture it.
                final int result = responseCode;

                // 執行checkDone()
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        checkDoneCallback.checkDone(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Receives the HTTP status of the store probe on the main thread; 404 covers both a missing
     * listing and a failed request.
     */
    public interface CheckDoneCallback {
        public void checkDone(int responseCode);
    }
}
