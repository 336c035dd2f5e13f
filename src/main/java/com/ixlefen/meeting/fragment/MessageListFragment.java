/*
 * Lists recent message threads from the local database and keeps them current. Chat and message
 * events from app.xmpp, a local broadcast, resuming and returning from an activity each trigger
 * reloadMessages. Every reload refills the shared list in place, then asks the server for the read
 * and status flags of the listed users and writes them onto the rows by userId. Listeners and the
 * receiver are active from onCreateView to onDestroyView. The delete-all and read-all actions
 * change the database and then send the same broadcast, so the reload goes through the receiver.
 */
package com.ixlefen.meeting.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MessageItemActivity;
import com.ixlefen.meeting.adapter.RecentMessageAdapter;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.ListDividerDecoration;
import com.ixlefen.meeting.xmpp.ChatEventListener;
import com.ixlefen.meeting.xmpp.MessageEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageListFragment extends Fragment implements MessageEventListener, ChatEventListener {
    private MainActivity mainActivity;
    private RecyclerView recyclerView;
    private RecentMessageAdapter adapter;
    private ArrayList<RecentMessageInfo> recentMessages = new ArrayList<>();
    private MyApplication app;
    /**
     * Maps userId to row position for the most recent status fetch; it is rebuilt on each fetch.
     */
    private HashMap<Integer, Integer> userIndexMap;

    public MessageListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mainActivity = (MainActivity) getActivity();
        mainActivity.setupActionBar(toolbar, false);
        app = (MyApplication) mainActivity.getApplicationContext();
        ButterKnife.bind(this, view);
        setupRecyclerView(view);
        // Registered on every view creation and removed in onDestroyView(). The two must stay
        // paired, or listeners and receivers pile up and reload several times.
        registerListeners();
        registerReceiver();
        return view;
    }

    @Override
    public void onDestroyView() {
        unregisterListeners();
        unregisterReceiver();
        super.onDestroyView();
    }

    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter = new RecentMessageAdapter(recentMessages, itemClickListener);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Clears the unread count in both the database and the row object, so the list shows the
     * thread as read without a reload. It then opens the thread with the user as the user_info
     * extra.
     */
    private RecentMessageAdapter.RecentMessageClickListener itemClickListener = new RecentMessageAdapter.RecentMessageClickListener() {
        @Override
        public void onItemClick(RecentMessageInfo info) {
            app.db.markMessagesRead(info.message.user);
            info.unreadCount = 0;
            adapter.notifyDataSetChanged();

            Intent intent = new Intent(mainActivity, MessageItemActivity.class);
            intent.putExtra("user_info", info.message.user);
            startActivity(intent);
        }
    };

    public void registerListeners() {
        app.xmpp.addChatListener(this);
        app.xmpp.addMessageListener(this);
    }

    public void unregisterListeners() {
        app.xmpp.removeChatListener(this);
        app.xmpp.removeMessageListener(this);
    }

    /**
     * Reloads each time the fragment returns to the front, picking up changes made while it was
     * away.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadMessages();
    }

    /**
     * Any result from a started activity causes a reload, whatever the codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        reloadMessages();
    }

    @Override
    public void onMessageSent(UserInfo user, String text) {
        reloadMessages();
    }

    @Override
    public void onMessageArrived(UserInfo user, String text) {
        reloadMessages();
    }

    @Override
    public void onMessageDeleted(UserInfo user, String text) {
        reloadMessages();
    }

    @Override
    public void onMessageRead(UserInfo user, String text) {
        reloadMessages();
    }

    /**
     * Order matters: the list must be refilled before fetchReadStatus, which builds its request
     * and index map from it.
     */
    private void reloadMessages() {
        recentMessages.clear();
        recentMessages.addAll(app.db.getRecentMessages(true));
        adapter.notifyDataSetChanged();
        fetchReadStatus();
    }

    private void registerReceiver() {
        // Listens for the same action that onDeleteAll and onReadAll broadcast.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver, new IntentFilter("com.ixlefen.meeting.gcm.message"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    /**
     * Every broadcast with the filter's action reloads, whatever its extras.
     */
    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadMessages();
        }
    };

    /**
     * Builds a comma-separated list starting with 0 followed by every listed userId; users 12 and
     * 34 give 0,12,34. Errors are ignored, leaving the previous flags on the rows.
     */
    private void fetchReadStatus() {
        String targetIds = "0";
        userIndexMap = new HashMap<>();
        for (int i = 0; i < recentMessages.size(); i++) {
            targetIds = targetIds + "," + recentMessages.get(i).message.user.userId;
            // A userId listed twice keeps its later position, so only that row gets the status.
            userIndexMap.put(recentMessages.get(i).message.user.userId, i);
        }
        app.net.getReadStatus(getContext(), app.myInfo.userId, targetIds, new Net.ApiCallback() {
            @Override
            public void onError(int error, String message) {
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                // Each status item is matched to a row by userId through userIndexMap, not by its
                // position in the reply.
                Net.ReadStatusResponse readStatus = (Net.ReadStatusResponse) response;
                for (int i = 0; i < readStatus.items.size(); i++) {
                    // An answer to an earlier reload may name a user the list no longer holds.
                    Integer index = userIndexMap.get(readStatus.items.get(i).userId);
                    if (index == null) continue;
                    RecentMessageInfo recentMessageInfo = recentMessages.get(index);
                    // Flags are true only for the exact string Y; any other value reads as false.
                    recentMessageInfo.message.user.statusFlag = readStatus.items.get(i).statusFlag.equals("Y");
                    recentMessageInfo.message.user.status = readStatus.items.get(i).status;
                    recentMessageInfo.message.user.subStatusFlag = readStatus.items.get(i).subStatusFlag.equals("Y");
                }
                // Skips the refresh when the fragment has left its activity by the time the reply
                // arrives.
                if (getActivity() != null)
                    adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Deletes only after confirmation. The broadcast then triggers messageReceiver's reload and
     * also reaches any other receiver of that action.
     */
    @OnClick(R.id.btDeleteAll)
    void onDeleteAll() {
        ConfirmDialog.show(getContext(), R.string.message_list_delete_all_title, R.string.message_list_delete_all_desc, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.db.deleteAllMessages();
                Intent intent = new Intent("com.ixlefen.meeting.gcm.message");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Same flow as onDeleteAll, but marks every message read instead.
     */
    @OnClick(R.id.btReadAll)
    void onReadAll() {
        ConfirmDialog.show(getContext(), R.string.message_list_read_all_title, R.string.message_list_read_all_desc, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.db.markAllMessagesRead();
                Intent intent = new Intent("com.ixlefen.meeting.gcm.message");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
    }
}
