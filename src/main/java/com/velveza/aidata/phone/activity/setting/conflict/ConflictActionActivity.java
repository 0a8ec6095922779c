package com.velveza.aidata.phone.activity.setting.conflict;

import com.velveza.aidata.phone.activity.BaseActivity;

public class ConflictActionActivity extends BaseActivity {
}
