/*
 * Binds RecentMessageInfo entries, one per friend, to item_friend rows and forwards clicks to a
 * FriendActionListener. The whole row, the photo and the message button each report the same entry
 * through a different callback. The user shown is taken from the entry's message. The list is held
 * by reference, so changes appear only after the owner notifies the adapter.
 */
package com.ixlefen.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.data.UserInfo;

import java.util.ArrayList;

/**
 * Friend rows: the photo opens the profile, the message button the message dialog.
 */
public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

    public interface FriendActionListener {
        void onItemClick(RecentMessageInfo info);

        void onMessageClick(RecentMessageInfo info);

        void onProfileClick(RecentMessageInfo info);
    }

    /**
     * Not copied; getItemCount and binding read the caller's list directly.
     */
    private final ArrayList<RecentMessageInfo> friends;
    private final FriendActionListener listener;

    public FriendAdapter(ArrayList<RecentMessageInfo> friends, FriendActionListener listener) {
        this.friends = friends;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecentMessageInfo info = friends.get(position);
        UserInfo user = info.message.user;
        UserListAdapter.showPhoto(holder.ivPhoto, user);
        holder.tvNickname.setText(user.nickname);
        // Listeners are set on every bind because holders are recycled. Each closure captures this
        // position's entry, so a reused row never reports its previous friend.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(info);
            }
        });
        // The photo has its own listener, so a tap on it goes to onProfileClick and not to the
        // row's onItemClick.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onProfileClick(info);
            }
        });
        holder.btMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Looks up the three child views once per inflated row, so binding does no view lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvNickname;
        View btMessage;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            btMessage = view.findViewById(R.id.btMessage);
        }
    }
}
