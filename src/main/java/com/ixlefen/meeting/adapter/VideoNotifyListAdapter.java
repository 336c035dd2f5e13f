/*
 * Binds RecentVCallInfo items to item_video_notify rows showing the caller's photo (through
 * UserListAdapter.showPhoto), the nickname, a relative call time and a new mark. One shared click
 * listener is attached when each row is created, so it receives only the row view and must work
 * out from it which item was clicked.
 */
package com.ixlefen.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.VCallInfo;

import java.util.ArrayList;

/**
 * Recent video calls: caller's photo and nickname, when the call came, and a mark while unread.
 * The click listener goes on each row's root view.
 */
public class VideoNotifyListAdapter extends RecyclerView.Adapter<VideoNotifyListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<RecentVCallInfo> items;
    private final View.OnClickListener clickListener;

    public VideoNotifyListAdapter(Context context, ArrayList<RecentVCallInfo> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_notify, parent, false);
        // Attached at creation rather than at bind, so recycling a row never has to replace it.
        view.setOnClickListener(clickListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VCallInfo call = items.get(position).callInfo;
        UserInfo user = call.user;
        UserListAdapter.showPhoto(holder.ivPhoto, user);
        holder.tvNickname.setText(user.nickname);
        // The span is counted from the current time when the row is bound, e.g. "5 minutes ago",
        // and stays as it is until the row is bound again.
        holder.tvTime.setText(DateUtils.getRelativeTimeSpanString(call.time));
        // Only the latest call's status decides the mark, and the item's unreadCount is not used
        // here. GONE also removes the space the mark would take.
        holder.tvNew.setVisibility(call.status == VCallInfo.VCallStatus.VCallStatus_Unread ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvNickname;
        TextView tvTime;
        TextView tvNew;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvNew = (TextView) view.findViewById(R.id.tvNew);
        }
    }
}
