/*
 * Shows the dialog_checkin layout with one confirm button that only dismisses the dialog.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;

import com.ixlefen.meeting.R;

/**
 * Tells that today's check-in earned points.
 */
public class CheckinDialog extends BaseDialog {

    public CheckinDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_checkin);

        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Builds and shows the dialog in one call. The returned dialog lets the caller dismiss it or
     * attach listeners.
     */
    public static CheckinDialog show(Context context) {
        CheckinDialog dialog = new CheckinDialog(context);
        dialog.show();
        return dialog;
    }
}
