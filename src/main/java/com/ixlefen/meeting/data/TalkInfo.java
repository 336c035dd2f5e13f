/*
 * A plain holder whose imageUrls starts as an empty array rather than null.
 */
package com.ixlefen.meeting.data;

/**
 * One post of the talk board.
 */
public class TalkInfo {
    public int talkId;
    public UserInfo user;
    public String content = "";
    public String[] imageUrls = new String[0];
    public String createdAt = "";
}
