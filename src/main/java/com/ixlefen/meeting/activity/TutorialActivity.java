/*
 * Shows the tutorial layout with a close button and, whenever the screen finishes, records in
 * preferences that it has been seen.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.view.View;

import com.ixlefen.meeting.R;

/**
 * Shown on the first start and from the drawer's help. Once closed it stores a day_after that
 * never passes in the "tutorial" preferences, so MainActivity does not open it again by itself.
 */
public class TutorialActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Overriding finish instead of the close button covers every way the activity ends through
     * finish, including the system Back key by default. commit writes synchronously before the
     * activity closes.
     */
    @Override
    public void finish() {
        getSharedPreferences("tutorial", MODE_PRIVATE).edit()
                .putLong("day_after", Long.MAX_VALUE)
                .commit();
        super.finish();
    }
}
