package com.velveza.aidata.phone.activity.media.fullscreen;

import com.velveza.aidata.phone.activity.BaseActivity;

public class FullScreenActivity extends BaseActivity {

    public int getCurrentPosition() {
        return 0;
    }
}
