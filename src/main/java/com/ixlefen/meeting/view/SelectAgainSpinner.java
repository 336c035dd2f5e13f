/*
 * Spinner whose setSelection also reports a repeat choice of the current position to the
 * item-selected listener, which the base widget reports only when the position changes.
 */
package com.ixlefen.meeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that also tells its OnItemSelectedListener when the selected item is picked again.
 */
public class SelectAgainSpinner extends Spinner {

    public SelectAgainSpinner(Context context) {
        super(context);
    }

    public SelectAgainSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Read before super, because afterwards the selected position always equals position.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
