/*
 * Binds a list of UserInfo to item_user rows, each showing a photo and a nickname, and passes the
 * user of a tapped row to a UserSelectListener. showPhoto is static so that other adapters can
 * reuse the same photo-or-placeholder rule for their own rows.
 */
package com.ixlefen.meeting.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Users as photo and nickname cells. A tap on a cell hands its user to the listener.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the owner makes show only after the adapter is
     * told of them through RecyclerView's notify calls.
     */
    private final ArrayList<UserInfo> users;
    private final UserSelectListener listener;

    public UserListAdapter(ArrayList<UserInfo> users, UserSelectListener listener) {
        this.users = users;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final UserInfo user = users.get(position);
        showPhoto(holder.ivPhoto, user);
        holder.tvNickname.setText(user.nickname);
        // A new listener is set on every bind so that a recycled row reports the user it shows
        // now, not the one it was first made for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserSelected(user);
            }
        });
    }

    /**
     * Shows the user's photo, or the placeholder for the user's sex when there is none.
     */
    public static void showPhoto(ImageView view, UserInfo user) {
        if (!StringUtils.isEmpty(user.imageUrl)) {
            ImageLoader.getInstance().displayImage(user.imageUrl, view);
        } else {
            // Any gender other than 0 gets the female placeholder. Setting a resource here also
            // replaces whatever image a recycled view still held.
            view.setImageResource(user.gender == 0 ? R.drawable.user_male : R.drawable.user_female);
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;
        TextView tvNickname;

        public ViewHolder(View view) {
            super(view);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            tvNickname = (TextView) view.findViewById(R.id.tvNickname);
        }
    }
}
