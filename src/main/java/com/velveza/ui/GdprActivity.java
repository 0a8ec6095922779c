package com.velveza.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velveza.aidata.phone.R;

/**
 * The consent to the privacy statement, asked before the app starts: accepting records it
 * (prefs "GDPR" / "ShouldShow" = false) and goes back to the launcher, which goes on.
 */
public class GdprActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
    }

    public void goAccept(View v) {
        getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit().putBoolean("ShouldShow", false).apply();
        setResult(RESULT_OK);
        finish();
    }
}
