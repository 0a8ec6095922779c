package com.velveza.aidata.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velveza.ui.GdprActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: starts the app from its launcher, as the manifest declares it, accepts
 * the first-run consent as a user would, and prints each screen it reaches. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Activity launcher = show(AppDriver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
        Intent next = AppDriver.nextStarted(10000);
        while (next != null) {
            Activity screen = show(AppDriver.open(next));
            if (screen instanceof GdprActivity) {
                screen.findViewById(R.id.gdpr_accept).performClick();
                shadowOf(launcher).receiveResult(next, shadowOf(screen).getResultCode(), null);
            }
            next = AppDriver.nextStarted(4000);
        }
    }

    private static Activity show(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
