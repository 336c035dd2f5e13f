/*
 * Hands context and orientation unchanged to the support library's DividerItemDecoration; it adds
 * no drawing or logic.
 */
package com.ixlefen.meeting.view;

import android.content.Context;

/**
 * A divider of the theme's list divider between the rows of a list.
 */
public class ListDividerDecoration extends android.support.v7.widget.DividerItemDecoration {

    public ListDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
