/*
 * Holds two intent extra key names; the activity itself adds no behaviour.
 */
package com.velveza.feedback;

import android.app.Activity;

public class MailSenderActivity extends Activity {
    public static final String MESSAGE_TYPE = "message_type";
    public static final String APP_TYPE = "app_type";
}
