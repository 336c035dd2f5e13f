/*
 * Shows a four-column grid of users loaded through Net.getNeighbourList, first page only. The tab
 * type and country code arrive in the arguments bundle, so they survive when the framework
 * recreates the fragment. setCountryCode can switch the country later and reloads only once a view
 * exists. The users list is shared with the adapter: a load replaces its contents in place and
 * then notifies the adapter. Tapping a user asks the hosting MainActivity to show that user's
 * profile dialog.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.UserListAdapter;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.listener.UserSelectListener;
import com.ixlefen.meeting.net.Net;

import java.util.ArrayList;

/**
 * One waiting-room tab: the users of its type (-1 all, 0 male, 1 female) in the selected country
 * ("" for every country), as the server lists them.
 */
public class NeighbourListFragment extends Fragment {
    MyApplication app;
    int type;
    /**
     * Overwritten from the arguments in onCreate, so a value assigned before onCreate is lost.
     */
    String countryCode = "";
    /**
     * One list instance for the fragment's whole life; the adapter holds it, so loads must change
     * its contents rather than assign a new list.
     */
    ArrayList<UserInfo> users = new ArrayList<>();
    UserListAdapter adapter;

    /**
     * The framework recreates fragments through this empty constructor and restores only the
     * arguments bundle, so all setup goes through newInstance.
     */
    public NeighbourListFragment() {
    }

    public static NeighbourListFragment newInstance(int type, String countryCode) {
        NeighbourListFragment fragment = new NeighbourListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("country_code", countryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; getArguments would be null for a fragment
        // built with the plain constructor alone.
        type = getArguments().getInt("type");
        countryCode = getArguments().getString("country_code");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neighbour_list, container, false);
        // app is first assigned here, and loadUsers uses it, so no load can run before
        // onCreateView.
        app = (MyApplication) getActivity().getApplicationContext();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // Casts the host to MainActivity, so this fragment must live in that activity.
        adapter = new UserListAdapter(users, new UserSelectListener() {
            @Override
            public void onUserSelected(UserInfo user) {
                ((MainActivity) getActivity()).showUserProfileDialog(user);
            }
        });
        recyclerView.setAdapter(adapter);

        // Each newly created view loads again, for example when the view is rebuilt after being
        // destroyed.
        loadUsers();
        return view;
    }

    /**
     * The list reloads when the code differs from the one shown.
     */
    public void setCountryCode(String countryCode) {
        // countryCode must be non-null, because equals is called on it.
        if (countryCode.equals(this.countryCode)) return;
        this.countryCode = countryCode;
        // Before onCreateView the adapter is null, so only the field changes, and the load in
        // onCreateView picks it up.
        if (adapter != null) loadUsers();
    }

    private void loadUsers() {
        // Always the first page: offset 0 and at most 50 users, requested for the id in
        // app.myInfo.
        app.net.getNeighbourList(getContext(), app.myInfo.userId, type, countryCode, 0, 50, new Net.ApiCallback() {
            @Override
            public void onError(int code, String message) {
                // The reply can arrive after the fragment is detached; getContext is then null and
                // the toast is skipped.
                if (getContext() != null) {
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                // Clearing and then adding replaces the rows in the list the adapter holds. The
                // cast holds because getNeighbourList always parses into UserListResponse.
                users.clear();
                users.addAll(((Net.UserListResponse) response).users);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
