/*
 * Maps each scroll step's vertical delta to one of two callbacks. A step with dy of 0, such as a
 * purely horizontal scroll, calls neither, and both can fire repeatedly during one gesture.
 */
package com.ixlefen.meeting.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Tells a list's host which way the list scrolls: down (dy > 0) hides, up (dy < 0) shows.
 */
public abstract class ScrollStateListener extends RecyclerView.OnScrollListener {

    public abstract void onHide();

    public abstract void onShow();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            onHide();
        } else if (dy < 0) {
            onShow();
        }
    }
}
