package com.velveza.aidata.phone.activity.cloud.actions;

import com.velveza.aidata.phone.activity.BaseActivity;

public class UploadActivity extends BaseActivity {
    public static final int RESULT_GO_LOCAL_FILES = 20136;
}
