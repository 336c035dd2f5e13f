/*
 * Sets up a ViewPager whose tab titles come from the bookmark_tab string array and links it to the
 * TabLayout, so tapping and swiping stay in step. The page count follows the array length, while
 * getItem decides which fragment fills each page.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.fragment.BookmarkFriendFragment;
import com.ixlefen.meeting.fragment.MomentFriendsFragment;

/**
 * Bookmarks: the friends tab and the friends' moments tab.
 */
public class BookmarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);

        final String[] titles = getResources().getStringArray(R.array.bookmark_tab);
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gets the friend bookmarks. Every other position gets a
                // MomentFriendsFragment, so a third title in bookmark_tab would add a second
                // moments page.
                return position == 0 ? BookmarkFriendFragment.newInstance() : new MomentFriendsFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
