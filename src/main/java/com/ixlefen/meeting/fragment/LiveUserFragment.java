/*
 * Shows a paged, filterable list of live users in a grid or a single column. It loads pages of 50
 * through app.net and either replaces or extends the shared users list that the adapter displays.
 * Filter state (sex, area, sort order) lives in fields. Each filter change, pull-to-refresh and
 * area pick reloads from offset 0, while scrolling to the end requests the next page at the
 * current item count. hasMore gates paging: it is cleared when a page request starts and set again
 * from the result size. The toolbar bell reflects the unread video-notification count and is kept
 * current through EventBus while the fragment is started.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.UserListAdapter;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.event.NotifyChangedEvent;
import com.ixlefen.meeting.listener.ScrollStateListener;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.net.Net;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveUserFragment extends Fragment {

    /**
     * Stays at 4 columns when no arguments are given; onCreate replaces it, and setupViews uses a
     * linear list for a count of 1 or less.
     */
    private int columnCount = 4;
    private ProgressBar loadingBar;
    /**
     * True while another page may exist. The scroll listener reads it and clears it before
     * requesting, so repeated scroll events send only one request; loadUsers sets it again when
     * the reply comes.
     */
    private boolean hasMore = true;
    /**
     * Backing list shared with userAdapter. loadUsers changes it in place and then notifies the
     * adapter, so the field must keep pointing at the same list.
     */
    ArrayList<UserInfo> users = new ArrayList<>();
    RecyclerView recyclerView;
    UserListAdapter userAdapter;
    Spinner sexSpinner;
    /**
     * Starts at -1 until setupViews picks a start value from the user's own sex; the spinner later
     * sets it to position - 1.
     */
    int sexFilter = -1;
    /**
     * -1 for the world view; onAreaSelected sets it to 6 for any other choice.
     */
    int areaCode = -1;
    /**
     * Tag of the selected tab, 0 or 1.
     */
    int sortType = 0;
    SwipeRefreshLayout swipeRefresh;

    int visibleItemCount; //화면안에 있는 아이템 수.

    int totalItemCount; //recyclerview의 어댑터안에 있는 아이템 갯수

    int firstVisibleItem; //화면에 보이는 첫 아이템 번호.

    /**
     * Typed as LinearLayoutManager so findFirstVisibleItemPosition works for both layouts, since
     * GridLayoutManager extends it.
     */
    LinearLayoutManager layoutManager;
    MainActivity mainActivity;
    MyApplication app;

    @BindView(R.id.btNotifications)
    ImageButton mBtNotifications;

    public LiveUserFragment() {
    }

    /**
     * The column count goes into the arguments under "column-count", the same key that
     * onCreate(Bundle) reads back.
     */
    @SuppressWarnings("unused")
    public static LiveUserFragment newInstance(int columnCount) {
        LiveUserFragment fragment = new LiveUserFragment();
        Bundle args = new Bundle();
        args.putInt("column-count", columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_live_user, container, false);
        // Binding comes first so that mBtNotifications exists before setupViews sets its icon.
        ButterKnife.bind(this, view);
        app = (MyApplication) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The action bar is set up first because setupViews reads its custom view to wire the area
        // selector.
        mainActivity.setupActionBar(toolbar, true);

        // setupViews must run before loadUsers, which uses loadingBar, swipeRefresh and
        // userAdapter created there.
        setupViews(view);
        loadUsers(0, 50);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onCreateView, so the column count is in place when setupViews
            // picks the layout manager.
            columnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * Requests limit users from offset with the current filters. Offset 0 replaces the list and
     * any other offset appends; in both cases the loading bar and the pull-to-refresh indicator
     * are hidden on reply.
     */
    private void loadUsers(final int offset, final int limit) {
        loadingBar.setVisibility(View.VISIBLE);
        app.net.getLiveUserList(getContext(), app.myInfo.userId, -1, sexFilter, areaCode, sortType, offset, limit, new Net.ApiCallback() {
            @Override
            public void onError(int error, String message) {
                // The reply can arrive after the fragment is detached; without a context nothing
                // is shown or reset.
                if (LiveUserFragment.this.getContext() != null) {
                    Toast.makeText(LiveUserFragment.this.getContext(), message, Toast.LENGTH_LONG).show();
                    swipeRefresh.setRefreshing(false);
                    loadingBar.setVisibility(View.GONE);
                    // Restores paging after a failed request, so scrolling down again retries.
                    hasMore = true;

                }
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                Net.UserListResponse result = (Net.UserListResponse) response;
                if (offset == 0) {
                    users.clear();
                    users.addAll(result.users);
                } else {
                    users.addAll(result.users);
                }
                userAdapter.notifyDataSetChanged();
                // A full page means more may follow: with limit 50, a reply of 50 users keeps
                // paging on and a reply of 37 turns it off.
                if (result.users.size() >= limit) {
                    hasMore = true;
                } else {
                    hasMore = false;
                }
                swipeRefresh.setRefreshing(false);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps the view clicked in the area picker to an area code and title, then reloads from the
     * first page.
     */
    void onAreaSelected(View v) {
        if (v.getId() == R.id.ivWorld) {
            areaCode = -1;
            mainActivity.setTitle(R.string.live_area_world);
        } else {
            areaCode = 6;
            mainActivity.setTitle(R.string.live_area_domestic);
        }
        loadUsers(0, 50);
    }

    private UserSelectListener userClickListener = new UserSelectListener() {
        @Override
        public void onUserSelected(UserInfo user) {
            mainActivity.showUserProfileDialog(user);
        }
    };

    private void setupViews(View view) {
        final Context context = view.getContext();

        {
            // The area selector sits in the action bar's custom view set by setupActionBar.
            // Tapping it opens the area picker with the current code and routes the choice to
            // onAreaSelected.
            RelativeLayout layout = (RelativeLayout) mainActivity.getSupportActionBar().getCustomView();
            final View flLiveArea = layout.findViewById(R.id.flLiveArea);
            flLiveArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainActivity.replaceFragment(LiveAreaSelectFragment.newInstance(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onAreaSelected(view);
                        }
                    }, areaCode));
                }
            });
        }

        loadingBar = (ProgressBar) view.findViewById(R.id.pbLoading);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.Green,
                R.color.Orange,
                R.color.Blue,
                R.color.Purple);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUsers(0, 50);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        if (columnCount <= 1) {
            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
        } else {
            layoutManager = new GridLayoutManager(context, columnCount);
            recyclerView.setLayoutManager(layoutManager);
        }

        // 목록 끝까지 스크롤하면 다음 페이지를 불러온다
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward movement never triggers
                // paging.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (hasMore) {
                        // The last visible row has reached the end. For 50 items with the first
                        // visible at 44 and 6 on screen, 44 + 6 >= 50, so the next page starts at
                        // offset 50.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            hasMore = false;
                            loadUsers(totalItemCount, 50);
                        }
                    }
                }
            }
        });

        // 스크롤 방향에 따라 하단 메뉴를 숨기거나 보인다
        recyclerView.addOnScrollListener(new ScrollStateListener() {
            @Override
            public void onHide() {
                mainActivity.hideBottomMenu();
            }

            @Override
            public void onShow() {
                mainActivity.showBottomMenu();
            }
        });
        userAdapter = new UserListAdapter(users, userClickListener);
        recyclerView.setAdapter(userAdapter);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainActivity.startVideoSearch(-1);
            }
        });

        sexSpinner = (Spinner) view.findViewById(R.id.sp_sex);
        ArrayAdapter<String> sexSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                R.layout.item_spinner_white_text, getResources().getStringArray(R.array.live_list_sex));
        sexSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        sexSpinner.setAdapter(sexSpinnerAdapter);
        // Starts the filter on the opposite sex. Own sex 0 selects row 2 (filter 1); otherwise row
        // 1 is selected (filter 0). Both match the position - 1 rule below, and the false argument
        // skips animation.
        if (app.myInfo.sex == 0) {
            sexSpinner.setSelection(2, false);
            sexFilter = 1;
        } else {
            sexSpinner.setSelection(1, false);
            sexFilter = 0;
        }
        // The listener is attached in a later message-queue task rather than now, after the
        // selection above has been made.
        sexSpinner.post(new Runnable() {
            @Override
            public void run() {
                sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Row 0 gives -1, row 1 gives 0 and row 2 gives 1.
                        sexFilter = position - 1;
                        loadUsers(0, 50);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The tab tag carries the sort type that onTabSelected reads back.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live_filter_by_ranking).setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.live_filter_by_latest).setTag(1));
        // The listener is added after the tabs, so the first tab being selected as it is added
        // does not trigger a reload.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                sortType = (int) tab.getTag();
                loadUsers(0, 50);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // 화상새소식
        int count = app.db.getUnreadVideoNotifyCount();
        // The bell is on only when at least one video notification is unread.
        mBtNotifications.setImageResource(
                count > 0 ? R.drawable.ic_bell_on : R.drawable.ic_bell_off
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the call in onStop(). Events reach onVideoNotificationsChanged only between
        // the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @OnClick(R.id.btBookmark)
    void onBookmark() {
        startActivity(new Intent(mainActivity, BookmarkActivity.class));
    }

    @OnClick(R.id.btNotifications)
    void onNotifications() {
        mainActivity.replaceFragment(new VideoNotifyListFragment());
    }

    @OnClick(R.id.btWaitingRoom)
    void onWaitingRoom() {
        mainActivity.replaceFragment(new WaitingFragment());
    }

    /**
     * Runs on the main thread, so the icon can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoNotificationsChanged(NotifyChangedEvent event) {
        // 화상 새소식을 모두 읽었으면 알림 아이콘을 끈다.
        if (event.read) {
            // A read event turns the bell off without querying the database.
            mBtNotifications.setImageResource(R.drawable.ic_bell_off);
        } else {
            int count = app.db.getUnreadVideoNotifyCount();
            mBtNotifications.setImageResource(
                    count > 0 ? R.drawable.ic_bell_on : R.drawable.ic_bell_off
            );
        }
    }
}
