/*
 * Binds LiveAreaSelectFragment's two highlight image views and wires its two buttons and backdrop
 * to onWorld, onDomestic and onViewClick. Unlike the charge screen, these handlers take no view,
 * so each listener calls its own method. unbind detaches the three listeners and clears the
 * fields.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class LiveAreaSelectFragment_ViewBinding implements Unbinder {
  private LiveAreaSelectFragment target;

  private View worldButton;

  private View domesticButton;

  private View fragmentView;

  public LiveAreaSelectFragment_ViewBinding(final LiveAreaSelectFragment target, View source) {
    this.target = target;

    View view;
    // A missing id throws an error quoting the description, which names the field or method that
    // needed it.
    target.m_ivWorld = Utils.findRequiredViewAsType(source, R.id.ivWorld, "field 'm_ivWorld'", ImageView.class);
    target.m_ivDomestic = Utils.findRequiredViewAsType(source, R.id.ivDomestic, "field 'm_ivDomestic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btWorld, "method 'onWorld'");
    worldButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onWorld();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDomestic, "method 'onDomestic'");
    domesticButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDomestic();
      }
    });
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    fragmentView = view;
    // The backdrop uses the same debouncing listener, so a rapid second tap does not request a
    // second pop.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClick();
      }
    });
  }

  @Override
  public void unbind() {
    LiveAreaSelectFragment target = this.target;
    // Guards against a second unbind, which would otherwise reach fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_ivWorld = null;
    target.m_ivDomestic = null;

    worldButton.setOnClickListener(null);
    worldButton = null;
    domesticButton.setOnClickListener(null);
    domesticButton = null;
    fragmentView.setOnClickListener(null);
    fragmentView = null;
  }
}
