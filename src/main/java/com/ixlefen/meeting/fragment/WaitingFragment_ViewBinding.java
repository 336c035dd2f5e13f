package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.ixlefen.meeting.R;

public class WaitingFragment_ViewBinding implements Unbinder {
  private WaitingFragment target;

  private View closeButton;

  /**
   * Only the close button gets a handler here. The spinner's selection listener is set in
   * WaitingFragment.onCreateView.
   */
  public WaitingFragment_ViewBinding(final WaitingFragment target, View source) {
    this.target = target;

    View view;
    target.mSpCountries = b_2.a(source, R.id.spCountry, "field 'mSpCountries'", Spinner.class);
    view = b_2.a(source, R.id.btClose, "method 'onClose'");
    closeButton = view;
    view.setOnClickListener(new a_2() {
      @Override
      public void a(View v) {
        target.onClose();
      }
    });
  }
}
