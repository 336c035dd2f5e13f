/*
 * Filled by DBHelper.getRecentVCalls. unreadCount covers every call from that user.
 */
package com.ixlefen.meeting.data;

/**
 * The last video call from a user and how many of that user's calls are unread.
 */
public class RecentVCallInfo {
    public VCallInfo callInfo;
    public int unreadCount;
}
