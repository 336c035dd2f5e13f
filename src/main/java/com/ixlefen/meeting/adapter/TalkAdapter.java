/*
 * Binds TalkInfo entries to item_talk rows showing the author's photo and nickname, the text, the
 * time and the first image. Taps on the photo, image, delete and menu buttons go to a
 * TalkItemListener. The row itself gets no click listener. Delete visibility is decided on each
 * bind against the signed-in id in the shared MyApplication profile.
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
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.listener.TalkItemListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Rows of a talk list. The delete button shows only on the signed-in user's own talks.
 */
public class TalkAdapter extends RecyclerView.Adapter<TalkAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount and binding read the caller's list directly.
     */
    private ArrayList<TalkInfo> talks;
    private TalkItemListener listener;

    public TalkAdapter(ArrayList<TalkInfo> talks, TalkItemListener listener) {
        this.talks = talks;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_talk, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final TalkInfo talk = talks.get(position);
        // Reached through the row view's context so the adapter keeps no Context; myInfo is reread
        // on each bind.
        MyApplication app = (MyApplication) holder.itemView.getContext().getApplicationContext();

        ImageLoader.getInstance().displayImage(talk.user.imageUrl, holder.ivUser);
        holder.tvNickname.setText(talk.user.nickname);
        holder.tvContent.setText(talk.content);
        holder.tvTime.setText(talk.createdAt);

        // Only imageUrls[0] is displayed: a talk with three images shows the first, and tapping it
        // hands the whole talk to onImageClick. Visibility is reset both ways because rows are
        // recycled.
        if (talk.imageUrls.length > 0) {
            holder.ivImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(talk.imageUrls[0], holder.ivImage);
        } else {
            holder.ivImage.setVisibility(View.GONE);
        }
        // VISIBLE for the signed-in user's own talk, GONE otherwise. It is set on every bind, so a
        // recycled row never keeps another talk's button.
        holder.btDelete.setVisibility(talk.user.userId == app.myInfo.userId ? View.VISIBLE : View.GONE);

        holder.ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(talk.user);
            }
        });
        // The listener is attached even when the image is GONE, but a GONE view receives no taps.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClick(talk);
            }
        });
        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(talk);
            }
        });
        // Both the menu and the photo pass the author, not the talk, so those callbacks act on
        // users.
        holder.btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserMenuClick(talk.user);
            }
        });
    }

    @Override
    public int getItemCount() {
        return talks.size();
    }

    /**
     * Caches the seven child views of item_talk once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivUser;
        TextView tvNickname;
        TextView tvContent;
        TextView tvTime;
        ImageView ivImage;
        View btDelete;
        View btMenu;

        ViewHolder(View view) {
            super(view);
            ivUser = (ImageView) view.findViewById(R.id.ivUser);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
            tvContent = (TextView) view.findViewById(R.id.tvContent);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            ivImage = (ImageView) view.findViewById(R.id.ivImage);
            btDelete = view.findViewById(R.id.btDelete);
            btMenu = view.findViewById(R.id.btMenu);
        }
    }
}
