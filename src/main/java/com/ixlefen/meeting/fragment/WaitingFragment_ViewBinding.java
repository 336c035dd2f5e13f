/*
 * Binds the country spinner into WaitingFragment.mSpCountries and sends debounced clicks on the
 * close button to onClose. unbind clears both once and throws IllegalStateException if it is
 * called again.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class WaitingFragment_ViewBinding implements Unbinder {
  private WaitingFragment target;

  /**
   * Held so that unbind can remove its click listener.
   */
  private View closeButton;

  public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
    this.target = target;

    View view;
    target.mSpCountries = Utils.findRequiredViewAsType(source, R.id.spCountry, "field 'mSpCountries'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btClose, "method 'onClose'");
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
  }

  @Override
  public void unbind() {
    WaitingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpCountries = null;

    closeButton.setOnClickListener(null);
    closeButton = null;
  }
}
