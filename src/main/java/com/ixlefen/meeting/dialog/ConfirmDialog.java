/*
 * Fills dialog_confirm with the given texts and wraps each listener so that a click closes the
 * dialog. The static show overloads build and show it, filling a missing no listener with null or
 * turning resource ids into strings.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlefen.meeting.R;

/**
 * A title, a message and one or two buttons. Either button dismisses the dialog after calling its
 * listener; with no "no" text only one button shows.
 */
public class ConfirmDialog extends BaseDialog {

    public ConfirmDialog(Context context, String title, String message, String yes, String no,
                         final View.OnClickListener yesListener, final View.OnClickListener noListener) {
        super(context);
        setContentView(R.layout.dialog_confirm);

        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        ((TextView) findViewById(R.id.tvDialogMessage)).setText(message);

        Button yesButton = (Button) findViewById(R.id.btYes);
        yesButton.setText(yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss runs before the listener, so the listener starts with the dialog already
                // closing. A null listener just closes it.
                dismiss();
                if (yesListener != null) {
                    yesListener.onClick(view);
                }
            }
        });

        Button noButton = (Button) findViewById(R.id.btNo);
        // A null no text hides the button and sets no handler, so noListener is never called in
        // that case.
        if (no == null) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(no);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (noListener != null) {
                        noListener.onClick(view);
                    }
                }
            });
        }
    }

    public static ConfirmDialog show(Context context, String title, String message, String yes, String no,
                                     View.OnClickListener yesListener, View.OnClickListener noListener) {
        ConfirmDialog dialog = new ConfirmDialog(context, title, message, yes, no, yesListener, noListener);
        dialog.show();
        return dialog;
    }

    /**
     * Shows two buttons, and the no button only closes the dialog.
     */
    public static ConfirmDialog show(Context context, String title, String message, String yes, String no,
                                     View.OnClickListener yesListener) {
        return show(context, title, message, yes, no, yesListener, null);
    }

    /**
     * One-button form: no is null, so only the yes button shows, labelled with button.
     */
    public static ConfirmDialog show(Context context, String title, String message, String button,
                                     View.OnClickListener listener) {
        return show(context, title, message, button, null, listener, null);
    }

    /**
     * Resource ids are resolved with getString. An int cannot be null, so this form always shows
     * both buttons.
     */
    public static ConfirmDialog show(Context context, int title, int message, int yes, int no,
                                     View.OnClickListener yesListener) {
        return show(context, context.getString(title), context.getString(message),
                context.getString(yes), context.getString(no), yesListener, null);
    }
}
