/*
 * Filled by DBHelper. unreadCount counts the whole conversation, not just this message.
 */
package com.ixlefen.meeting.data;

/**
 * The last message of a conversation and how many of its messages are unread.
 */
public class RecentMessageInfo {
    public MessageInfo message;
    public int unreadCount;
}
