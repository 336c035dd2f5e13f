/*
 * Subclasses call setContentView after super, which keeps requestWindowFeature ahead of the
 * content as Android requires.
 */
package com.ixlefen.meeting.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title that keeps the context it was made with.
 */
public class BaseDialog extends Dialog {
    protected Context context;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
