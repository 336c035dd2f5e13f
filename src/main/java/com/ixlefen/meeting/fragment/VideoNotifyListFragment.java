/*
 * Shows the recent video-call entries stored in the local database, each with the caller's read
 * status fetched from the server. loadNotifications reads the rows, sends their user ids to
 * getReadStatus, writes the returned flags and statuses into those rows, and then swaps them into
 * notifyList, which VideoNotifyListAdapter draws. Tapping a row marks its call as read in the
 * database and on screen, and opens the user's profile. The read-all and delete-all buttons act on
 * every row after a confirm dialog. Each such change is announced with a NotifyChangedEvent on the
 * default EventBus.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.VideoNotifyListAdapter;
import com.ixlefen.meeting.data.RecentVCallInfo;
import com.ixlefen.meeting.data.VCallInfo;
import com.ixlefen.meeting.data.event.NotifyChangedEvent;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class VideoNotifyListFragment extends Fragment {
    MyApplication app;
    MainActivity activity;
    /**
     * Filled by ButterKnife.bind in onCreateView, through VideoNotifyListFragment_ViewBinding.
     */
    @BindView(R.id.swipe_refresh_layout)    SwipeRefreshLayout m_srLayout;
    @BindView(R.id.rvVideoNotify)   RecyclerView m_rvVideoNotify;
    /**
     * Created in setupState before setupList hands it to the adapter; later loads replace its
     * contents, not the list itself.
     */
    ArrayList<RecentVCallInfo> notifyList;
    VideoNotifyListAdapter adapter;

    public VideoNotifyListFragment() {
    }

    private void setupState() {
        app = (MyApplication) getActivity().getApplicationContext();
        activity = (MainActivity) getActivity();
        notifyList = new ArrayList<>();
    }

    private void loadNotifications() {
        // A new list for each load; the server callback captures it together with positionById.
        final ArrayList<RecentVCallInfo> recentList = app.db.getRecentVCalls();
        // Maps each user id to its index in recentList so server items can be matched back to
        // rows. A repeated id keeps its last index. It is this load's own, as recentList is.
        final HashMap<Integer, Integer> positionById = new HashMap<>();

        // comma separated user ids, led by a placeholder "0"
        String ids = "0";
        // Worked example: user ids 7 and 9 give "0,7,9" and map 7 to 0 and 9 to 1. With no rows
        // the request sends just "0".
        for (int i = 0; i < recentList.size(); i ++) {
            ids += "," + recentList.get(i).callInfo.user.userId;
            positionById.put(recentList.get(i).callInfo.user.userId, i);
        }

        app.net.getReadStatus(getContext(), app.myInfo.userId, ids, new Net.ApiCallback() {
            @Override
            public void onError(int code, String msg) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                    m_srLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Net.ApiResponse resp) {
                Net.ReadStatusResponse response = (Net.ReadStatusResponse) resp;
                for (int i = 0; i < response.items.size(); i++) {
                    // Each server item is matched back to its row by user id and updates that row.
                    RecentVCallInfo info = recentList.get(positionById.get(response.items.get(i).userId));
                    // statusFlag is true only for the exact string "Y".
                    info.callInfo.user.statusFlag = response.items.get(i).statusFlag.equals("Y");
                    info.callInfo.user.status = response.items.get(i).status;
                }

                // Statuses are written into recentList first. Past this check the adapter and
                // views are touched, so stop when getActivity() returns null.
                if (getActivity() == null) return;

                // Replaces the rows, so a refresh answered after an earlier load shows each entry
                // once.
                notifyList.clear();
                notifyList.addAll(recentList);
                adapter.notifyDataSetChanged();
                m_srLayout.setRefreshing(false);
            }
        });
    }

    private void setupList() {
        // The click position comes from the recycler view, so it indexes notifyList in the order
        // the adapter draws it.
        adapter = new VideoNotifyListAdapter(getActivity(), notifyList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = m_rvVideoNotify.getChildAdapterPosition(v);
                openNotification(position);
            }
        });

        m_rvVideoNotify.setAdapter(adapter);
        m_rvVideoNotify.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        m_rvVideoNotify.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        m_srLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The rows are cleared at once; the reload's answer fills them again.
                if (notifyList != null) {
                    notifyList.clear();
                    adapter.notifyDataSetChanged();
                }
                loadNotifications();
            }
        });

        // The first load starts here, after the adapter and the refresh listener are in place.
        loadNotifications();
    }

    private void openNotification(final int position) {
        // The database is updated before the in-memory row, so both agree once the list redraws.
        app.db.readVCall(notifyList.get(position).callInfo.user);
        notifyList.get(position).callInfo.status = VCallInfo.VCallStatus.VCallStatus_Read;
        adapter.notifyDataSetChanged();

        UserProfileDialog.show(getContext(), notifyList.get(position).callInfo.user);

        // Posts false here, while the read-all and delete-all actions post true.
        EventBus.getDefault().post(new NotifyChangedEvent(false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_notify_list, container, false);
        ButterKnife.bind(this, view);

        // setupState must run first, because setupList reads app and notifyList.
        setupState();
        setupList();
        return view;
    }

    @OnClick(R.id.ivClose)
    public void onClose() {
        activity.popBackStackIfNeeded();
    }

    @OnClick(R.id.btDeleteAll)
    void onDeleteAll() {
        ConfirmDialog.show(getContext(), R.string.video_notify_delete_all_title, R.string.video_notify_delete_all_desc,
                R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the stored calls and then empties the rows on screen without
                        // reloading.
                        app.db.deleteAllVCalls();
                        notifyList.clear();
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new NotifyChangedEvent(true));
                    }
                });
    }

    @OnClick(R.id.btReadAll)
    void onReadAll() {
        ConfirmDialog.show(getContext(), R.string.video_notify_read_all_title, R.string.video_notify_read_all_desc,
                R.string.common_confirm_yes, R.string.common_confirm_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each row in memory gets read status and zero unread, matching the
                        // database update without a reload.
                        app.db.readAllVCalls();
                        for (RecentVCallInfo info : notifyList) {
                            info.callInfo.status = VCallInfo.VCallStatus.VCallStatus_Read;
                            info.unreadCount = 0;
                        }
                        adapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new NotifyChangedEvent(true));
                    }
                });
    }

    @OnClick(R.id.vwFragment)
    void onViewClick() {
        // A click on the vwFragment view closes the screen the same way the close icon does.
        activity.popBackStackIfNeeded();
    }
}
