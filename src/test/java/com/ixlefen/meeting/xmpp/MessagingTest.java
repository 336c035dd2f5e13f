/*
 * Runs end-to-end messaging checks against a local prosody server. Before each test a second
 * account logs in on its own Smack TCP connection and records every chat message that reaches it;
 * after each test that connection is closed. Messages from that account go to the app user's JID
 * as chat stanzas carrying nickname and gender properties, so they pass through the server to the
 * app started by launch(). Each test then drives the app's screens through Robolectric and checks
 * the unread badge, the message list, the chat screen's menu and the message dialog against the
 * app's database and the other account's inbox.
 */
package com.ixlefen.meeting.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlefen.meeting.AppTestBase;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.fragment.MessageListFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Messaging with prosody up: a second user (2, on its own Smack connection) and the
 * app's user (1) exchange messages.
 */
public class MessagingTest extends AppTestBase {
    /**
     * Serves both as the StubServer user index for the login and as the userId that the app's
     * stored messages and started intents must carry for the sender.
     */
    private static final int OTHER = 2;
    private XMPPTCPConnection other;
    /**
     * Smack's listener thread fills this list while waitFor polls it on the test thread, so it
     * must be a concurrent list; it holds every chat message reaching user 2 during one test.
     */
    private final List<Message> otherReceived = new CopyOnWriteArrayList<>();

