/*
 * Turns an EzSync error code into a localized message and shows it in a confirmation dialog. The
 * dialog has an OK button and, when a negative listener is given, a Cancel button. The shorter
 * handleError overloads fill in -1 and null listeners and all end in the four-argument version.
 * Codes not listed in the switch keep the unknown-error text.
 */
package com.velveza.aidata.phone.ezsync.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;

public class UtilErrorHandler {
    public static void handleError(Context context) {
        // With no code given, -1 is used, which shows the connection error message.
        handleError(context, -1, null);
    }

    public static void handleError(Context context, int error_code) {
        handleError(context, error_code, null);
    }

    public static void handleError(Context context, int error_code, DialogInterface.OnClickListener postiveListener) {
        handleError(context, error_code, postiveListener, null);
    }

    /**
     * The context must be an Activity, since it is cast to one before the dialog is shown; any
     * other Context throws ClassCastException.
     */
    public static void handleError(Context context, int error_code, DialogInterface.OnClickListener postiveListener, DialogInterface.OnClickListener negativeListener) {
        String mErrorMsg = context.getString(R.string.UNKNOWN_ERROR);
        switch (error_code) {
            case 5000:
                mErrorMsg = context.getString(R.string.SESSION_TIMEOUT);
                break;
            case 5001:
                mErrorMsg = context.getString(R.string.AUTHEN_FAIL);
                break;
            case -1:
                // 連線錯誤
                mErrorMsg = context.getString(R.string.msg_connect_error);
                break;
            case -3:
                // Recycle bin not enable.
                // Insert EzSync Manager Service name into string.
                String service_name = context.getString(R.string.ezsync_manager);
                mErrorMsg = context.getString(R.string.recycle_bin_not_enable, service_name);
                break;
            case 5401:
                mErrorMsg = context.getString(R.string.CANNOT_APPLY);
                break;

            case 5005:
                mErrorMsg = context.getString(R.string.err_msg_5005);
                break;
            case 5009:
            // These three volume codes share one message filled with the server name of
            // AiDataApp.currentMember, so that member must be set when one of them arrives.
            case 5015:
            case 5020:
                mErrorMsg = context.getString(R.string.ezsync_volume_problem, AiDataApp.currentMember.getServerName());
                break;
            case 5302:
                mErrorMsg = context.getString(R.string.err_msg_5302);
                break;
            case 5011:
                mErrorMsg = context.getString(R.string.err_msg_5011);
                break;
            case 5019:
                mErrorMsg = context.getString(R.string.err_msg_5019);
                break;
            case 5008:
                mErrorMsg = context.getString(R.string.msg_already_folder_or_file);
                break;
            case 5025:
                mErrorMsg = context.getString(R.string.msg_acl_deny_multi_file_action);
                break;
            default:
                break;
        }
        // No dialog is shown for an activity that is finishing or destroyed, since no window can
        // be attached to it; the error is then dropped without notice.
        if (!((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
            showErrorDialog(context, mErrorMsg, postiveListener, negativeListener);
        }
    }


    private static void showErrorDialog(Context context, String message, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(context.getString(R.string.CONFIRMATION));
        dialog.setMessage(message);
        // The OK button is added even when positiveListener is null, so the dialog can always be
        // dismissed.
        dialog.setPositiveButton(R.string.ok, positiveListener);
        if (negativeListener != null) {
            dialog.setNegativeButton(context.getString(R.string.cancel), negativeListener);
        }
        dialog.create().show();
    }
}
