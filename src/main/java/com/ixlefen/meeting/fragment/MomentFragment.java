/*
 * Shows a paged, pull-to-refresh list of moments filtered by one of three spinners, and routes
 * taps on a moment or its author to the detail, edit, delete and user screens of the hosting
 * MainActivity. Every load goes through loadMoments, which fetches a page with the current filter
 * fields. An offset of 0 replaces the list and any other offset appends to it. View creation, the
 * refresh gesture and each spinner selection ask for offset 0, while scrolling to the bottom asks
 * for the next page. The hasMore flag lets only one scroll-triggered load run at a time, and
 * createdTime suppresses spinner callbacks that arrive just after the view is built.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.adapter.MomentRecyclerViewAdapter;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.listener.MomentListener;
import com.ixlefen.meeting.listener.ScrollStateListener;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.SelectAgainSpinner;

import java.util.ArrayList;

public class MomentFragment extends Fragment {

    MyApplication app;
    MainActivity activity;

    /**
     * Scratch values that the scroll listener fills on each downward scroll and reads only within
     * that same callback.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount;
    LinearLayoutManager layoutManager;
    MomentRecyclerViewAdapter adapter;
    @BindView(R.id.sp_category)
    SelectAgainSpinner mCategory;
    @BindView(R.id.sp_area)
    SelectAgainSpinner mArea;
    @BindView(R.id.sp_friend)
    SelectAgainSpinner mFriend;
    @BindView(R.id.pbLoading)
    ProgressBar pbLoading;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.list)
    RecyclerView mRecyclerView;

    /**
     * Gate for scroll-triggered paging. It is cleared before such a load starts, so further
     * scrolling cannot request the same page twice. On success it is set again from the page size,
     * and on error it goes back to true so the user can retry by scrolling.
     */
    private boolean hasMore = true;

    /**
     * Data handed to the adapter; loadMoments and the delete callback change it and then call
     * notifyDataSetChanged.
     */
    ArrayList<MomentInfo> moments = new ArrayList<>();

    /**
     * Filter values sent with every load; each spinner handler sets one of them and resets the
     * other two.
     */
    int categoryIndex = 0;
    int areaIndex = 0;
    int friendIndex = 0;
    /**
     * Comma-separated friend ids, rebuilt only in onFriend and kept unchanged when another spinner
     * is chosen.
     */
    String friendIds = "";
    /**
     * Time the view was created, in milliseconds; the spinner handlers compare against it to
     * ignore early selections.
     */
    long createdTime = 0;


    /**
     * offset is the number of moments already held and limit is the page size; every caller passes
     * 50.
     */
    private void loadMoments(final int offset, final int limit) {
        pbLoading.setVisibility(View.VISIBLE);
        app.net.getMoments(getContext(), app.myInfo.userId, categoryIndex, areaIndex, friendIndex, friendIds, offset, limit, new Net.ApiCallback() {
            @Override
            public void onError(int code, String message) {
                // Skips the UI work when the fragment is no longer attached, since getContext then
                // returns null.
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
                // An offset of 0 means a fresh load, so the old moments are dropped instead of
                // being appended to.
                if (offset == 0) {
                    moments.clear();
                }
                moments.addAll(res.moments);
                adapter.notifyDataSetChanged();
                // A full page means more may follow. For example, asking for 50 and getting 50
                // keeps paging on, while getting 37 stops it until the next offset-0 load.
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
            // Fetches the moment again by id and opens the viewer with the server's copy rather
            // than the list item.
            app.net.getMoment(activity, app.myInfo.userId, item.id, new Net.ApiCallback() {
                @Override
                public void onError(int code, String message) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(Net.ApiResponse response) {
                    // The user may have left the screen before the answer came.
                    if (getContext() == null) return;
                    Net.MomentResult res = (Net.MomentResult) response;
                    Intent intent = new Intent(activity, MomentViewActivity.class);
                    intent.putExtra("moment_info", res.moment);
                    MomentFragment.this.startActivity(intent);
                }
            });
        }

        @Override
        public void onUserImages(final UserInfo user) {
            activity.openUserImages(user);
        }

        @Override
        public void onMomentDelete(final MomentInfo item) {
            // The listener given here sends the delete; the list changes only after the server
            // reports success.
            ConfirmDialog.show(activity, R.string.moment_03, R.string.moment_04, R.string.moment_05, R.string.moment_06, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.net.deleteMoment(activity, app.myInfo.userId, item.id, new Net.ApiCallback() {
                        @Override
                        public void onError(int code, String message) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Net.ApiResponse response) {
                            Toast.makeText(activity, R.string.moment_07, Toast.LENGTH_SHORT).show();
                            // ArrayList.remove matches by equals, so the entry disappears from the
                            // screen without reloading the page.
                            moments.remove(item);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        }

        @Override
        public void onUserInfo(UserInfo user) {
            activity.showUserInfoDialog(user);
        }

        @Override
        public void onMomentEdit(MomentInfo item) {
            Intent intent = new Intent(activity, CreateMomentActivity.class);
            // Unlike a tap, editing hands the list's own item to the editor without fetching it
            // first.
            intent.putExtra("moment_info", item);
            MomentFragment.this.startActivity(intent);
        }

        @Override
        public void onUserMenu(UserInfo user) {
            activity.showUserMenuDialog(user);
        }

        @Override
        public void onUserAction(UserInfo user) {
            Toast.makeText(activity, R.string.common_not_implemented_yet, Toast.LENGTH_SHORT).show();
        }
    };

    private void setupViews(View layout) {

        Context context = layout.getContext();

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.Green, R.color.Orange, R.color.Blue, R.color.Purple);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMoments(0, 50);
            }
        });

        // The layout manager is kept in a field because the scroll listener queries its positions.
        mRecyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context));
        adapter = new MomentRecyclerViewAdapter(moments, momentListener);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can reach the end of the list, so upward moves skip the
                // check.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Example: 8 rows on screen starting at position 42, with 50 items held, gives
                    // 8 + 42 >= 50, so the next page is requested at offset 50.
                    if (hasMore && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        hasMore = false;
                        loadMoments(totalItemCount, 50);
                    }
                }
            }
        });
        // Hides or shows MainActivity's bottom menu whenever ScrollStateListener reports onHide or
        // onShow.
        mRecyclerView.addOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                activity.hideBottomMenu();
            }

            @Override
            public void onShow() {
                activity.showBottomMenu();
            }
        });

        // Spinner labels come from string arrays, so a spinner position is an index into its
        // array.
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_category_spinner));
        categoryAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mCategory.setAdapter(categoryAdapter);

        ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_area_spinner));
        areaAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mArea.setAdapter(areaAdapter);

        ArrayAdapter<String> friendAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner, getResources().getStringArray(R.array.moment_friend_spinner));
        friendAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        mFriend.setAdapter(friendAdapter);
    }

    // Selections within the first second after the view is created are ignored.
    @OnItemSelected(R.id.sp_category)
    void onCategory(Spinner spinner, int position) {
        // Setting a Spinner's adapter can report an initial selection; the one-second window keeps
        // those reports from starting extra loads right after creation.
        if (System.currentTimeMillis() > (createdTime + 1000)) {
            // Category keeps the 0-based position, while area and friend store position + 1, so
            // their reset value 0 never matches a real choice.
            categoryIndex = position;
            areaIndex = 0;
            friendIndex = 0;
            loadMoments(0, 50);
        }
    }

    @OnItemSelected(R.id.sp_area)
    void onArea(Spinner spinner, int position) {
        if (System.currentTimeMillis() > (createdTime + 1000)) {
            categoryIndex = -1;
            // Example: the third area (position 2) gives areaIndex 3, with categoryIndex -1 and
            // friendIndex 0.
            areaIndex = position + 1;
            friendIndex = 0;
            loadMoments(0, 50);
        }
    }

    @OnItemSelected(R.id.sp_friend)
    void onFriend(Spinner spinner, int position) {
        if (System.currentTimeMillis() > (createdTime + 1000)) {
            categoryIndex = -1;
            areaIndex = 0;
            friendIndex = position + 1;

            // Joins the ids with commas; for example, [3, 7, 9] gives "3,7,9", and an empty friend
            // list leaves the string empty.
            ArrayList<Integer> ids = app.friendList.getIds();
            friendIds = "";
            for (Integer id : ids) {
                if (friendIds.isEmpty()) {
                    friendIds += id;
                } else {
                    friendIds += "," + id;
                }
            }
            loadMoments(0, 50);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_moment, container, false);
        // Binding must come before setupViews, which uses the bound spinners, list and progress
        // bar.
        ButterKnife.bind(this, layout);

        // app and activity must be set before any load, because loadMoments and the listeners use
        // them; the cast throws if the host is not a MainActivity.
        app = (MyApplication) getContext().getApplicationContext();
        activity = (MainActivity) getActivity();

        // Set before setupViews gives the spinners their adapters, so the selection guard covers
        // those first reports.
        createdTime = System.currentTimeMillis();

        Toolbar toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        activity.setupActionBar(toolbar, false);

        setupViews(layout);

        // Initial load with the default filters, all three set to 0.
        loadMoments(0, 50);
        FloatingActionButton fab = (FloatingActionButton) layout.findViewById(R.id.fab);
        // Opens the editor with no moment extra, unlike onMomentEdit.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CreateMomentActivity.class);
                MomentFragment.this.startActivity(intent);
            }
        });
        return layout;
    }

}
