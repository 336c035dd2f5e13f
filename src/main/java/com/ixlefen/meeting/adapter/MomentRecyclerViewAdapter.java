/*
 * Binds MomentInfo entries to item_moment rows: author photo, nickname, text, time and first
 * attached image, plus menu, edit and delete buttons. Every tap is forwarded to the MomentListener
 * with either the moment or its author. Ownership is decided on each bind by comparing the
 * author's id with the id in the shared MyApplication profile.
 */
package com.ixlefen.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.listener.MomentListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of a moment list. Edit and delete show only on the signed-in user's own moments.
 */
public class MomentRecyclerViewAdapter extends RecyclerView.Adapter<MomentRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; the caller's list is what getItemCount and binding read.
     */
    private ArrayList<MomentInfo> moments;
    private MomentListener listener;

    public MomentRecyclerViewAdapter(ArrayList<MomentInfo> moments, MomentListener listener) {
        this.moments = moments;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MomentInfo item = moments.get(position);
        // The application is reached through the row view's context, so the adapter keeps no
        // Context of its own. myInfo is reread on each bind, so a changed signed-in id shows as
        // rows are rebound.
        MyApplication app = (MyApplication) holder.itemView.getContext().getApplicationContext();
        boolean mine = item.user.userId == app.myInfo.userId;

        ImageLoader.getInstance().displayImage(item.user.imageUrl, holder.ivUser);
        holder.tvNickname.setText(item.user.nickname);
        holder.tvContent.setText(item.content);
        holder.tvTime.setText(item.createdAt);

        // Visibility is set in both branches because rows are recycled: a row that last showed an
        // image must be hidden, and a hidden one shown again. A moment with two URLs shows only
        // imageUrls[0].
        if (item.imageUrls.length > 0) {
            holder.ivImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(item.imageUrls[0], holder.ivImage);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
        // Edit and delete follow the same ownership flag, reset on every bind for the same
        // recycling reason.
        holder.btEdit.setVisibility(mine ? View.VISIBLE : View.GONE);
        holder.btDelete.setVisibility(mine ? View.VISIBLE : View.GONE);

        // A row tap opens the moment itself. Child views with their own listeners consume their
        // taps, so those do not also reach onMomentClick.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMomentClick(item);
            }
        });
        // Photo and nickname lead to different callbacks, onUserImages and onUserInfo; both pass
        // the author, not the moment.
        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserImages(item.user);
            }
        });
        holder.tvNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserInfo(item.user);
            }
        });
        holder.btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenu(item.user);
            }
        });
        holder.btEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMomentEdit(item);
            }
        });
        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMomentDelete(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    /**
     * Caches the eight child views of item_moment once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvNickname;
        TextView tvContent;
        TextView tvTime;
        ImageView ivImage;
        View btMenu;
        View btEdit;
        View btDelete;

        ViewHolder(View view) {
            super(view);
            ivUser = (ImageView) view.findViewById(R.id.ivUser);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            btMenu = view.findViewById(R.id.btMenu);
            btEdit = view.findViewById(R.id.btEdit);
            btDelete = view.findViewById(R.id.btDelete);
        }
    }
}
