/*
 * Shows a modal message whose only way out is OK; that button closes the dialog and, unless told
 * otherwise, finishes the activity.
 */
package com.velveza.library.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogManager {

    /**
     * Shows a message whose OK closes the activity; status true keeps it open.
     */
    public void showAlertDialogCloseApp(final Activity activity, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the back key and taps outside the dialog do nothing.
        builder.setCancelable(false);
        // A null status counts as false, so the activity is finished.
        final boolean keepOpen = status != null && status;
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!keepOpen) {
                    activity.finish();
                }
            }
        });
        builder.show();
    }
}
