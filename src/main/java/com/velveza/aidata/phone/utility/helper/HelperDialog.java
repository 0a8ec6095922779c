/*
 * Wraps AlertDialog.Builder so a cancelable dialog with a title and message can be set up through
 * chained calls that each return this, and then shown through getDialog. Static helpers build an
 * OK-only dialog, make a listener that dismisses the clicked dialog, and show a short toast. The
 * builder is never shown here; callers call show or create on it themselves.
 */
package com.velveza.aidata.phone.utility.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

import com.velveza.aidata.phone.R;

public class HelperDialog {
    private AlertDialog.Builder mDialog;
    /**
     * Kept to look up the OK and Cancel string resources.
     */
    private Context mContext;

    public AlertDialog.Builder getDialog() { return mDialog; }

    public HelperDialog(Context context, String title, String message) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        // Cancelable, so back press or an outside touch closes the dialog without any button
        // listener running.
        mDialog.setCancelable(true);
    }

    /**
     * A button whose listener is null is left out entirely, even when text is given, so passing
     * null is the way to omit a slot.
     */
    public HelperDialog setButtonClickListener(
            String positiveText, OnClickListener positiveClickListener,
            String negativeText, OnClickListener negativeClickListener,
            String neutralText, OnClickListener neutralClickListener) {
        if(positiveClickListener != null) {
            setPositive(positiveText, positiveClickListener);
        }
        if(negativeClickListener != null) {
            setNegative(negativeText, negativeClickListener);
        }
        if(neutralClickListener != null) {
            setNeutral(neutralText, neutralClickListener);
        }
        return this;
    }

    public HelperDialog setOkAndCancel(OnClickListener positiveClickListener) {
        // Fills in the OK text from resources and delegates to the overload below.
        setOkAndCancel(mContext.getString(R.string.ok), positiveClickListener);
        return this;
    }

    public HelperDialog setOkAndCancel(String positiveText, OnClickListener positiveClickListener) {
        setPositive(positiveText, positiveClickListener);
        // The Cancel button only dismisses the dialog.
        setNegative(mContext.getString(R.string.cancel), doNothing());
        return this;
    }

    public HelperDialog setPositive(String positiveText, OnClickListener positiveClickListener) {
        // The builder keeps one button per slot, so a later call replaces an earlier positive
        // button.
        mDialog.setPositiveButton(positiveText, positiveClickListener);
        return this;
    }

    public HelperDialog setNegative(String negativeText, OnClickListener negativeClickListener) {
        mDialog.setNegativeButton(negativeText, negativeClickListener);
        return this;
    }

    public HelperDialog setNeutral(String neutralText, OnClickListener neutralClickListener) {
        mDialog.setNeutralButton(neutralText, neutralClickListener);
        return this;
    }

    /**
     * Returns the builder unshown; its single OK button dismisses the dialog.
     */
    public static AlertDialog.Builder getSimpleDialog(Context context, String title, String message) {
        AlertDialog.Builder dialog = new HelperDialog(context, title, message).getDialog();
        dialog.setPositiveButton(context.getString(R.string.ok), doNothing(dialog));
        return dialog;
    }

    public static AlertDialog.Builder getSimpleDialog(Context context, String title, String message, String okButton) {
        AlertDialog.Builder dialog = new HelperDialog(context, title, message).getDialog();
        dialog.setPositiveButton(okButton, doNothing(dialog));
        return dialog;
    }

    public static DialogInterface.OnClickListener doNothing() {
        // Delegates to the overload below; the returned listener dismisses whichever dialog was
        // clicked.
        return doNothing(null);
    }

    public static DialogInterface.OnClickListener doNothing(final AlertDialog.Builder dialog) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Null check before dismiss so a direct call with no dialog does nothing.
                if(dialogInterface != null)
                    dialogInterface.dismiss();
            }
        };
    }

    public static void toast(Context context, String message) {
        // Shows immediately with the short duration.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
