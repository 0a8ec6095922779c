// Stand-in for the passcodelock library's PasscodeManagePasswordActivity (org.wordpress.passcodelock), which is not served: sets, clears or changes the passcode ("type" 0/1/2).
package org.wordpress.passcodelock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class PasscodeManagePasswordActivity extends Activity {

    private static final int TYPE_DISABLE = 1;
    private static final int STEP_CURRENT = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private TextView prompt;
    private EditText input;
    private int type;
    private int step;
    private String newPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_entry);
        setResult(RESULT_CANCELED);
        prompt = (TextView) findViewById(R.id.passcode_prompt);
        input = (EditText) findViewById(R.id.passcode_input);
        type = getIntent().getIntExtra("type", 0);
        step = type == 0 ? STEP_NEW : STEP_CURRENT;
        String message = getIntent().getStringExtra("message");
        if (message != null) {
            prompt.setText(message);
        } else {
            prompt.setText(step == STEP_NEW ? R.string.passcode_enter_new : R.string.passcode_enter);
        }
        findViewById(R.id.passcode_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPasscode(input.getText().toString());
            }
        });
    }

    private void onPasscode(String passcode) {
        if (passcode.length() == 0) {
            return;
        }
        input.setText("");
        AppLock lock = AppLockManager.getInstance().getCurrentAppLock();
        if (step == STEP_CURRENT) {
            if (!lock.checkPassword(passcode)) {
                prompt.setText(R.string.passcode_wrong);
            } else if (type == TYPE_DISABLE) {
                lock.setPassword(null);
                done();
            } else {
                step = STEP_NEW;
                prompt.setText(R.string.passcode_enter_new);
            }
        } else if (step == STEP_NEW) {
            newPasscode = passcode;
            step = STEP_CONFIRM;
            prompt.setText(R.string.passcode_confirm);
        } else if (passcode.equals(newPasscode)) {
            lock.setPassword(passcode);
            done();
        } else {
            step = STEP_NEW;
            prompt.setText(R.string.passcode_mismatch);
        }
    }

    private void done() {
        setResult(RESULT_OK);
        finish();
    }
}
