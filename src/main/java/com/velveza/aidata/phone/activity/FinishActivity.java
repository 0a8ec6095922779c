/*
 * Finishes immediately on creation; launched into a cleared task, it leaves no activity running.
 */
package com.velveza.aidata.phone.activity;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        finish();
    }
}
