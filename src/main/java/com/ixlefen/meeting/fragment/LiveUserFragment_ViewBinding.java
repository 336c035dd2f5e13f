/*
 * Connects LiveUserFragment to its inflated layout. The constructor finds the three toolbar
 * buttons, stores the notifications button in the fragment's field, and routes each button's
 * clicks through a debouncing listener to the matching fragment method. The button views are kept
 * in fields so unbind can detach their listeners and drop every reference; unbind may run only
 * once.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class LiveUserFragment_ViewBinding implements Unbinder {
  private LiveUserFragment target;

  private View notificationsView;

  private View bookmarkView;

  private View waitingRoomView;

  public LiveUserFragment_ViewBinding(final LiveUserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description text if the layout lacks the id.
    view = Utils.findRequiredView(source, R.id.btNotifications, "field 'mBtNotifications' and method 'onNotifications'");
    target.mBtNotifications = Utils.castView(view, R.id.btNotifications, "field 'mBtNotifications'", ImageButton.class);
    notificationsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.btBookmark, "method 'onBookmark'");
    bookmarkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBookmark();
      }
    });
    view = Utils.findRequiredView(source, R.id.btWaitingRoom, "method 'onWaitingRoom'");
    waitingRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWaitingRoom();
      }
    });
  }

  @Override
  public void unbind() {
    LiveUserFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtNotifications = null;

    notificationsView.setOnClickListener(null);
    notificationsView = null;
    bookmarkView.setOnClickListener(null);
    bookmarkView = null;
    waitingRoomView.setOnClickListener(null);
    waitingRoomView = null;
  }
}
