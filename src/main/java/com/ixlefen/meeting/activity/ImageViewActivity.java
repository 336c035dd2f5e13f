/*
 * Loads one image, chosen from a caller-supplied URL list, into the image view through the shared
 * ImageLoader.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.ixlefen.meeting.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows the image at "selected_id" of the URLs in "image_list".
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        // Callers must pass image_list. selected_id defaults to 0 and must index into the list;
        // for example, 2 needs at least three URLs.
        ArrayList<String> imageList = getIntent().getStringArrayListExtra("image_list");
        int selectedId = getIntent().getIntExtra("selected_id", 0);
        ImageLoader.getInstance().displayImage(imageList.get(selectedId), (ImageView) findViewById(R.id.ivImage));
    }
}
