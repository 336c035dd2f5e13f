/*
 * Connects ChargeFragment to its inflated layout, filling the fragment's @BindView fields and
 * wiring its @OnClick method. The constructor sets the two text fields and attaches one click
 * listener per purchase and offer item. Every listener forwards to the single target.onClick,
 * which switches on the tapped view's id. Each clickable view is kept in a field so that unbind
 * can detach its listener and drop the references.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class ChargeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the binding as released.
   */
  private ChargeFragment target;

  private View item2View;

  private View item3View;

  private View item4View;

  private View item5View;

  private View item6View;

  private View item7View;

  private View fbLikeView;

  private View adSyncView;

  private View tnkView;

  public ChargeFragment_ViewBinding(final ChargeFragment target, View source) {
    this.target = target;

    View view;
    // The findRequiredView calls throw when the id is missing from the layout. The error names the
    // field or method from the description string, so the mismatch is easy to trace.
    target.m_tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'm_tvTitle'", TextView.class);
    target.m_tvMyPoint = Utils.findRequiredViewAsType(source, R.id.tvMyPoint, "field 'm_tvMyPoint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llItem2, "method 'onClick'");
    item2View = view;
    // The debouncing listener drops repeat taps that arrive in quick succession, so a double tap
    // does not start two purchases.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The tapped view is passed through, so onClick can tell the items apart by id.
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem3, "method 'onClick'");
    item3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem4, "method 'onClick'");
    item4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem5, "method 'onClick'");
    item5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem6, "method 'onClick'");
    item6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItem7, "method 'onClick'");
    item7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemFbLike, "method 'onClick'");
    fbLikeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemAdSync, "method 'onClick'");
    adSyncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.llItemTnk, "method 'onClick'");
    tnkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ChargeFragment target = this.target;
    // A second unbind call fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvTitle = null;
    target.m_tvMyPoint = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    item2View.setOnClickListener(null);
    item2View = null;
    item3View.setOnClickListener(null);
    item3View = null;
    item4View.setOnClickListener(null);
    item4View = null;
    item5View.setOnClickListener(null);
    item5View = null;
    item6View.setOnClickListener(null);
    item6View = null;
    item7View.setOnClickListener(null);
    item7View = null;
    fbLikeView.setOnClickListener(null);
    fbLikeView = null;
    adSyncView.setOnClickListener(null);
    adSyncView = null;
    tnkView.setOnClickListener(null);
    tnkView = null;
  }
}
