/*
 * Shows the random video search screen, naming the wanted sex in a text view.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixlefen.meeting.R;

/**
 * Random video partner search for the sex handed in "fav_sex" (-1 any, 0 male, 1 female).
 */
public class VideoRandomSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_random_search);

        // With no extra, -1 reads entry 0 of live_list_sex; favSex 1 reads entry 2.
        int favSex = getIntent().getIntExtra("fav_sex", -1);
        // live_list_sex is ordered by sex plus one, as the live list's filter is.
        String sexName = getResources().getStringArray(R.array.live_list_sex)[favSex + 1];
        ((TextView) findViewById(R.id.tvFavSex)).setText(getString(R.string.video_search_fav_sex, sexName));
    }
}
