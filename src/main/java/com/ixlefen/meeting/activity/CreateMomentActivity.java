/*
 * Inflates the moment editor. When an existing MomentInfo is passed in, it prefills the content
 * box with that moment's text. Without the extra, the box stays as the layout defines it.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MomentInfo;

/**
 * Screen for writing a moment. Opened with "moment_info" it shows that moment for editing.
 */
public class CreateMomentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_moment);

        MomentInfo moment = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        if (moment != null) {
            ((EditText) findViewById(R.id.etContent)).setText(moment.content);
        }
    }
}
