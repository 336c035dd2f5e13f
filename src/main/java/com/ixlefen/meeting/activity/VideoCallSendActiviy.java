/*
 * Opens the outgoing video call screen for one user, showing their photo and nickname. It stamps
 * MyApplication.lastCallTime so other screens can tell a call was just placed.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.adapter.UserListAdapter;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Calling screen for the user handed in "user_info". Opening it records the call time.
 */
public class VideoCallSendActiviy extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_send);
        // Set at creation, so a configuration change that recreates the activity stamps the time
        // again.
        MyApplication.lastCallTime = System.currentTimeMillis();

        UserInfo user = (UserInfo) getIntent().getSerializableExtra("user_info");
        ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        UserListAdapter.showPhoto(ivPhoto, user);
        ((TextView) findViewById(R.id.tvNickname)).setText(user.nickname);
    }
}
