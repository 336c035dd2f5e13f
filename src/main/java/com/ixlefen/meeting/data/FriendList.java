/*
 * Wraps DBHelper so callers get the ids of non-blocked friends, in ascending user id order,
 * without touching the database.
 */
package com.ixlefen.meeting.data;

import com.ixlefen.meeting.db.DBHelper;

import java.util.ArrayList;

/**
 * The ids of this user's friends, as the database has them.
 */
public class FriendList {
    private final DBHelper db;

    public FriendList(DBHelper db) {
        this.db = db;
    }

    public ArrayList<Integer> getIds() {
        return db.getFriendIds();
    }
}
