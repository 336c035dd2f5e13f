/*
 * Callbacks for changes to stored conversations; each has an empty default, so implementers
 * override only what they need. XmppManager calls onMessageSent and onMessageArrived.
 */
package com.ixlefen.meeting.xmpp;

import com.ixlefen.meeting.data.UserInfo;

/**
 * Changes to the stored conversations: a message sent, arrived, deleted or read.
 */
public interface ChatEventListener {
    default void onMessageSent(UserInfo userInfo, String message) {
    }

    default void onMessageArrived(UserInfo userInfo, String message) {
    }

    default void onMessageDeleted(UserInfo userInfo, String message) {
    }

    default void onMessageRead(UserInfo userInfo, String message) {
    }
}
