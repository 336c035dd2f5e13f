/*
 * Shows a paged, pull-to-refresh list of moments limited to the user's friends, with tap handling
 * like the main moment list but with its own dialogs for user info and menus. loadMoments builds
 * the comma-separated friend id list from app.friendList on every call and sends fixed filter
 * values. It replaces the list on offset 0 and appends to it otherwise. The hasMore flag gates the
 * scroll listener, so only one next-page load is requested at a time.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.listener.MomentListener;
import com.ixlefen.meeting.net.Net;

import java.util.ArrayList;

public class MomentFriendsFragment extends Fragment {

    MyApplication app;

    /**
     * Written and read only inside the scroll listener.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    LinearLayoutManager layoutManager;
    MomentRecyclerViewAdapter adapter;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    /**
     * Cleared before a scroll-triggered load, recomputed from the page size on success, and set
     * back to true on error so that scrolling can retry.
     */
    private boolean hasMore = true;

    ArrayList<MomentInfo> moments = new ArrayList<>();

    private void loadMoments(final int offset, final int limit) {
        pbLoading.setVisibility(View.VISIBLE);

        // Rebuilt on each load, so changes to the friend list apply at the next request. For
        // example, [4, 11] gives "4,11", and no friends gives an empty string.
        ArrayList<Integer> ids = app.friendList.getIds();
        String friendIds = "";
        for (Integer id : ids) {
            if (friendIds.isEmpty()) {
                friendIds += id;
            } else {
                friendIds += "," + id;
            }
        }

        // The filter values are fixed here (-1, 0, 2); only the friend ids, offset and limit vary.
        app.net.getMoments(getContext(), app.myInfo.userId, -1, 0, 2, friendIds, offset, limit, new Net.ApiCallback() {
            @Override
            public void onError(int code, String message) {
                // Skipped when detached, because getContext then returns null.
                if (getContext() != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    pbLoading.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    hasMore = true;
                }
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                Net.MomentListResult res = (Net.MomentListResult) response;
                // Offset 0 comes from view creation or pull-to-refresh and replaces the list.
                if (offset == 0) {
                    moments.clear();
                }
                moments.addAll(res.moments);
                adapter.notifyDataSetChanged();
                // Example: a request for 50 that returns 50 leaves paging on, while one that
                // returns 12 turns it off.
                if (res.moments.size() >= limit) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                pbLoading.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private MomentListener momentListener = new MomentListener() {
        @Override
        public void onMomentClick(MomentInfo item) {
            // Loads the moment by id and opens the viewer with the returned copy.
            app.net.getMoment(getActivity(), app.myInfo.userId, item.id, new Net.ApiCallback() {
                @Override
                public void onError(int code, String message) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Net.ApiResponse response) {
                    Net.MomentResult res = (Net.MomentResult) response;
                    Intent intent = new Intent(getActivity(), MomentViewActivity.class);
                    intent.putExtra("moment_info", res.moment);
                    MomentFriendsFragment.this.startActivity(intent);
                }
            });
        }

        @Override
        public void onUserImages(final UserInfo user) {

        }

        @Override
        public void onMomentDelete(final MomentInfo item) {
            // The delete request runs from the confirm dialog's click listener, and the local list
            // is updated only after success.
            ConfirmDialog.show(getActivity(), R.string.moment_03, R.string.moment_04, R.string.moment_05, R.string.moment_06, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.net.deleteMoment(getActivity(), app.myInfo.userId, item.id, new Net.ApiCallback() {
                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Net.ApiResponse response) {
                            Toast.makeText(getActivity(), R.string.moment_07, Toast.LENGTH_SHORT).show();
                            moments.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }

        @Override
        public void onUserInfo(UserInfo user) {
            // User info and the user menu open dialogs directly, without casting the host
            // activity.
            new MessageDialog(getContext(), user).show();
        }

        @Override
        public void onMomentEdit(MomentInfo item) {
            Intent intent = new Intent(getActivity(), CreateMomentActivity.class);
            // Passes the list item itself to the editor, with no fetch.
            intent.putExtra("moment_info", item);
            MomentFriendsFragment.this.startActivity(intent);
        }

        @Override
        public void onUserMenu(UserInfo user) {
            UserProfileDialog.show(getContext(), user);
        }

        @Override
        public void onUserAction(UserInfo user) {

        }
    };

    private void setupViews(View layout) {

        Context context = layout.getContext();

        // The swipe layout comes from the binding, so ButterKnife.bind must already have run.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoments(0, 50);
            }
        });

        // Kept in a field for the scroll listener's position queries.
        mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        adapter = new MomentRecyclerViewAdapter(moments, momentListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Example: 10 rows visible from position 40 with 50 loaded gives 50 >= 50 and
                    // a request at offset 50. hasMore is cleared first so that later scroll events
                    // do not repeat the request.
                    if (hasMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        hasMore = false;
                        loadMoments(totalItemCount, 50);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_moment_friends, container, false);
        // Bind first, because setupViews and loadMoments use the bound views.
        ButterKnife.bind(this, layout);

        // app must be set before loadMoments, which reads app.net, app.myInfo and app.friendList.
        app = (MyApplication) getContext().getApplicationContext();

        setupViews(layout);

        loadMoments(0, 50);

        return layout;
    }
}
