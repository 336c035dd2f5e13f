/*
 * DBHelper saves status as its ordinal and time as milliseconds taken from currentTimeMillis.
 */
package com.ixlefen.meeting.data;

/**
 * A video call that reached this user.
 */
public class VCallInfo {
    public enum VCallStatus {
        VCallStatus_Unread,
        VCallStatus_Read
    }

    public UserInfo user;
    public VCallStatus status = VCallStatus.VCallStatus_Unread;
    public long time;
}
