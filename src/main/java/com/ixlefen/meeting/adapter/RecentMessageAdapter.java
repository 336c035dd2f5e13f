/*
 * Each row is built from one RecentMessageInfo. The user comes from its latest message and the
 * time is worded relative to now. The unread and busy marks hide when there is nothing to show.
 * Only the whole row is clickable, and a tap reports the entry to the listener.
 */
package com.ixlefen.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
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
 * Conversation rows: the user's photo, nickname and busy mark, the last message, when it came
 * and the unread count.
 */
public class RecentMessageAdapter extends RecyclerView.Adapter<RecentMessageAdapter.ViewHolder> {

    public interface RecentMessageClickListener {
        void onItemClick(RecentMessageInfo info);
    }

    /**
     * The caller's list, read directly on every bind and count.
     */
    private final ArrayList<RecentMessageInfo> items;
    private final RecentMessageClickListener listener;

    public RecentMessageAdapter(ArrayList<RecentMessageInfo> items, RecentMessageClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recent_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RecentMessageInfo info = items.get(position);
        UserInfo user = info.message.user;
        UserListAdapter.showPhoto(holder.ivPhoto, user);
        holder.tvNickname.setText(user.nickname);
        // status 0 hides the busy mark; any other value shows it.
        holder.tvBusy.setVisibility(user.status == 0 ? View.GONE : View.VISIBLE);
        holder.tvMessage.setText(info.message.text);
        // Treats time as epoch milliseconds and words it relative to now; for example, a message
        // from 120000 ms ago reads as "2 minutes ago".
        holder.tvTime.setText(DateUtils.getRelativeTimeSpanString(info.message.time));
        // Visibility is reset on every bind, so a recycled row that had a badge loses it when this
        // count is 0. The text is still written while the badge is hidden.
        holder.tvUnread.setVisibility(info.unreadCount == 0 ? View.GONE : View.VISIBLE);
        holder.tvUnread.setText(String.valueOf(info.unreadCount));
        // Reset on each bind so a recycled row reports its current entry.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the six row views once per inflation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvNickname;
        TextView tvBusy;
        TextView tvMessage;
        TextView tvTime;
        TextView tvUnread;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvBusy = (TextView) view.findViewById(R.id.tvBusy);
            tvMessage = (TextView) view.findViewById(R.id.tvMessage);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvUnread = (TextView) view.findViewById(R.id.tvUnread);
        }
    }
}
