/*
 * A plain holder whose UserInfo is Serializable too, which putting it in an Intent requires.
 */
package com.ixlefen.meeting.data;

import java.io.Serializable;

/**
 * One moment (a post with photos). Travels as an Intent extra.
 */
public class MomentInfo implements Serializable {
    public int id;
    public UserInfo user;
    public String content = "";
    public String[] imageUrls = new String[0];
    public String createdAt = "";
}
