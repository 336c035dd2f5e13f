/*
 * Keeps the app's SQLite store in meeting.db, schema version 1, with four tables created on first
 * open. Every write that names a user first saves that user's profile into users with replace, so
 * the joins in the read queries find a row for it. Reads then rebuild UserInfo from the seven
 * USER_COLUMNS at the front of each result row. Message and call statuses are stored as enum
 * ordinals, and each query walks its cursor into an ArrayList and closes it before returning.
 */
package com.ixlefen.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VCallInfo;

import java.util.ArrayList;

/**
 * The local database: messages, friends (a row with blocked 0 is a friend, with blocked 1 a
 * blocked user) and video calls. users keeps the last known profile of everyone in them.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * These are the enum ordinals as stored in the status columns. Query arguments are bound as
     * text, and the INTEGER affinity of those columns makes "0" compare equal to 0.
     */
    private static final int UNREAD = MessageInfo.MessageStatus.MessageStatus_Unread.ordinal();
    private static final int CALL_UNREAD = VCallInfo.VCallStatus.VCallStatus_Unread.ordinal();
    private static final int CALL_READ = VCallInfo.VCallStatus.VCallStatus_Read.ordinal();

    /**
     * Must list the columns in the order readUser reads them. Queries put them first, so their own
     * columns start at index 7.
     */
    private static final String USER_COLUMNS = "u.user_id, u.nickname, u.image_url, u.gender, u.country_code, u.country_name, u.motto";
    /**
     * Used as a NOT IN subquery to leave blocked users out of message results.
     */
    private static final String BLOCKED_IDS = "SELECT user_id FROM friends WHERE blocked = 1";

    public DBHelper(Context context) {
        super(context, "meeting.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE users (user_id INTEGER PRIMARY KEY, nickname TEXT, image_url TEXT, gender INTEGER, country_code TEXT, country_name TEXT, motto TEXT)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, text TEXT, outgoing INTEGER, status INTEGER, time INTEGER)");
        // user_id is INTEGER PRIMARY KEY here, so it is the rowid itself, and ordering friends by
        // rowid orders them by user id.
        db.execSQL("CREATE TABLE friends (user_id INTEGER PRIMARY KEY, blocked INTEGER)");
        db.execSQL("CREATE TABLE vcalls (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, status INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * CONFLICT_REPLACE drops the old row for the id and inserts the new one, so the last saved
     * profile wins.
     */
    private void saveUser(SQLiteDatabase db, UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("nickname", user.nickname);
        values.put("image_url", user.imageUrl);
        values.put("gender", user.gender);
        values.put("country_code", user.countryCode);
        values.put("country_name", user.countryName);
        values.put("motto", user.motto);
        db.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads the USER_COLUMNS that start at column start.
     */
    private static UserInfo readUser(Cursor c, int start) {
        UserInfo user = new UserInfo();
        user.userId = c.getInt(start);
        user.nickname = c.getString(start + 1);
        user.imageUrl = c.getString(start + 2);
        user.gender = c.getInt(start + 3);
        user.countryCode = c.getString(start + 4);
        user.countryName = c.getString(start + 5);
        user.motto = c.getString(start + 6);
        return user;
    }

    /**
     * Reads "id, text, outgoing, status, time" from column 7 on, after the USER_COLUMNS; a null id
     * is no message.
     */
    private static MessageInfo readMessage(Cursor c) {
        MessageInfo message = new MessageInfo();
        message.user = readUser(c, 0);
        // A friend with no messages comes from the LEFT JOIN with a null id. The message then
        // keeps its defaults: empty text, Unread and time 0.
        if (c.isNull(7)) return message;
        message.text = c.getString(8);
        message.outgoing = c.getInt(9) == 1;
        message.status = MessageInfo.MessageStatus.values()[c.getInt(10)];
        message.time = c.getLong(11);
        return message;
    }

    private static ArrayList<RecentMessageInfo> readRecentMessages(Cursor c) {
        ArrayList<RecentMessageInfo> list = new ArrayList<>();
        while (c.moveToNext()) {
            RecentMessageInfo info = new RecentMessageInfo();
            info.message = readMessage(c);
            // Column 12 is the unread-count subquery, which both getRecentMessages queries place
            // after the five message columns.
            info.unreadCount = c.getInt(12);
            list.add(info);
        }
        c.close();
        return list;
    }

    // 메시지

    public long addMessage(UserInfo user, String text, boolean outgoing, MessageInfo.MessageStatus status) {
        SQLiteDatabase db = getWritableDatabase();
        // Saving the profile first gives the users join a row for this message.
        saveUser(db, user);
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("text", text);
        values.put("outgoing", outgoing ? 1 : 0);
        values.put("status", status.ordinal());
        // The time is taken here in milliseconds. The return value is the new row id from insert,
        // or -1 on error.
        values.put("time", System.currentTimeMillis());
        return db.insert("messages", null, values);
    }

    /**
     * The conversation with the user, oldest first.
     */
    public ArrayList<MessageInfo> getMessages(UserInfo user) {
        // The inner JOIN drops messages whose sender has no users row. AUTOINCREMENT ids grow with
        // each insert, so ORDER BY m.id gives insertion order.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + USER_COLUMNS + ", m.id, m.text, m.outgoing, m.status, m.time"
                + " FROM messages m JOIN users u ON u.user_id = m.user_id WHERE m.user_id = ? ORDER BY m.id",
                new String[]{String.valueOf(user.userId)});
        ArrayList<MessageInfo> list = new ArrayList<>();
        while (c.moveToNext()) {
            list.add(readMessage(c));
        }
        c.close();
        return list;
    }

    /**
     * The last message of each conversation, newest first, with its unread count.
     */
    public ArrayList<RecentMessageInfo> getRecentMessages(boolean excludeBlocked) {
        // When excludeBlocked is false, every conversation is kept, blocked users included.
        String where = excludeBlocked ? " AND m.user_id NOT IN (" + BLOCKED_IDS + ")" : "";
        // MAX(id) per user picks each conversation's last message. For example, with user 5 at ids
        // 3 and 8 and user 9 at id 6, rows 8 and 6 come back in that order. The subquery counts
        // that user's unread rows.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + USER_COLUMNS + ", m.id, m.text, m.outgoing, m.status, m.time,"
                + " (SELECT COUNT(*) FROM messages WHERE user_id = m.user_id AND status = ?)"
                + " FROM messages m JOIN users u ON u.user_id = m.user_id"
                + " WHERE m.id IN (SELECT MAX(id) FROM messages GROUP BY user_id)" + where
                + " ORDER BY m.id DESC", new String[]{String.valueOf(UNREAD)});
        return readRecentMessages(c);
    }

    /**
     * Friends, a page at a time, each with the last message (empty when there is none) and its
     * unread count; the latest conversation first.
     */
    public ArrayList<RecentMessageInfo> getRecentMessages(int offset, int limit) {
        // Starts from friends with blocked 0, so non-friends never appear. The LEFT JOIN keeps
        // friends without messages, and their null m.id sorts last under DESC in SQLite. Ties
        // among those fall to f.rowid DESC, which puts the higher user id first. For paging,
        // offset 20 and limit 20 give rows 21 to 40.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + USER_COLUMNS + ", m.id, m.text, m.outgoing, m.status, m.time,"
                + " (SELECT COUNT(*) FROM messages WHERE user_id = f.user_id AND status = ?)"
                + " FROM friends f JOIN users u ON u.user_id = f.user_id"
                + " LEFT JOIN messages m ON m.id = (SELECT MAX(id) FROM messages WHERE user_id = f.user_id)"
                + " WHERE f.blocked = 0 ORDER BY m.id DESC, f.rowid DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(UNREAD), String.valueOf(limit), String.valueOf(offset)});
        return readRecentMessages(c);
    }

    /**
     * Unread messages, blocked users left out as in the message list.
     */
    public int getUnreadMessageCount() {
        // COUNT(*) always yields one row, so moveToFirst succeeds even when nothing is unread and
        // the count is 0.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM messages WHERE status = ? AND user_id NOT IN (" + BLOCKED_IDS + ")",
                new String[]{String.valueOf(UNREAD)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }

    public void markMessagesRead(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("status", MessageInfo.MessageStatus.MessageStatus_Read.ordinal());
        // Only Unread rows change, so rows marked Sent keep that status.
        getWritableDatabase().update("messages", values, "user_id = ? AND status = ?",
                new String[]{String.valueOf(user.userId), String.valueOf(UNREAD)});
    }

    public void markAllMessagesRead() {
        ContentValues values = new ContentValues();
        values.put("status", MessageInfo.MessageStatus.MessageStatus_Read.ordinal());
        getWritableDatabase().update("messages", values, "status = ?", new String[]{String.valueOf(UNREAD)});
    }

    public void deleteMessages(UserInfo user) {
        // The users and friends rows of that user are left in place.
        getWritableDatabase().delete("messages", "user_id = ?", new String[]{String.valueOf(user.userId)});
    }

    public void deleteAllMessages() {
        getWritableDatabase().delete("messages", null, null);
    }

    // 친구, 차단

    private boolean hasFriendRow(UserInfo user, int blocked) {
        // SELECT 1 only tests that a row exists. blocked is 0 for a friend and 1 for a blocked
        // user, so a user without a row is neither.
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM friends WHERE user_id = ? AND blocked = ?",
                new String[]{String.valueOf(user.userId), String.valueOf(blocked)});
        boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public boolean isFriend(UserInfo user) {
        return hasFriendRow(user, 0);
    }

    public boolean isBlocked(UserInfo user) {
        return hasFriendRow(user, 1);
    }

    /**
     * Keeps an existing row (and its blocked flag) as it is.
     */
    public void addFriend(UserInfo user) {
        SQLiteDatabase db = getWritableDatabase();
        saveUser(db, user);
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("blocked", 0);
        // CONFLICT_IGNORE leaves a present row alone, so adding a blocked user keeps that user
        // blocked, while saveUser above still refreshes the profile.
        db.insertWithOnConflict("friends", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateFriend(UserInfo user, boolean blocked) {
        SQLiteDatabase db = getWritableDatabase();
        saveUser(db, user);
        ContentValues values = new ContentValues();
        values.put("blocked", blocked ? 1 : 0);
        // update touches only an existing row, so for a user with no friends row nothing changes
        // except the saved profile.
        db.update("friends", values, "user_id = ?", new String[]{String.valueOf(user.userId)});
    }

    public void removeFriend(UserInfo user) {
        // Deleting the row also drops a blocked flag, so the user is then neither a friend nor
        // blocked.
        getWritableDatabase().delete("friends", "user_id = ?", new String[]{String.valueOf(user.userId)});
    }

    public ArrayList<Integer> getFriendIds() {
        // rowid here is user_id, so the ids come back in ascending order.
        Cursor c = getReadableDatabase().rawQuery("SELECT user_id FROM friends WHERE blocked = 0 ORDER BY rowid", null);
        ArrayList<Integer> ids = new ArrayList<>();
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        return ids;
    }

    // 영상통화

    public long addVCall(UserInfo user) {
        SQLiteDatabase db = getWritableDatabase();
        // Saves the caller's profile first so the join in getRecentVCalls finds it. Each call
        // starts Unread with the current time in milliseconds.
        saveUser(db, user);
        ContentValues values = new ContentValues();
        values.put("user_id", user.userId);
        values.put("status", CALL_UNREAD);
        values.put("time", System.currentTimeMillis());
        return db.insert("vcalls", null, values);
    }

    /**
     * The last call of each caller, newest first, with that caller's unread count.
     */
    public ArrayList<RecentVCallInfo> getRecentVCalls() {
        // Uses the same MAX(id)-per-user pick as for messages. After the user columns, index 7 is
        // the status, 8 the time and 9 the caller's unread count. Blocked callers are not filtered
        // here.
        Cursor c = getReadableDatabase().rawQuery("SELECT " + USER_COLUMNS + ", v.status, v.time,"
                + " (SELECT COUNT(*) FROM vcalls WHERE user_id = v.user_id AND status = ?)"
                + " FROM vcalls v JOIN users u ON u.user_id = v.user_id"
                + " WHERE v.id IN (SELECT MAX(id) FROM vcalls GROUP BY user_id) ORDER BY v.id DESC",
                new String[]{String.valueOf(CALL_UNREAD)});
        ArrayList<RecentVCallInfo> list = new ArrayList<>();
        while (c.moveToNext()) {
            VCallInfo call = new VCallInfo();
            call.user = readUser(c, 0);
            call.status = VCallInfo.VCallStatus.values()[c.getInt(7)];
            call.time = c.getLong(8);
            RecentVCallInfo info = new RecentVCallInfo();
            info.callInfo = call;
            info.unreadCount = c.getInt(9);
            list.add(info);
        }
        c.close();
        return list;
    }

    public void readVCall(UserInfo user) {
        ContentValues values = new ContentValues();
        values.put("status", CALL_READ);
        // Marks every call of that user Read, whatever its current status.
        getWritableDatabase().update("vcalls", values, "user_id = ?", new String[]{String.valueOf(user.userId)});
    }

    public void readAllVCalls() {
        ContentValues values = new ContentValues();
        values.put("status", CALL_READ);
        getWritableDatabase().update("vcalls", values, null, null);
    }

    public void deleteAllVCalls() {
        getWritableDatabase().delete("vcalls", null, null);
    }

    public int getUnreadVideoNotifyCount() {
        // Counts the unread rows of all callers. COUNT(*) always returns one row, so moveToFirst
        // does not fail.
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM vcalls WHERE status = ?",
                new String[]{String.valueOf(CALL_UNREAD)});
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        return count;
    }
}
