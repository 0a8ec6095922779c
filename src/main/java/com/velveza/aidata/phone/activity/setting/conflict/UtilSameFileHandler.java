/*
 * Keeps the user's choice of what to do when a target file with the same name exists, and applies
 * it. A single shared instance reads and writes one private SharedPreferences entry.
 * checkConflictAlert either hands the stored choice straight to the listener or, while the choice
 * is still TYPE_ALWAYS ("ask"), shows a skip/overwrite dialog with a "don't ask again" checkbox.
 * Confirming with the box ticked saves the picked type, so later calls skip the dialog.
 */
package com.velveza.aidata.phone.activity.setting.conflict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.velveza.aidata.phone.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UtilSameFileHandler {
    /**
     * onAction always receives TYPE_SKIP or TYPE_OVERWRITE, never TYPE_ALWAYS. onCancel runs when
     * the user presses Cancel, closes the dialog with Back or a tap outside it, or when the context
     * is finishing or destroyed.
     */
    public interface ActionCompleteListener {
        void onAction(@ConflictType int conflictType);

        void onCancel();
    }

    /**
     * IntDef with SOURCE retention only lets lint check callers; at runtime these are plain ints.
     */
    @IntDef({TYPE_SKIP, TYPE_OVERWRITE, TYPE_ALWAYS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConflictType {
    }

    /**
     * These numbers are what get stored in preferences, so renumbering them would change the
     * meaning of choices already saved.
     */
    public static final int TYPE_SKIP = 0;
    public static final int TYPE_OVERWRITE = 1;
    public static final int TYPE_ALWAYS = 2;

    private SharedPreferences mPref;
    private final String mTagConflictPref = "TAG_CONFLICT_PREF";
    private final String mTagConflictType = "TAG_CONFLICT_TYPE";

    private static volatile UtilSameFileHandler instance;

    /**
     * The application context is used so the long-lived singleton does not hold on to the Activity
     * it was first called from.
     */
    private UtilSameFileHandler(@NonNull Context context) {
        mPref = context.getApplicationContext()
                .getSharedPreferences(mTagConflictPref, Context.MODE_PRIVATE);
    }

    /**
     * Every call locks on the class. Only the first caller's context is ever used, and only to
     * reach the application context.
     */
    public static UtilSameFileHandler getInstance(@NonNull Context context) {
        synchronized (UtilSameFileHandler.class) {
            if (instance == null) {
                instance = new UtilSameFileHandler(context);
            }
            return instance;
        }
    }

    public @ConflictType int getConflictType() {
        // TYPE_ALWAYS is the default, so the dialog keeps appearing until the user confirms with
        // "don't ask again" ticked.
        return mPref.getInt(mTagConflictType, TYPE_ALWAYS);
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so
     * the next getConflictType call already sees the new type.
     */
    synchronized void setConflictType(@ConflictType int type) {
        mPref.edit().putInt(mTagConflictType, type).apply();
    }

    public void checkConflictAlert(@NonNull Context context, String actionString,
                                   @NonNull ActionCompleteListener listener) {
        if (getConflictType() != TYPE_ALWAYS) {
            listener.onAction(getConflictType());
        } else {
            // The context must be an Activity, or this cast throws ClassCastException. A finishing
            // or destroyed Activity cannot show a dialog, so the caller gets onCancel instead.
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                listener.onCancel();
            } else {
                // The anonymous listeners can only capture final locals, so this holder carries
                // the changing choice and checkbox state from the dialog views to the positive
                // button.
                class AlwaysCheckItem {
                    /**
                     * If neither radio button reports a check, type stays 0, which is TYPE_SKIP.
                     */
                    private int type;
                    private boolean bNeverAsk = false;
                }
                final AlwaysCheckItem checkItem = new AlwaysCheckItem();
                LayoutInflater inflater = LayoutInflater.from(context);
                @SuppressLint("InflateParams")
                View view = inflater.inflate(R.layout.dialog_conflict_action, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.CONFIRMATION);
                builder.setView(view);
                CheckBox cb = view.findViewById(R.id.checkbox);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        checkItem.bNeverAsk = isChecked;
                    }
                });
                final RadioButton radioSkip = view.findViewById(R.id.radio_skip);
                final RadioButton radioOverwrite = view.findViewById(R.id.radio_overwrite);
                CompoundButton.OnCheckedChangeListener checker =
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                if (isChecked) {
                                    // Only a newly checked button updates the type. Any id other
                                    // than the skip button's maps to TYPE_OVERWRITE.
                                    checkItem.type = compoundButton.getId() == radioSkip.getId() ? TYPE_SKIP : TYPE_OVERWRITE;
                                }
                            }
                        };
                radioSkip.setOnCheckedChangeListener(checker);
                radioOverwrite.setOnCheckedChangeListener(checker);

                builder.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onCancel();
                            }
                        });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                });
                // The caller supplies the label of the confirm button, so it can name the action
                // being carried out.
                builder.setPositiveButton(actionString,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The listener is told first, and the type is saved only when the
                                // box is ticked. Without the tick, the next call asks again.
                                listener.onAction(checkItem.type);
                                if (checkItem.bNeverAsk) {
                                    setConflictType(checkItem.type);
                                }
                            }
                        });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
