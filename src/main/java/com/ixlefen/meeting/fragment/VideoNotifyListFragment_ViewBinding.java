package com.ixlefen.meeting.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.ixlefen.meeting.R;

/**
 * Wires the views of fragment_video_notify_list to VideoNotifyListFragment: two fields and four
 * click handlers.
 */
public class VideoNotifyListFragment_ViewBinding implements Unbinder {
  private VideoNotifyListFragment target;

  private View closeView;

  private View backgroundView;

  private View readAllButton;

  private View deleteAllButton;

  public VideoNotifyListFragment_ViewBinding(final VideoNotifyListFragment target, View source) {
    this.target = target;

    View view;
    // Fields are assigned in the constructor, so they are set before any click listener can fire.
    target.m_srLayout = b_2.a(source, R.id.swipe_refresh_layout, "field 'm_srLayout'", SwipeRefreshLayout.class);
    target.m_rvVideoNotify = b_2.a(source, R.id.rvVideoNotify, "field 'm_rvVideoNotify'", RecyclerView.class);
    view = b_2.a(source, R.id.ivClose, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onClose();
      }
    });
    // A click on vwFragment and a click on ivClose both end in popBackStackIfNeeded, through
    // onViewClick and onClose.
    view = b_2.a(source, R.id.vwFragment, "method 'onViewClick'");
    backgroundView = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onViewClick();
      }
    });
    view = b_2.a(source, R.id.btReadAll, "method 'onReadAll'");
    readAllButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onReadAll();
      }
    });
    view = b_2.a(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    deleteAllButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onDeleteAll();
      }
    });
  }
}
