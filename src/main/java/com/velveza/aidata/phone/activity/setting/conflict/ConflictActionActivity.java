/* Picks the same-name rule (skip, overwrite or always ask) that UtilSameFileHandler keeps. */
package com.velveza.aidata.phone.activity.setting.conflict;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.velveza.aidata.phone.R;
import com.velveza.aidata.phone.activity.BaseActivity;

public class ConflictActionActivity extends BaseActivity {

    private static final int[] RADIO_IDS = {R.id.radio_conflict_skip, R.id.radio_conflict_overwrite, R.id.radio_conflict_always};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conflict_action);
        getSupportActionBar().setTitle(R.string.title_conflict_action);
        final UtilSameFileHandler handler = UtilSameFileHandler.getInstance(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group_conflict);
        group.check(RADIO_IDS[handler.getConflictType()]);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int type = 0; type < RADIO_IDS.length; type++) {
                    if (RADIO_IDS[type] == checkedId) {
                        handler.setConflictType(type);
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
