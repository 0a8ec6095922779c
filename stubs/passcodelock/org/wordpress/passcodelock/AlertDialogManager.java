// Stand-in for the passcodelock library's AlertDialogManager (org.wordpress.passcodelock), which is not served: confirms turning the app lock off.
package org.wordpress.passcodelock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class AlertDialogManager {

    private final Activity activity;

    public AlertDialogManager(Activity activity) {
        this.activity = activity;
    }

    public void showDisableAppLockerDialog(final Intent intent, final int type) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.passcode_disable_confirm)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(intent, type);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
