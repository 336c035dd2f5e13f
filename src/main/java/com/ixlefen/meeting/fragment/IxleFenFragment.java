/*
 * Shows a tabbed talk list. The toolbar is handed to the hosting MainActivity, a ViewPager is
 * filled by TalkPagerAdapter and linked to a TabLayout, and a floating button opens
 * CreateTalkActivity. Each page comes from IxleFenContentFragment.newInstance, with a talk type
 * picked from the tab position. The talk_tab string array sets both the tab count and the tab
 * labels.
 */
package com.ixlefen.meeting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.MainActivity;

public class IxleFenFragment extends Fragment {

    private ViewPager viewPager;
    MainActivity activity;
    private TalkPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_talk, container, false);

        // activity must be set before the adapter is built a few lines below, because
        // TalkPagerAdapter reads its titles through this field when it is constructed.
        this.activity = (MainActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        this.activity.setupActionBar(toolbar, false);

        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than placed directly in the activity.
        this.pagerAdapter = new TalkPagerAdapter(getChildFragmentManager());

        this.viewPager = (ViewPager) view.findViewById(R.id.container);
        this.viewPager.setAdapter(this.pagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page and labels it with getPageTitle.
        tabLayout.setupWithViewPager(this.viewPager);

        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CreateTalkActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    public class TalkPagerAdapter extends FragmentPagerAdapter {

        /**
         * Read once, when the adapter is constructed. Its length is the page count.
         */
        String titles[] = activity.getResources().getStringArray(R.array.talk_tab);

        public TalkPagerAdapter(FragmentManager fm) { super(fm); }

        @Override
        public Fragment getItem(int position) {
            // Position maps to talk type as 0→0, 1→5, 2→1, 3→2, 4→4, and any other position keeps
            // 0. For example, the third tab (position 2) shows type 1.
            int talkType = 0;
            if (position == 0) {
            }
            else if (position == 1) {
                talkType = 5;
            }
            else if (position == 2) {
                talkType = 1;
            }
            else if (position == 3) {
                talkType = 2;
            }
            else if (position == 4) {
                talkType = 4;
            }

            return IxleFenContentFragment.newInstance(1, talkType);
        }

        @Override
        public int getCount() { return this.titles.length; }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position < this.titles.length) {
                return this.titles[position];
            }
            else {
                return null;
            }
        }
    }
}
