/*
 * Shows one conversation as plain text lines rebuilt from the database and keeps it current.
 * onResume makes this user XMPP's current user, marks their stored messages read and reloads. The
 * chat listener registered in onCreate reloads whenever a message to or from this user is sent or
 * arrives. onPause and onDestroy clear the current user. A toggled dropdown fragment sends its
 * friend, block, report, delete, send and call actions back through onMenuItemClick.
 */
package com.ixlefen.meeting.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.fragment.MessageDropdownMenuFragment;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.xmpp.ChatEventListener;

import java.util.ArrayList;

/**
 * The conversation with the user handed in "user_info", from the database. While it is shown that
 * user is XMPP's current user, so the messages arriving from them are stored as read. The menu
 * button opens MessageDropdownMenuFragment.
 */
public class MessageItemActivity extends BaseActivity implements ChatEventListener {
    private MyApplication app;
    private UserInfo user;
    /**
     * The adapter's backing list. reloadMessages clears and refills this same instance, so the
     * adapter, which holds the reference, sees the new contents.
     */
    private ArrayList<String> lines = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * Non-null exactly while the menu fragment is added; the menu button toggles on this.
     */
    private MessageDropdownMenuFragment dropdownMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_item);
        app = (MyApplication) getApplicationContext();
        // The user extra is required: the title, every database call and the id checks in the
        // listener callbacks all dereference it.
        user = (UserInfo) getIntent().getSerializableExtra("user_info");

        ((TextView) findViewById(R.id.tvTitle)).setText(user.nickname);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.lvMessages)).setAdapter(adapter);
        findViewById(R.id.btMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dropdownMenu == null) {
                    showDropdownMenu();
                } else {
                    hideDropdownMenu();
                }
            }
        });
        // Registered once here and removed only in onDestroy, so the listener stays active while
        // the screen is paused. The userId checks in the callbacks keep other chats from reloading
        // this one.
        app.xmpp.addChatListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.xmpp.setCurrentUser(user);
        // Runs on every return to the screen, so messages stored while it was paused are also
        // marked read before the list is rebuilt.
        app.db.markMessagesRead(user);
        reloadMessages();
    }

    @Override
    protected void onPause() {
        // Cleared on every pause, not only on destroy, so messages arriving while another screen
        // is on top are not stored as read.
        app.xmpp.setCurrentUser(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Repeated here so the current user is cleared however the activity ends.
        app.xmpp.setCurrentUser(null);
        app.xmpp.removeChatListener(this);
        super.onDestroy();
    }

    /**
     * Rebuilds every line from the database rather than appending, so a delete also shows. Each
     * line is formatted with message_item_line: the sender is the message_item_me string for
     * outgoing messages and the user's nickname otherwise, followed by the text.
     */
    private void reloadMessages() {
        lines.clear();
        for (MessageInfo message : app.db.getMessages(user)) {
            lines.add(getString(R.string.message_item_line,
                    message.outgoing ? getString(R.string.message_item_me) : user.nickname, message.text));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageSent(UserInfo userInfo, String message) {
        // The listener hears every conversation, so ids are compared and a message for another
        // user leaves this list untouched.
        if (userInfo.userId == user.userId) reloadMessages();
    }

    @Override
    public void onMessageArrived(UserInfo userInfo, String message) {
        if (userInfo.userId == user.userId) reloadMessages();
    }

    /**
     * Adds the menu fragment into flDropdown and keeps the reference, so hideDropdownMenu removes
     * exactly this instance.
     */
    private void showDropdownMenu() {
        dropdownMenu = MessageDropdownMenuFragment.newInstance(user);
        getSupportFragmentManager().beginTransaction().add(R.id.flDropdown, dropdownMenu).commit();
    }

    public void hideDropdownMenu() {
        // Null-safe, so calling it while the menu is already closed does nothing.
        if (dropdownMenu == null) return;
        getSupportFragmentManager().beginTransaction().remove(dropdownMenu).commit();
        dropdownMenu = null;
    }

    /**
     * The menu's entries; the menu closes after each, so it shows the new friend and block
     * state when opened again.
     */
    public void onMenuItemClick(int id) {
        hideDropdownMenu();
        switch (id) {
            case R.id.btAddFriend:
                // Toggles friendship. An existing friend row is removed. Otherwise a row is added
                // and updateFriend is called with false, the value the block branch sets to true.
                if (app.db.isFriend(user)) {
                    app.db.removeFriend(user);
                    Toast.makeText(this, R.string.dialog_profile_03, Toast.LENGTH_SHORT).show();
                } else {
                    app.db.addFriend(user);
                    app.db.updateFriend(user, false);
                    Toast.makeText(this, R.string.dialog_profile_04, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btUserBlock:
                // Unblocking also calls removeFriend, so an unblocked user is dropped from the
                // friend rows rather than restored as a friend. Blocking adds the row and flags it
                // true.
                if (app.db.isBlocked(user)) {
                    app.db.removeFriend(user);
                    Toast.makeText(this, R.string.message_item_unblocked, Toast.LENGTH_SHORT).show();
                } else {
                    app.db.addFriend(user);
                    app.db.updateFriend(user, true);
                    Toast.makeText(this, R.string.message_item_blocked, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btReport:
                ConfirmDialog.show(this, getString(R.string.user_report_title),
                        getString(R.string.user_report_msg, user.nickname),
                        getString(R.string.user_report_yes), getString(R.string.user_report_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sent only after the user confirms. The true flag, both user ids
                                // and the reason text go to reportUser. The callback toasts the
                                // server's message on error or the completion text on success.
                                app.net.reportUser(MessageItemActivity.this, true, app.myInfo.userId, user.userId, "message report", "",
                                        new Net.ApiCallback() {
                                            @Override
                                            public void onError(int code, String message) {
                                                Toast.makeText(MessageItemActivity.this, message, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onSuccess(Net.ApiResponse response) {
                                                Toast.makeText(MessageItemActivity.this, R.string.user_report_completed, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        });
                break;

            case R.id.btMsgDelete:
                ConfirmDialog.show(this, getString(R.string.message_item_delete_title),
                        getString(R.string.message_item_delete_desc, user.nickname),
                        getString(R.string.common_confirm_yes), getString(R.string.common_confirm_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Deletes the whole conversation with this user, then reloads so
                                // the list empties at once.
                                app.db.deleteMessages(user);
                                reloadMessages();
                            }
                        });
                break;

            case R.id.btMsgSend:
                // Sending goes through MessageDialog. This screen refreshes only when a listener
                // callback names this user.
                new MessageDialog(this, user).show();
                break;

            case R.id.btVideoCall:
                // The calling screen reads the same user_info extra to show the callee.
                Intent intent = new Intent(this, VideoCallSendActiviy.class);
                intent.putExtra("user_info", user);
                startActivity(intent);
                break;
        }
    }
}
