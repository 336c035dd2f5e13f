/*
 * Only inflates activity_create_talk; no intent extras are read and no listeners are set here.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;

import com.ixlefen.meeting.R;

/**
 * Screen for writing a new talk.
 */
public class CreateTalkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_talk);
    }
}
