/*
 * Binds the progress bar, swipe layout and list of a MomentFriendsFragment by id, throwing if any
 * is missing or of the wrong type, and clears those fields on unbind.
 */
package com.ixlefen.meeting.fragment;

import android.support.annotation.CallSuper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class MomentFriendsFragment_ViewBinding implements Unbinder {
  private MomentFriendsFragment target;

  public MomentFriendsFragment_ViewBinding(MomentFriendsFragment target, View source) {
    this.target = target;

    // No listeners are attached; the fragment sets up its own behaviour on these views.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws. No listeners were attached here, so only the fields are cleared.
    MomentFriendsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's hold on the layout views once the binding is
    // released.
    target.pbLoading = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
  }
}
