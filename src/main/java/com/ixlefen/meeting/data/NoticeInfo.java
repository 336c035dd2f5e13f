/*
 * A plain holder for one notice's id, title and content.
 */
package com.ixlefen.meeting.data;

/**
 * A notice from the operator.
 */
public class NoticeInfo {
    public int id;
    public String title = "";
    public String content = "";
}
