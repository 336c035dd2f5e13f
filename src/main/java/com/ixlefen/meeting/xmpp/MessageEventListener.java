/*
 * Callbacks for received traffic, each an empty default so implementers choose what to handle;
 * XmppManager calls onChatReceived on the main thread for each incoming chat message.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

/**
 * What the XMPP connection receives: messages, chats, notices and events.
 */
public interface MessageEventListener {
    default void onMessageReceived(UserInfo userInfo, String message) {
    }

    default void onChatReceived(UserInfo userInfo, String message) {
    }

    default void onNoticeReceived(UserInfo userInfo, String message) {
    }

    default void onEventReceived(UserInfo userInfo, String message) {
    }
}
