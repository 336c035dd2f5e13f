/*
 * Checks the local database rules for messages, friends and blocking, using a fresh DBHelper for
 * each test that is closed afterwards. A user is blocked by calling updateFriend after addFriend.
 * The tests expect blocked users to drop out of recent lists, unread counts and friend ids, while
 * getRecentMessages(false) still lists them.
 */
package com.ixlefen.meeting.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The database rules that messages and video calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {
    private static final MessageInfo.MessageStatus UNREAD = MessageInfo.MessageStatus.MessageStatus_Unread;
    private DBHelper db;
    private UserInfo a, b, c;

    @Before
    public void setUp() {
        db = new DBHelper(RuntimeEnvironment.getApplication());
        a = user(2, "지민");
        b = user(3, "서연");
        c = user(4, "민준");
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static UserInfo user(int id, String nickname) {
        UserInfo user = new UserInfo();
        user.userId = id;
        user.nickname = nickname;
        return user;
    }

    @Test
    public void blockedUsersAreLeftOutOfTheListAndTheUnreadCount() {
        // Three incoming unread messages plus one sent by this side: only the incoming ones count,
        // so the total is 3.
        db.addMessage(a, "a1", false, UNREAD);
        db.addMessage(b, "b1", false, UNREAD);
        db.addMessage(a, "a2", false, UNREAD);
        db.addMessage(a, "a3", true, MessageInfo.MessageStatus.MessageStatus_Sent);
        assertEquals(3, db.getUnreadMessageCount());

        db.addFriend(b);
        db.updateFriend(b, true);
        assertTrue(db.isBlocked(b));
        assertFalse(db.isFriend(b));

        // Only user a's conversation remains, showing its latest text a3. Its unread count is 2
        // because a3 was sent by this side, and dropping b's unread message brings the total from
        // 3 to 2.
        ArrayList<RecentMessageInfo> list = db.getRecentMessages(true);
        assertEquals(1, list.size());
        assertEquals("a3", list.get(0).message.text);
        assertEquals("지민", list.get(0).message.user.nickname);
        assertEquals(2, list.get(0).unreadCount);
        assertEquals(2, db.getUnreadMessageCount());
        assertEquals(2, db.getRecentMessages(false).size());

        // Removing b's friend row also lifts the block, bringing b's conversation back into the
        // filtered list.
        db.removeFriend(b);
        assertEquals(2, db.getRecentMessages(true).size());
    }

    @Test
    public void friendsPageLeavesBlockedOutAndShowsTheLatestConversationFirst() {
        db.addFriend(a);
        db.addFriend(b);
        db.addFriend(c);
        db.updateFriend(c, true);
        db.addMessage(a, "a1", false, UNREAD);

        // The paged overload also lists friends who have no messages. User a comes first because
        // it has a conversation, b follows with empty text, and blocked c is left out. Starting at
        // offset 1 leaves one row.
        ArrayList<RecentMessageInfo> page = db.getRecentMessages(0, 50);
        assertEquals(2, page.size());
        assertEquals(2, page.get(0).message.user.userId);
        assertEquals(1, page.get(0).unreadCount);
        assertEquals("", page.get(1).message.text);
        assertEquals(1, db.getRecentMessages(1, 50).size());
        // Friend ids keep only the unblocked friends, 2 and 3, in that order.
        assertEquals("[2, 3]", db.getFriendIds().toString());
    }
}
