/*
 * Wires the two bulk-action buttons of a MessageListFragment to its onReadAll and onDeleteAll
 * methods, and undoes that wiring on unbind; it keeps the button views so that their listeners can
 * be removed later.
 */
package com.ixlefen.meeting.fragment;

import android.support.annotation.CallSuper;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class MessageListFragment_ViewBinding implements Unbinder {
  private MessageListFragment target;

  private View readAllView;

  private View deleteAllView;

  public MessageListFragment_ViewBinding(final MessageListFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id, so a missing button fails at bind time rather than on
    // the first click.
    view = Utils.findRequiredView(source, R.id.btReadAll, "method 'onReadAll'");
    readAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReadAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDeleteAll, "method 'onDeleteAll'");
    deleteAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeleteAll();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first marks the binding as spent, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    readAllView.setOnClickListener(null);
    readAllView = null;
    deleteAllView.setOnClickListener(null);
    deleteAllView = null;
  }
}
