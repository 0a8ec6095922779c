/*
 * Asks the user to grant access to the storage volume that holds the configured storage path,
 * using the Storage Access Framework. It is a singleton. `getInstance` replaces a static weak
 * reference to the caller's context on every call, while the constructor runs once and takes the
 * application object from the first context it sees. `isNeededToGetAuthorization` checks whether
 * the app already retains a grant for a path. `getAuthorization` launches the request at once on N
 * and later, or shows an instruction dialog first on older releases. The request is started with
 * `startActivityForResult` on the current context, so that context must be an Activity, and the
 * result arrives with request code `AiDataApp.ACTION_DO_SAVED_ACTION`.
 */
package com.velveza.aidata.phone.utility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velveza.aidata.phone.AiDataApp;
import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.utility.helper.HelperSetting;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("InlinedApi")
public class UtilSDAuthenticationHinter {
    /**
     * Application object used to look up retained grants; it is set only when the single instance
     * is first built.
     */
    private AiDataApp mGlobal;

    static private volatile UtilSDAuthenticationHinter instance = null;
    /**
     * Replaced on every `getInstance` call so dialogs and intents use the latest caller; held
     * weakly so the singleton does not keep a finished Activity alive.
     */
    static private WeakReference<Context> mContextReference;

    /**
     * Double-checked locking on the volatile field, so at most one instance is built even when
     * several threads call this together.
     */
    static public UtilSDAuthenticationHinter getInstance(Context context) {
        mContextReference = new WeakReference<>(context);
        if (instance == null) {
            synchronized (UtilSDAuthenticationHinter.class) {
                if (instance == null) {
                    instance = new UtilSDAuthenticationHinter();
                }
            }
        }

        return instance;
    }

    private UtilSDAuthenticationHinter() {
        if (mContextReference.get() != null)
            mGlobal = (AiDataApp) mContextReference.get().getApplicationContext();
    }


    public boolean isNeededToGetAuthorization(String targetPath) {
        // True when the app holds no retained grant for the given path.
        return !mGlobal.retainAuthSD(targetPath);
    }

    public void getAuthorization() {
        showInstructionAuthDialog();
    }

    /**
     * Re-reads the target path from settings rather than taking it from the caller, and launches
     * nothing if a grant is already retained or the context has been collected.
     */
    private void startAuthSAF() {
        if(mContextReference.get() == null) return;

        HelperSetting helperSetting = new HelperSetting(mContextReference.get());
        String targetPath = helperSetting.getStoragePath();

        if (!mGlobal.retainAuthSD(targetPath)) {
            Intent intent = null;
            // From N on, the volume owning the path can build its own access intent (null asks for
            // the whole volume); if no volume or manager is found, the generic tree picker is used
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager sm = mContextReference.get().getSystemService(StorageManager.class);
                if(sm != null) {
                    StorageVolume volume = sm.getStorageVolume(new File(targetPath));
                    if (volume != null) {
                        intent = volume.createAccessIntent(null);
                    }
                }
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            }
            ((Activity)mContextReference.get()).startActivityForResult(intent, AiDataApp.ACTION_DO_SAVED_ACTION);
        }
    }

    private void showInstructionAuthDialog() {
        // From N on, the system access request is shown directly, with no instruction dialog in
        // front of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startAuthSAF();
        } else if(mContextReference.get() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContextReference.get());
            LayoutInflater inflater = ((Activity)mContextReference.get()).getLayoutInflater();
            View layout = inflater.inflate(mContextReference.get().getResources().getLayout(R.layout.dialog_sd_auth), null);

            TextView title = (TextView)layout.findViewById(R.id.dialog_title);
            // The instruction string is a format string whose argument is filled with the app
            // name.
            title.setText(mContextReference.get().getString(R.string.INSTRUCTION_SD_AUTHORIZATION, "AiData"));

            builder.setView(layout);
            builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The access request starts only after the user confirms the dialog.
                    startAuthSAF();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

}
