package com.velveza.aidata.phone.share;

import android.app.Activity;
import android.os.Bundle;

/**
 * Ends the flow of files shared into the app from another app: started on a cleared task, it closes it.
 */
public class ShareFinish extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
