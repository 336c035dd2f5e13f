/*
 * Builds a confirmation dialog whose two checkboxes start from app.myInfo.pushEnabled and
 * app.myInfo.pushMuted. Confirm closes the dialog and then passes the boxes' current states to the
 * ExitListener. Cancel only closes it, so toggled states are not passed on, though pendingChanges
 * may already have been set by the toggle.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;

/**
 * Asks before the app closes and offers the push and mute settings. Changing either marks
 * myInfo as having pending changes; confirm hands both values to the listener.
 */
public class ExitDialog extends BaseDialog {

    /**
     * Receives both box states as they are when Confirm is pressed; isMuted comes from the mute
     * box, not from myInfo.
     */
    public interface ExitListener {
        void onConfirm(boolean pushEnabled, boolean isMuted);
    }

    public ExitDialog(Context context, final ExitListener listener) {
        super(context);
        setContentView(R.layout.dialog_exit);

        final MyApplication app = (MyApplication) context.getApplicationContext();

        final CheckBox pushCheck = (CheckBox) findViewById(R.id.cbPush);
        final CheckBox muteCheck = (CheckBox) findViewById(R.id.cbMute);
        // The boxes are set before the change listener is attached, so this initial setChecked
        // does not mark pendingChanges.
        pushCheck.setChecked(app.myInfo.pushEnabled);
        muteCheck.setChecked(app.myInfo.pushMuted);

        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                app.myInfo.pendingChanges = true;
            }
        };
        pushCheck.setOnCheckedChangeListener(changeListener);
        muteCheck.setOnCheckedChangeListener(changeListener);

        findViewById(R.id.btConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first and the listener runs afterwards, whichever state the
                // boxes are in.
                dismiss();
                listener.onConfirm(pushCheck.isChecked(), muteCheck.isChecked());
            }
        });

        findViewById(R.id.btCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Builds, shows and returns the dialog so the caller can keep a handle to it.
     */
    public static ExitDialog show(Context context, ExitListener listener) {
        ExitDialog dialog = new ExitDialog(context, listener);
        dialog.show();
        return dialog;
    }
}
