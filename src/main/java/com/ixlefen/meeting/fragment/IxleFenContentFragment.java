/*
 * Shows talks fetched from the server in pages of 50, as a grid or a list, using the column count
 * and sort order given to newInstance. Each load shows the progress bar and calls getTalkList with
 * the user id, sort order, offset and limit. Its callback either replaces the talks list (offset
 * 0) or extends it, and then notifies TalkAdapter, which was given that list. Loads start from
 * onCreateView, from a swipe refresh, or from a downward scroll that reaches the last item, and
 * hasMore blocks repeated or pointless page requests. Scrolling also hides or shows the host
 * activity's bottom menu.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.TalkAdapter;
import com.ixlefen.meeting.listener.ScrollStateListener;
import com.ixlefen.meeting.listener.TalkItemListener;
import com.ixlefen.meeting.data.TalkInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.net.Net;

import java.util.ArrayList;
import java.util.Arrays;

public class IxleFenContentFragment extends Fragment {
    MyApplication app;

    /**
     * Default when no arguments are present; 4 gives a four-column grid, and 1 or less gives a
     * single-column list.
     */
    private int columnCount = 4;
    /**
     * Passed unchanged to getTalkList on every load.
     */
    private int sortOrder = 0;
    /**
     * Paging gate: cleared before each scroll-driven page request and set again by its response.
     */
    private boolean hasMore = true;
    ArrayList<TalkInfo> talks = new ArrayList<>();
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    TalkAdapter adapter;
    private ProgressBar loadingBar;
    int firstVisible;
    int totalCount;
    int visibleCount;

    /**
     * Set in onCreateView; the scroll and item listeners call MainActivity methods on it.
     */
    private MainActivity activity;

    public IxleFenContentFragment() {
    }

    /**
     * These keys must match the ones read back in onCreate(Bundle).
     */
    public static IxleFenContentFragment newInstance(int columnCount, int sortOrder) {
        IxleFenContentFragment fragment = new IxleFenContentFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        args.putInt("sort", sortOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment made with the bare constructor has no arguments and keeps the defaults above.
        if (getArguments() != null) {
            columnCount = getArguments().getInt("column-count");
            sortOrder = getArguments().getInt("sort");
        }
    }

    private void setupViews(View rootView) {
        Context context = rootView.getContext();

        // loadingBar
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        // refreshLayout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.Blue, R.color.Purple, R.color.Green, R.color.Orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offset 0 makes onSuccess clear the list before adding, so a refresh replaces the
                // rows instead of appending to them.
                loadTalks(0, 50);
            }
        });

        // recyclerview
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // Either manager fits the LinearLayoutManager field, because GridLayoutManager extends it.
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        adapter = new TalkAdapter(talks, itemListener);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    // Worked example: 20 children shown from position 180 with 200 items gives 20
                    // + 180 >= 200, so the next request starts at offset 200.
                    visibleCount = layoutManager.getChildCount();
                    totalCount = layoutManager.getItemCount();
                    firstVisible = layoutManager.findFirstVisibleItemPosition();

                    // load the next page when the end of the list is reached
                    if (hasMore && (visibleCount + firstVisible) >= totalCount) {
                        // Set to false before the request so repeated scroll events don't fire the
                        // same page. onError sets it back to true, so a later scroll retries.
                        hasMore = false;
                        loadTalks(totalCount, 50);
                    }
                }
            }
        });

        // A second listener on the same view; ScrollStateListener decides when onHide and onShow
        // are called.
        recyclerView.addOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                activity.hideBottomMenu();
            }

            @Override
            public void onShow() {
                activity.showBottomMenu();
            }
        });
    }

    private void loadTalks(final int offset, final int limit) {
        // The bar is hidden again in both onSuccess and onError.
        loadingBar.setVisibility(View.VISIBLE);

        app.net.getTalkList(getContext(), app.myInfo.userId, sortOrder, offset, limit, new Net.ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                if (getContext() == null) return; // fragment is detached from parent

                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                loadingBar.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                hasMore = true;
            }

            @Override
            public void onSuccess(Net.ApiResponse resp) {
                Net.TalkListResponse response = (Net.TalkListResponse) resp;

                // Offset 0 comes from the first load and from swipe refresh, and both replace the
                // rows; scroll pages append.
                if (offset == 0) talks.clear();
                talks.addAll(response.talks);
                adapter.notifyDataSetChanged();

                // With limit 50: 50 talks returned keep paging on, and 12 returned end it.
                if (response.talks.size() >= limit) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }

                loadingBar.setVisibility(View.GONE);
                // Stops the swipe spinner whatever started the load, whether refresh, scroll or
                // onCreateView.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private TalkItemListener itemListener = new TalkItemListener() {
        @Override
        public void onImageClick(TalkInfo talk) {
            // The viewer gets a new list copied from talk.imageUrls and opens at the first image.
            activity.openImageViewer(new ArrayList<String>(Arrays.asList(talk.imageUrls)), 0);
        }

        @Override
        public void onUserClick(UserInfo user) {
            activity.showUserInfoDialog(user);
        }

        @Override
        public void onDeleteClick(final TalkInfo talk) {
            // The delete request is sent only when the confirm button's listener runs.
            ConfirmDialog.show(getActivity(), R.string.talk_01, R.string.talk_02, R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    app.net.deleteTalk(getActivity(), app.myInfo.userId, talk.talkId, new Net.ApiCallback() {
                        @Override
                        public void onError(int code, String msg) {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Net.ApiResponse resp) {
                            // ArrayList.remove(Object) drops the first element equal to talk by
                            // equals, and then the grid is redrawn.
                            talks.remove(talk);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        @Override
        public void onUserMenuClick(UserInfo user) {
            activity.showUserMenuDialog(user);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_talk_content, container, false);
        // Both must be set before setupViews and loadTalks, whose listeners and request read app
        // and activity.
        app = (MyApplication) getActivity().getApplicationContext();
        activity = (MainActivity) getActivity();

        setupViews(view);
        loadTalks(0, 50);
        return view;
    }

}
