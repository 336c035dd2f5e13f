/*
 * Shows a one-button dialog whose button closes it and starts an ACTION_VIEW intent for the URL
 * held in the fb_like_page_url string resource, leaving the page to whatever app handles that URL.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixlefen.meeting.R;

/**
 * Asks the user to like the Facebook page for the like reward; the button opens the page.
 */
public class FbLikeDialog extends BaseDialog {

    public FbLikeDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_fb_like);

        findViewById(R.id.btFbLike).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The intent is started after dismiss, from the context the dialog was built with.
                FbLikeDialog.this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FbLikeDialog.this.context.getString(R.string.fb_like_page_url))));
            }
        });
    }

    /**
     * Builds, shows and returns the dialog.
     */
    public static FbLikeDialog showDialog(Context context) {
        FbLikeDialog dialog = new FbLikeDialog(context);
        dialog.show();
        return dialog;
    }
}
