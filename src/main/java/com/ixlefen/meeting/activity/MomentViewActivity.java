/*
 * Fills the moment detail layout from the MomentInfo passed in: the author's nickname, the text,
 * the creation time and, when there is one, the first image.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MomentInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the moment handed in "moment_info".
 */
public class MomentViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_view);

        MomentInfo moment = (MomentInfo) getIntent().getSerializableExtra("moment_info");
        ((TextView) findViewById(R.id.tvNickname)).setText(moment.user.nickname);
        ((TextView) findViewById(R.id.tvContent)).setText(moment.content);
        ((TextView) findViewById(R.id.tvTime)).setText(moment.createdAt);

        ImageView imageView = (ImageView) findViewById(R.id.ivImage);
        // Only the first image is shown; with none, the view is set GONE so it takes no space.
        // imageUrls must be non-null, since only its length is checked.
        if (moment.imageUrls.length > 0) {
            ImageLoader.getInstance().displayImage(moment.imageUrls[0], imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }
}
