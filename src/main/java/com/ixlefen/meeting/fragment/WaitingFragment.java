/*
 * A screen with a country spinner and tabbed NeighbourListFragment pages, one for each title in
 * the neighbour_tab array. TabPagerAdapter creates each page with its position minus one and the
 * country code selected at that moment, and records the page the pager makes primary. Choosing a
 * country or switching pages pushes selectedCountryCode to that recorded page through
 * setCountryCode, so the page on screen follows the spinner. The floating button starts a video
 * search, and the close button pops the back stack.
 */
package com.ixlefen.meeting.fragment;

import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.adapter.CountryArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class WaitingFragment extends Fragment {
    @BindView(R.id.spCountry)   Spinner mSpCountries;

    private ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    /**
     * Set by the spinner: position 0 stores "" and later positions store the matching entry of
     * country_code.
     */
    String selectedCountryCode = "";

    MyApplication app;
    MainActivity activity;

    public WaitingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_waiting, container, false);
        ButterKnife.bind(this, rootView);

        // The application object; its myInfo picks the starting tab below.
        app = (MyApplication) getContext().getApplicationContext();
        activity = (MainActivity) getActivity();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        activity.setupActionBar(toolbar, false);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager = (ViewPager) rootView.findViewById(R.id.container);
        // The adapter's getItem reads selectedCountryCode whenever the pager creates a page.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page now shown in step with the spinner after a page change.
                // getCurrentFragment returns null until setPrimaryItem(container, position, object)
                // has run.
                if (pagerAdapter.getCurrentFragment() != null) pagerAdapter.getCurrentFragment().setCountryCode(selectedCountryCode);
            }
        });

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startVideoSearch(-1);
            }
        });

        // User type 0 opens on tab 2 and any other type on tab 1; getItem turns these positions
        // into arguments 1 and 0.
        viewPager.setCurrentItem(app.myInfo.userType == 0 ? 2 : 1);

        String[] countryNames = getContext().getResources().getStringArray(R.array.country_name);
        ArrayList<String> countryNameList = new ArrayList<>(Arrays.asList(countryNames));
        // The inserted first entry shifts every country down one place, so spinner position p
        // matches country_code index p - 1.
        countryNameList.add(0, getString(R.string.world_wide));

        CountryArrayAdapter countryArrayAdapter = new CountryArrayAdapter(getContext(), R.layout.item_country_spinner_dropdown_item, countryNameList);
        mSpCountries.setAdapter(countryArrayAdapter);
        mSpCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Runs only when a row view is given, since the selected row's text color is set
                // on it.
                if (view != null) {
                    // position 0 is the "world wide" entry
                    if (position > 0) {
                        String[] countryCodes = getContext().getResources().getStringArray(R.array.country_code);
                        // Worked example: spinner position 3 reads country_code[2].
                        selectedCountryCode = countryCodes[position-1];
                    } else {
                        selectedCountryCode = "";
                    }

                    // Updates only the recorded current page, and only once the pager has reported
                    // one.
                    if (pagerAdapter.getCurrentFragment() != null) pagerAdapter.getCurrentFragment().setCountryCode(selectedCountryCode);
                    ((TextView) view.findViewById(R.id.tvName)).setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btClose) void onClose() {
        activity.popBackStackIfNeeded();
    }

    /**
     * Builds the NeighbourListFragment pages and tracks the primary one for the outer fragment.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        String[] tabTitles;
        /**
         * Null until setPrimaryItem first runs; after that, the page most recently made primary.
         */
        NeighbourListFragment currentFragment;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            // These titles also fix the page count through getCount.
            tabTitles = activity.getResources().getStringArray(R.array.neighbour_tab);
        }

        @Override
        public Fragment getItem(int position) {
            // Worked example: tab 0 gets -1 and tab 2 gets 1. The country code is the one selected
            // when the page is created; later choices reach it only through setCountryCode.
            return NeighbourListFragment.newInstance(position - 1, selectedCountryCode);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The cast holds because getItem(position) only ever creates NeighbourListFragment
            // pages.
            currentFragment = (NeighbourListFragment) object;
            super.setPrimaryItem(container, position, object);
        }

        public NeighbourListFragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions beyond tabTitles get a null title. getCount() reports the same length, so
            // pages and titles line up.
            return position < tabTitles.length ? tabTitles[position] : null;
        }
    }
}
