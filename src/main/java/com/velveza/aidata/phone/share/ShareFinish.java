package com.velveza.aidata.phone.share;

import android.app.Activity;

public class ShareFinish extends Activity {
}
