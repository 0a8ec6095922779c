// Stand-in for the passcodelock library's PasscodeUnlockActivity (org.wordpress.passcodelock), which is not served: asks for the passcode before the app can be used.
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class PasscodeUnlockActivity extends Activity {

    public static boolean verified;

    private TextView prompt;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_entry);
        prompt = (TextView) findViewById(R.id.passcode_prompt);
        input = (EditText) findViewById(R.id.passcode_input);
        prompt.setText(R.string.passcode_enter);
        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcode = input.getText().toString();
                input.setText("");
                AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
                if (lock != null && lock.checkPassword(passcode)) {
                    verified = true;
                    lock.onUnlocked();
                    finish();
                } else {
                    prompt.setText(R.string.passcode_wrong);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
