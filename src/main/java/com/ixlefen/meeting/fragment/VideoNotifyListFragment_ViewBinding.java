/*
 * Connects a VideoNotifyListFragment to its inflated layout. The constructor puts the swipe layout
 * and recycler view into the fragment's fields, and attaches debounced click listeners that call
 * onClose, onViewClick, onReadAll and onDeleteAll. unbind undoes this once, nulling the fields and
 * removing the listeners; a second call throws IllegalStateException.
 */
package com.ixlefen.meeting.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class VideoNotifyListFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated call is detected.
   */
  private VideoNotifyListFragment target;

  /**
   * These four views are kept only so that unbind can detach their listeners.
   */
  private View closeView;

  private View backgroundView;

  private View readAllButton;

  private View deleteAllButton;

  public VideoNotifyListFragment_ViewBinding(final VideoNotifyListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // text names the target in that error.
    target.m_srLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'm_srLayout'", SwipeRefreshLayout.class);
    target.m_rvVideoNotify = Utils.findRequiredViewAsType(source, R.id.rvVideoNotify, "field 'm_rvVideoNotify'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ivClose, "method 'onClose'");
    closeView = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into one doClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    backgroundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    readAllButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    deleteAllButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  public void unbind() {
    VideoNotifyListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any second call hits the check above.
    this.target = null;

    target.m_srLayout = null;
    target.m_rvVideoNotify = null;

    closeView.setOnClickListener(null);
    closeView = null;
    backgroundView.setOnClickListener(null);
    backgroundView = null;
    readAllButton.setOnClickListener(null);
    readAllButton = null;
    deleteAllButton.setOnClickListener(null);
    deleteAllButton = null;
  }
}
