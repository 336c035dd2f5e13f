/*
 * Moves chat messages between one XMPP connection, the local message store and registered
 * listeners. connect, disconnect and the network half of sendMessage run in submission order on
 * one background thread, so a disconnect queued after a connect always sees that connect finished.
 * Incoming stanzas are turned into a UserInfo on the library's thread, then stored and announced
 * on the main thread. The current user decides whether an arriving message is stored read or
 * unread.
 */
package com.ixlefen.meeting.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat connection. The account is the saved profile's user id and password. Network work runs
 * on one background thread; received messages are stored and the listeners told on the main
 * thread. A message carries the sender's profile as properties.
 */
public class XmppManager {
    private static final String TAG = "XmppManager";

    private final Context context;
    /**
     * Incoming messages are posted here, so storing them and calling listeners happens on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so queued network jobs run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Both lists are iterated over copies, so a listener may add or remove itself during a
     * callback.
     */
    private final ArrayList<ChatEventListener> chatListeners = new ArrayList<>();
    private final ArrayList<MessageEventListener> messageListeners = new ArrayList<>();
    /**
     * Volatile because the executor thread replaces it while isConnected reads it from other
     * threads; null before the first connect and after disconnect.
     */
    private volatile XMPPTCPConnection connection;
    private UserInfo currentUser;

    public XmppManager(Context context) {
        this.context = context;
    }

    private MyApplication app() {
        return (MyApplication) context.getApplicationContext();
    }

    /**
     * Connects and logs in unless already logged in. Every caller passes false and null, so
     * reconnect and listener are not used.
     */
    public void connect(boolean reconnect, ConnectionListener listener) {
        // Queued, so the call returns at once and isConnected stays false until the login has
        // finished.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // An authenticated connection is kept; an unauthenticated leftover, for example
                // after a failed login, is closed before a new one is built.
                if (connection != null) {
                    if (connection.isAuthenticated()) return;
                    connection.disconnect();
                }
                try {
                    // The saved profile is read on every connect, so a changed user id or password
                    // takes effect on the next call; the user id becomes the username as decimal
                    // text.
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setUsernameAndPassword(String.valueOf(app().myInfo.userId), app().myInfo.password)
                            .setXmppDomain(context.getString(R.string.xmpp_domain))
                            .setHost(context.getString(R.string.xmpp_host))
                            .setPort(context.getResources().getInteger(R.integer.xmpp_port))
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .build();
                    connection = new XMPPTCPConnection(config);
                    // Added before login, so messages kept while offline arrive too.
                    ChatManager.getInstanceFor(connection).addIncomingListener(incomingListener);
                    connection.connect().login();
                } catch (Exception e) {
                    // A failure is only logged; the field keeps the unauthenticated connection, so
                    // the next connect closes it and tries again.
                    Log.w(TAG, "connect failed", e);
                }
            }
        });
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Setting null afterwards makes isConnected false and lets the next connect build
                // afresh.
                if (connection != null) connection.disconnect();
                connection = null;
            }
        });
    }

    public boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    /**
     * Runs on the library's thread and copies everything it needs out of the stanza before
     * posting, so the main thread never touches the Message.
     */
    private final IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
            final UserInfo user = new UserInfo();
            // The sender's local part must be a numeric user id: 42@domain gives userId 42, and
            // Integer.parseInt throws on anything else.
            user.userId = Integer.parseInt(from.getLocalpart().toString());
            user.nickname = property(message, "nickname");
            user.imageUrl = property(message, "imageUrl");
            // Only the exact text "1" maps to 1; a missing property arrives as "" and maps to 0.
            user.gender = "1".equals(property(message, "gender")) ? 1 : 0;
            user.countryCode = property(message, "countryCode");
            user.countryName = property(message, "countryName");
            final String text = message.getBody();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onChatMessage(user, text);
                }
            });
        }
    };

    private static String property(Message message, String name) {
        Object value = JivePropertiesManager.getProperty(message, name);
        // An absent property becomes the empty string, so UserInfo fields filled through here are
        // never null.
        return value == null ? "" : value.toString();
    }

    /**
     * A message from the user whose chat is open is stored as read.
     */
    private void onChatMessage(UserInfo user, String text) {
        // Compared by user id, because the incoming UserInfo is always a new instance.
        boolean open = currentUser != null && currentUser.userId == user.userId;
        app().db.addMessage(user, text, false,
                open ? MessageInfo.MessageStatus.MessageStatus_Read : MessageInfo.MessageStatus.MessageStatus_Unread);
        for (ChatEventListener listener : new ArrayList<>(chatListeners)) {
            listener.onMessageArrived(user, text);
        }
        for (MessageEventListener listener : new ArrayList<>(messageListeners)) {
            listener.onChatReceived(user, text);
        }
    }

    /**
     * Stores the message as sent, tells the chat listeners and sends it with this user's profile.
     */
    public void sendMessage(final UserInfo user, final String text) {
        // Stored and announced on the caller's thread before any network work, so the message
        // shows in the chat even if sending fails later.
        app().db.addMessage(user, text, true, MessageInfo.MessageStatus.MessageStatus_Sent);
        for (ChatEventListener listener : new ArrayList<>(chatListeners)) {
            listener.onMessageSent(user, text);
        }
        // Body and profile properties are read now, so a profile edited after this call does not
        // change the queued message.
        MessageBuilder builder = StanzaBuilder.buildMessage().ofType(Message.Type.chat).setBody(text);
        JivePropertiesManager.addProperty(builder, "nickname", app().myInfo.nickname);
        JivePropertiesManager.addProperty(builder, "imageUrl", app().myInfo.profileImageUrl);
        JivePropertiesManager.addProperty(builder, "gender", String.valueOf(app().myInfo.sex));
        JivePropertiesManager.addProperty(builder, "countryCode", app().myInfo.countryCode);
        JivePropertiesManager.addProperty(builder, "countryName", app().myInfo.getRegionName(context));
        final Message message = builder.build();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The address is userId@domain, the same form the incoming listener parses
                    // back into a user id.
                    EntityBareJid jid = JidCreate.entityBareFrom(user.userId + "@" + context.getString(R.string.xmpp_domain));
                    // Uses whatever connection the field holds when the job runs; a failure is
                    // only logged and the stored Sent status stays.
                    ChatManager.getInstanceFor(connection).chatWith(jid).send(message);
                } catch (Exception e) {
                    Log.w(TAG, "send failed", e);
                }
            }
        });
    }

    public void addChatListener(ChatEventListener listener) {
        chatListeners.add(listener);
    }

    public void removeChatListener(ChatEventListener listener) {
        chatListeners.remove(listener);
    }

    public void addMessageListener(MessageEventListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(MessageEventListener listener) {
        messageListeners.remove(listener);
    }

    public boolean hasCurrentUser() {
        return currentUser != null;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * The user whose chat screen is open, or null.
     */
    public void setCurrentUser(UserInfo user) {
        currentUser = user;
    }
}
