/*
 * Shows recent-message entries from the local database in a list, read in pages of 50.
 * onCreateView gets the application object, builds the views and adapter through setupViews, and
 * then loads the first page. A downward scroll that reaches the last item loads the next page, at
 * an offset equal to the current item count. The friends list goes to FriendAdapter and every load
 * changes it in place before notifying the adapter. Message and profile taps open dialogs for the
 * entry's user.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.adapter.FriendAdapter;
import com.ixlefen.meeting.data.RecentMessageInfo;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;

import java.util.ArrayList;

public class BookmarkFriendFragment extends Fragment {
    MyApplication app;

    /**
     * Always 1 here, so setupViews picks a linear layout; a value above 1 would give a grid with
     * that many columns.
     */
    private int columnCount = 1;
    /**
     * Paging gate; it starts true so the first scroll to the end may load more, and loadFriends
     * sets it again after each page.
     */
    private boolean hasMore = true;
    ArrayList<RecentMessageInfo> friends = new ArrayList<>();
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    FriendAdapter adapter;
    private ProgressBar loadingBar;
    /**
     * Scroll metrics, written on each downward scroll and read only inside that same callback.
     */
    int firstVisible;
    int totalCount;
    int visibleCount;

    public BookmarkFriendFragment() {
    }

    public static BookmarkFriendFragment newInstance() {
        BookmarkFriendFragment fragment = new BookmarkFriendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * This is a synchronous database read. Offset 0 replaces the list; any other offset appends to
     * it. A full page keeps paging on; a shorter one ends it.
     */
    private void loadFriends(int offset, int limit) {
        if (offset == 0) friends.clear();
        friends.addAll(app.db.getRecentMessages(offset, limit));
        // Worked example: offset 50, limit 50 and 30 rows returned give a size of 80, below 100,
        // so paging stops; 50 rows give exactly 100 and paging goes on.
        hasMore = friends.size() >= offset + limit;
        adapter.notifyDataSetChanged();
    }

    private void setupViews(View rootView) {
        Context context = rootView.getContext();

        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        loadingBar.setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // GridLayoutManager extends LinearLayoutManager, so either one fits the layoutManager
        // field that the scroll listener reads.
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (positive dy) check for the end of the list.
                if (dy > 0) {
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();

                    // load the next page when the end of the list is reached
                    if (hasMore && (visibleCount + firstVisible) >= totalCount) {
                        // Cleared before loading so that further scroll events cannot request the
                        // same page again; loadFriends sets it from the page it gets.
                        hasMore = false;
                        loadFriends(totalCount, 50);
                    }
                }
            }
        });

        // The adapter gets the friends list that loadFriends changes in place, so each load only
        // needs notifyDataSetChanged to redraw.
        adapter = new FriendAdapter(friends, friendListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Row taps are ignored; message and profile taps open a dialog for info.message.user.
     */
    private FriendAdapter.FriendActionListener friendListener = new FriendAdapter.FriendActionListener() {
        @Override
        public void onItemClick(RecentMessageInfo info) {
        }

        @Override
        public void onMessageClick(RecentMessageInfo info) {
            new MessageDialog(getContext(), info.message.user).show();
        }

        @Override
        public void onProfileClick(RecentMessageInfo info) {
            UserProfileDialog.show(getContext(), info.message.user);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_friend, container, false);
        // Must be set before loadFriends runs below, because it reads app.db.
        app = (MyApplication) getActivity().getApplicationContext();

        // setupViews creates the adapter that loadFriends notifies, so it has to run first.
        setupViews(view);
        loadFriends(0, 50);
        return view;
    }
}
