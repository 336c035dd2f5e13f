/*
 * Offers camera and gallery buttons that share one click listener. Each button closes the dialog
 * and forwards the clicked view to the caller's listener. cancelable controls only whether a touch
 * outside the dialog closes it.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;

import com.ixlefen.meeting.R;

/**
 * Camera or gallery. Either button hands its view to the listener, which tells them apart by id
 * (btCamera, btGallery), and closes the dialog.
 */
public class PhotoSelectDialog extends BaseDialog {

    public PhotoSelectDialog(Context context, boolean cancelable, final View.OnClickListener listener) {
        super(context);
        setContentView(R.layout.dialog_photo_select);
        // When false, a touch outside leaves the dialog open.
        setCanceledOnTouchOutside(cancelable);

        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed before the caller's listener runs, whichever button was pressed.
                dismiss();
                listener.onClick(view);
            }
        };
        findViewById(R.id.btCamera).setOnClickListener(buttonListener);
        findViewById(R.id.btGallery).setOnClickListener(buttonListener);
    }

    /**
     * Builds, shows and returns the dialog.
     */
    public static PhotoSelectDialog show(Context context, boolean cancelable, View.OnClickListener listener) {
        PhotoSelectDialog dialog = new PhotoSelectDialog(context, cancelable, listener);
        dialog.show();
        return dialog;
    }
}
