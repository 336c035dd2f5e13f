/*
 * Callbacks a talk row invokes for taps on its image, its author, its delete button and its author
 * menu.
 */
package com.ixlefen.meeting.listener;

import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;

/**
 * Actions on one row of a talk list.
 */
public interface TalkItemListener {
    void onImageClick(TalkInfo talk);

    void onUserClick(UserInfo user);

    void onDeleteClick(TalkInfo talk);

    void onUserMenuClick(UserInfo user);
}
