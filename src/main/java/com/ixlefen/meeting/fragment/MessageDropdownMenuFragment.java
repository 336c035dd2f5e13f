/*
 * Dropdown menu shown over a message thread for one user. It reads the user from its arguments and
 * labels the friend and block entries from the database's current state. Every menu button is
 * forwarded to MessageItemActivity.onMenuItemClick by button id, and tapping the fragment's
 * background asks the activity to hide the menu. The host activity must be a MessageItemActivity,
 * since onCreateView casts to it.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.data.UserInfo;

public class MessageDropdownMenuFragment extends Fragment {
    MyApplication app;
    MessageItemActivity activity;
    UserInfo user;

    @BindView(R.id.tvAddFriend)
    TextView m_tvAddFriend;
    @BindView(R.id.tvUserBlock)
    TextView m_tvUserBlock;
    @BindView(R.id.btAddFriend)
    ImageButton m_btAddFriend;
    @BindView(R.id.btUserBlock)
    ImageButton m_btUserBlock;
    @BindView(R.id.llReport)
    LinearLayout m_llReport;


    public MessageDropdownMenuFragment() {
    }

    /**
     * The user goes into the arguments, so a fragment rebuilt through the empty constructor has
     * it too.
     */
    public static MessageDropdownMenuFragment newInstance(UserInfo info) {
        MessageDropdownMenuFragment fragment = new MessageDropdownMenuFragment();
        Bundle args = new Bundle();
        args.putSerializable("user_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_dropdown_menu, container, false);
        ButterKnife.bind(this, view);
        app = (MyApplication) getContext().getApplicationContext();
        activity = (MessageItemActivity) getActivity();
        // The user is read here rather than in onCreate because refreshButtons, right below, needs
        // it.
        user = (UserInfo) getArguments().getSerializable("user_info");

        refreshButtons();
        return view;
    }

    /**
     * Each label shows the action the next tap performs: add when the user is not a friend and
     * cancel when they are, and the same for block. The report row is hidden every time this runs.
     */
    void refreshButtons() {
        // 친구/차단 상태에 따라 메뉴 문구를 바꾼다.
        if (!app.db.isFriend(user)) {
            m_tvAddFriend.setText(getString(R.string.action_add_friend));
        } else {
            m_tvAddFriend.setText(getString(R.string.action_cancel_friend));
        }

        if (!app.db.isBlocked(user)) {
            m_tvUserBlock.setText(getString(R.string.action_add_block));
        } else {
            m_tvUserBlock.setText(getString(R.string.action_cancel_block));
        }

        m_llReport.setVisibility(View.GONE);
    }

    /**
     * The background view closes the menu instead of sending a menu id.
     */
    @OnClick(R.id.vwFragment)
    void onViewClick() {
        activity.hideDropdownMenu();
    }

    /**
     * The activity receives the button id and decides what to do; the labels here change only when
     * refreshButtons runs again.
     */
    @OnClick(R.id.btAddFriend)
    void onAddFriend() {
        activity.onMenuItemClick(R.id.btAddFriend);
    }

    @OnClick(R.id.btUserBlock)
    void onUserBlock() {
        activity.onMenuItemClick(R.id.btUserBlock);
    }

    @OnClick(R.id.btReport)
    void onReportClick() {
        activity.onMenuItemClick(R.id.btReport);
    }

    @OnClick(R.id.btMsgDelete)
    void onMsgDelete() {
        activity.onMenuItemClick(R.id.btMsgDelete);
    }

    @OnClick(R.id.btMsgSend)
    void onMsgSend() {
        activity.onMenuItemClick(R.id.btMsgSend);
    }

    @OnClick(R.id.btVideoCall)
    void onVideoCall() {
        activity.onMenuItemClick(R.id.btVideoCall);
    }
}
