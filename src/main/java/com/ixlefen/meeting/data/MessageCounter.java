/*
 * Wraps DBHelper to give the unread message count, which leaves out messages from blocked users.
 */
package com.ixlefen.meeting.data;

import com.ixlefen.meeting.db.DBHelper;

/**
 * The number of unread messages, as the database has it.
 */
public class MessageCounter {
    private final DBHelper db;

    public MessageCounter(DBHelper db) {
        this.db = db;
    }

    public int getUnreadCount() {
        return db.getUnreadMessageCount();
    }
}
