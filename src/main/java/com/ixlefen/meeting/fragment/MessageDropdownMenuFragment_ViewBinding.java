/*
 * Binds MessageDropdownMenuFragment to its layout. The constructor looks up the two labels, the
 * friend and block buttons and the report row into the fragment's fields. It also attaches a
 * debouncing click listener to seven views, each calling one fragment method. Views that only
 * carry a click handler are kept in private fields so unbind can remove their listeners; unbind
 * then nulls every bound field and may be called only once.
 */
package com.ixlefen.meeting.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixlefen.meeting.R;

public class MessageDropdownMenuFragment_ViewBinding implements Unbinder {
  private MessageDropdownMenuFragment target;

  private View addFriendView;

  private View userBlockView;

  private View msgDeleteView;

  private View msgSendView;

  private View videoCallView;

  private View fragmentView;

  private View reportView;

  public MessageDropdownMenuFragment_ViewBinding(final MessageDropdownMenuFragment target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted description when the id is missing, so a layout
    // that drops a view fails at bind time rather than later.
    target.m_tvAddFriend = Utils.findRequiredViewAsType(source, R.id.tvAddFriend, "field 'm_tvAddFriend'", TextView.class);
    target.m_tvUserBlock = Utils.findRequiredViewAsType(source, R.id.tvUserBlock, "field 'm_tvUserBlock'", TextView.class);
    // The friend button is both a field and a click target, so a single lookup is cast into the
    // field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.btAddFriend, "field 'm_btAddFriend' and method 'onAddFriend'");
    target.m_btAddFriend = Utils.castView(view, R.id.btAddFriend, "field 'm_btAddFriend'", ImageButton.class);
    addFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btUserBlock, "field 'm_btUserBlock' and method 'onUserBlock'");
    target.m_btUserBlock = Utils.castView(view, R.id.btUserBlock, "field 'm_btUserBlock'", ImageButton.class);
    userBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserBlock();
      }
    });
    // The report row is only a field; the btReport click target is looked up separately at the
    // end.
    target.m_llReport = Utils.findRequiredViewAsType(source, R.id.llReport, "field 'm_llReport'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btMsgDelete, "method 'onMsgDelete'");
    msgDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgDelete();
      }
    });
    view = Utils.findRequiredView(source, R.id.btMsgSend, "method 'onMsgSend'");
    msgSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.btVideoCall, "method 'onVideoCall'");
    videoCallView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoCall();
      }
    });
    // The background view's click reaches onViewClick, which closes the menu.
    view = Utils.findRequiredView(source, R.id.vwFragment, "method 'onViewClick'");
    fragmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btReport, "method 'onReportClick'");
    reportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportClick();
      }
    });
  }

  @Override
  public void unbind() {
    MessageDropdownMenuFragment target = this.target;
    // Guards against a second unbind, since target is set to null just after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.m_tvAddFriend = null;
    target.m_tvUserBlock = null;
    target.m_btAddFriend = null;
    target.m_btUserBlock = null;
    target.m_llReport = null;

    // Listeners are cleared before the references are dropped, so the views no longer call into
    // the fragment.
    addFriendView.setOnClickListener(null);
    addFriendView = null;
    userBlockView.setOnClickListener(null);
    userBlockView = null;
    msgDeleteView.setOnClickListener(null);
    msgDeleteView = null;
    msgSendView.setOnClickListener(null);
    msgSendView = null;
    videoCallView.setOnClickListener(null);
    videoCallView = null;
    fragmentView.setOnClickListener(null);
    fragmentView = null;
    reportView.setOnClickListener(null);
    reportView = null;
  }
}
