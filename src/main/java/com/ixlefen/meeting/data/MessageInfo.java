/*
 * Holds one message as DBHelper stores and reads it.
 */
package com.ixlefen.meeting.data;

/**
 * One chat message with another user.
 */
public class MessageInfo {
    /**
     * DBHelper stores the ordinal, so reordering these constants changes what saved rows mean.
     */
    public enum MessageStatus {
        MessageStatus_Unread,
        MessageStatus_Read,
        MessageStatus_Sent
    }

    public UserInfo user;
    public String text = "";
    public MessageStatus status = MessageStatus.MessageStatus_Unread;
    /** true for a message this user sent. */
    public boolean outgoing;
    public long time;
}
