/*
 * Only inflates the support layout; it reads no extras and sets no listeners.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;

import com.ixlefen.meeting.R;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
    }
}