    /**
     * Runs before every test; waitFor() on the script process means the server command has
     * finished before the login is tried, and a failed connect or login throws here, so the test
     * fails before it starts.
     */
    @Before
    public void connectOtherUser() throws Exception {
        // already up under .ci/run; started here when the test runs alone
        new ProcessBuilder("bash", "stubs/xmpp/prosody.sh", "start").inheritIO().start().waitFor();
        StubServer.User u = StubServer.user(OTHER);
        other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(String.valueOf(u.userId), u.password)
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        // The listener is registered before connect().login(), so a message delivered right after
        // login is still recorded.
        ChatManager.getInstanceFor(other).addIncomingListener(new IncomingChatMessageListener() {
            @Override
            public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                otherReceived.add(message);
            }
        });
        other.connect().login();
    }

    @After
    public void disconnect() {
        // other is still null when setup threw before the connection was built, for example when
        // the script or StubServer.user failed.
        if (other != null) other.disconnect();
    }

    /** User 2's app sends text to user 1 with its profile, as XmppManager.sendMessage does. */
    private void otherSends(String text) throws Exception {
        // The properties are added to the builder before build(), so they travel inside the one
        // stanza sent below.
        MessageBuilder builder = StanzaBuilder.buildMessage().ofType(Message.Type.chat).setBody(text);
        JivePropertiesManager.addProperty(builder, "nickname", StubServer.user(OTHER).nickname);
        JivePropertiesManager.addProperty(builder, "gender", "1");
        ChatManager.getInstanceFor(other).chatWith(JidCreate.entityBareFrom(ME + "@localhost")).send(builder.build());
    }

    /**
     * Carries only userId and nickname; the tests use it as the sender both for database rows and
     * for the fragment callbacks.
     */
    private UserInfo otherUser() {
        UserInfo user = new UserInfo();
        user.userId = OTHER;
        user.nickname = StubServer.user(OTHER).nickname;
        return user;
    }

    private TextView badge() {
        return (TextView) activity.findViewById(R.id.tvUnreadCount);
    }

    /**
     * Clicks the yes button of the most recently shown dialog, then idles so the confirmed action
     * runs before the next assertion.
     */
    private void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btYes).performClick();
        idle(50);
    }

    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // ButterKnife's click debouncing re-enables clicks on the next loop.
        idle(50);
    }

    @Test
    public void arrivingMessageReachesDbBadgeAndListAndOpensTheChat() throws Exception {
        launch();
        assertTrue(waitFor(() -> app.xmpp.isConnected()));
        assertEquals(View.INVISIBLE, badge().getVisibility());

        otherSends("안녕하세요");
        // The message arrives asynchronously over the server, so the count is polled rather than
        // read at once.
        assertTrue(waitFor(() -> app.messageCounter.getUnreadCount() == 1));
        assertEquals(View.VISIBLE, badge().getVisibility());
        assertEquals("1", badge().getText().toString());

        click(activity, R.id.navigation_message);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("지민", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("안녕하세요", ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvUnread)).getText().toString());

        // a second message while the list is open: the list follows the chat event
        otherSends("잘 지내요?");
        // The second message from the same sender updates the existing first row to 2 unread
        // instead of needing a reopen of the list.
        assertTrue(waitFor(() -> "2".equals(((TextView) list.getChildAt(0).findViewById(R.id.tvUnread)).getText().toString())));
        assertEquals("2", badge().getText().toString());

        list.getChildAt(0).performClick();
        // This is checked right after the click with no idle, so the click itself must have marked
        // the messages read.
        assertEquals(0, app.messageCounter.getUnreadCount());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(OTHER, ((UserInfo) started.getSerializableExtra("user_info")).userId);
    }

    @Test
    public void badgeFollowsTheBroadcast() {
        launch();
        for (int i = 0; i < 100; i++) {
            app.db.addMessage(otherUser(), "메시지 " + i, false, MessageInfo.MessageStatus.MessageStatus_Unread);
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.ixlefen.meeting.gcm.message"));
        idle(50);
        assertEquals("+99", badge().getText().toString());

        // All rows are marked read first, so after the next broadcast the count is 0.
        app.db.markAllMessagesRead();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.ixlefen.meeting.gcm.message"));
        idle(50);
        assertEquals(View.INVISIBLE, badge().getVisibility());
    }

    @Test
    public void readAllAndDeleteAll() {
        launch();
        app.db.addMessage(otherUser(), "하나", false, MessageInfo.MessageStatus.MessageStatus_Unread);
        click(activity, R.id.navigation_message);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() == 1));

        click(activity, R.id.btReadAll);
        confirmLatestDialog();
        assertEquals(0, app.messageCounter.getUnreadCount());
        // After read-all the row stays in the list but its unread label is GONE.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tvUnread).getVisibility());

        // the status answer of one reload arrives after the next reload has emptied the list
        MessageListFragment messages = (MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fm_container);
        // The read reload starts while the message still exists, and the delete reload starts
        // after the database is emptied. The 300 idle lets both finish, and the empty result of
        // the later reload must be what remains.
        messages.onMessageRead(otherUser(), null);
        app.db.deleteAllMessages();
        messages.onMessageDeleted(otherUser(), null);
        idle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        app.db.addMessage(otherUser(), "둘", false, MessageInfo.MessageStatus.MessageStatus_Unread);
        // A fresh arrival after the discarded answer must still reload and show the new row.
        messages.onMessageArrived(otherUser(), null);
        assertTrue(waitFor(() -> list.getChildCount() == 1));

        click(activity, R.id.btDeleteAll);
        confirmLatestDialog();
        assertTrue(waitFor(() -> list.getChildCount() == 0));
        // Delete-all must empty the database too, not only the adapter.
        assertTrue(app.db.getRecentMessages(false).isEmpty());
    }

    @Test
    public void chatMenu() {
        launch();
        UserInfo user = otherUser();
        app.db.addMessage(user, "하나", false, MessageInfo.MessageStatus.MessageStatus_Unread);
        Intent intent = new Intent(activity, MessageItemActivity.class).putExtra("user_info", user);
        // setup() takes the new activity through create, start and resume, so the chat screen is
        // fully shown before idle(50).
        ActivityController<MessageItemActivity> chatController = Robolectric.buildActivity(MessageItemActivity.class, intent).setup();
        MessageItemActivity chat = chatController.get();
        idle(50);
        // While the chat screen is in front, the app's xmpp object reports user 2 as its current
        // user; the pause at the end must clear this.
        assertEquals(OTHER, app.xmpp.getCurrentUser().userId);
        assertEquals(1, ((ListView) chat.findViewById(R.id.lvMessages)).getCount());

        click(chat, R.id.btMenu);
        assertEquals("친구 추가", ((TextView) chat.findViewById(R.id.tvAddFriend)).getText().toString());
        click(chat, R.id.btAddFriend);
        assertTrue(app.db.isFriend(user));
        click(chat, R.id.btMenu);
        assertEquals("친구 해제", ((TextView) chat.findViewById(R.id.tvAddFriend)).getText().toString());
        assertEquals("차단", ((TextView) chat.findViewById(R.id.tvUserBlock)).getText().toString());
        click(chat, R.id.btUserBlock);
        assertTrue(app.db.isBlocked(user));
        click(chat, R.id.btMenu);
        assertEquals("차단 해제", ((TextView) chat.findViewById(R.id.tvUserBlock)).getText().toString());

        click(chat, R.id.btMsgDelete);
        confirmLatestDialog();
        // After the confirmed delete, the chat list holds none of the one stored message.
        assertEquals(0, ((ListView) chat.findViewById(R.id.lvMessages)).getCount());

        click(chat, R.id.btMenu);
        click(chat, R.id.btMsgSend);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog);

        click(chat, R.id.btMenu);
        click(chat, R.id.btVideoCall);
        assertEquals(VideoCallSendActiviy.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());

        click(chat, R.id.btMenu);
        click(chat, R.id.vwFragment);
        // Tapping vwFragment removes the menu's views from the screen, so the label view is no
        // longer found.
        assertNull(chat.findViewById(R.id.tvAddFriend));

        // the open menu is rebuilt with the screen, as after a rotation
        click(chat, R.id.btMenu);
        // recreate() destroys the screen and builds a new one; the reopened menu must come back
        // still showing the blocked state set earlier.
        chat = chatController.recreate().get();
        assertEquals("차단 해제", ((TextView) chat.findViewById(R.id.tvUserBlock)).getText().toString());

        chatController.pause();
        assertFalse(app.xmpp.hasCurrentUser());
    }

    @Test
    public void messageDialogSendsStoresAndTheOtherUserReceives() {
        launch();
        assertTrue(waitFor(() -> app.xmpp.isConnected()));
        UserProfileDialog.show(activity, otherUser()).findViewById(R.id.btNote).performClick();
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMessage)).setText("반가워요");
        dialog.findViewById(R.id.btSend).performClick();

        assertFalse(dialog.isShowing());
        // This is read without waiting, so the message is stored before the send returns; only the
        // network delivery below is polled.
        MessageInfo stored = app.db.getMessages(otherUser()).get(0);
        assertTrue(stored.outgoing);
        assertEquals("반가워요", stored.text);
        assertTrue(waitFor(() -> otherReceived.size() == 1));
        assertEquals("반가워요", otherReceived.get(0).getBody());
        assertEquals("하늘", JivePropertiesManager.getProperty(otherReceived.get(0), "nickname"));
    }
}
