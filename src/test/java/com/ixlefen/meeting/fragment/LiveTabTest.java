/*
 * Exercises the live tab of the main screen against the stub server. It covers the live user list
 * with its gender, tab and area filters, paging and its recovery after errors, the video call
 * notification list and its bell, the waiting room, bookmarks, and the profile dialog opened from
 * a row. start launches the app and waits for the first seven users. The small helpers read the
 * fragment in fm_container, the latest dialog and the next started activity, and click idles after
 * each press so every assertion sees the result of the click before it. Some tests stop the stub
 * server to check the connection error toast.
 */
package com.ixlefen.meeting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixlefen.meeting.AppTestBase;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.BookmarkActivity;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.VideoCallSendActiviy;
import com.ixlefen.meeting.activity.VideoRandomSearchActivity;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.MessageDialog;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LiveTabTest extends AppTestBase {
    LiveUserFragment live;
    RecyclerView list;

    /**
     * The extra idle gives the recycler time to lay out rows, since the tests go on to read them
     * with getChildAt.
     */
    void start() {
        launch();
        live = (LiveUserFragment) top();
        list = live.recyclerView;
        assertTrue(waitFor(() -> live.users.size() == 7));
        idle(100);
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fm_container);
    }

    static void click(View v) {
        v.performClick();
        idle(50);
    }

    static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Returns the drawable resource id the image was built from, which is how the bell and filter
     * icons are told apart.
     */
    static int res(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    String next() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Builds a bare user carrying only the id and the stub server's nickname, which is all the
     * database calls here use.
     */
    static UserInfo user(int id) {
        UserInfo u = new UserInfo();
        u.userId = id;
        u.nickname = StubServer.user(id).nickname;
        return u;
    }

    @Test
    public void liveUsersFiltersAreaProfileAndSearch() {
        start();
        assertEquals("Emily", live.users.get(0).nickname);
        Spinner sex = activity.findViewById(R.id.sp_sex);
        // Selection 1 is expected to narrow the list to four users with gender 0, and selection 0
        // then brings back eleven.
        sex.setSelection(1);
        assertTrue(waitFor(() -> live.users.size() == 4 && live.users.get(0).gender == 0));
        sex.setSelection(0);
        assertTrue(waitFor(() -> live.users.size() == 11));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(waitFor(() -> live.users.get(0).userId == 12));
        View bar = activity.getSupportActionBar().getCustomView();
        // Choosing domestic in the area panel cuts the list to three and sets the bar title to 국내.
        // Reopening the panel then shows the domestic icon as selected.
        click(bar.findViewById(R.id.flLiveArea));
        click(top().getView().findViewById(R.id.btDomestic));
        assertTrue(waitFor(() -> live.users.size() == 3));
        assertEquals("국내", ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        click(bar.findViewById(R.id.flLiveArea));
        assertEquals(R.drawable.btn_filter_select, res(top().getView().findViewById(R.id.ivDomestic)));
        click(top().getView().findViewById(R.id.btWorld));
        assertTrue(waitFor(() -> live.users.size() == 11));
        idle(100);
        // The first row's profile dialog is for Lucas, and the floating button starts random video
        // search.
        click(list.getChildAt(0));
        assertEquals("Lucas", text(dlg(), R.id.txt_nickname));
        click(activity.findViewById(R.id.fab));
        assertEquals(VideoRandomSearchActivity.class.getName(), next());
    }

    @Test
    public void pagingStopsOnShortPageAndReopensAfterError() {
        start();
        View pb = activity.findViewById(R.id.pbLoading);
        // The first page held only seven users, so scrolling down starts no further load and the
        // spinner stays hidden.
        list.scrollBy(0, 500);
        assertEquals(View.GONE, pb.getVisibility());
        list.scrollBy(0, -500);
        // With the server stopped, the tab switch fails: the connection toast appears and the
        // spinner is hidden again.
        StubServer.stop();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        assertTrue(waitFor(() -> "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast())
                && pb.getVisibility() == View.GONE));
        // Once the server is back, scrolling must start a load, which shows the error did not
        // leave paging stopped.
        StubServer.start();
        list.scrollBy(0, 500);
        assertEquals(View.VISIBLE, pb.getVisibility());
        assertTrue(waitFor(() -> pb.getVisibility() == View.GONE));
    }

    @Test
    public void videoNotificationsAndTheBell() {
        // Two calls stored before launch make the bell start in its on state.
        app.db.addVCall(user(2));
        app.db.addVCall(user(3));
        start();
        View bell = activity.findViewById(R.id.btNotifications);
        assertEquals(R.drawable.ic_bell_on, res(bell));
        click(bell);
        VideoNotifyListFragment f = (VideoNotifyListFragment) top();
        assertTrue(waitFor(() -> f.notifyList.size() == 2));
        idle(100);
        // The first entry's user carries status 1, and its dialog shows the call button disabled
        // with the label 통화중.
        assertEquals(1, f.notifyList.get(0).callInfo.user.status);
        click(f.m_rvVideoNotify.getChildAt(0));
        Button call = dlg().findViewById(R.id.btn_video_call);
        assertFalse(call.isEnabled());
        assertEquals("통화중", call.getText().toString());
        dlg().dismiss();
        // Opening one entry marked it read, leaving 1 of 2 unread, so the bell stays on.
        assertEquals(1, app.db.getUnreadVideoNotifyCount());
        assertEquals(R.drawable.ic_bell_on, res(bell));
        // Read all asks for confirmation. After yes, the count is 0, the bell turns off and the
        // second row's new badge is hidden.
        click(f.getView().findViewById(R.id.btReadAll));
        click(dlg().findViewById(R.id.btYes));
        assertEquals(0, app.db.getUnreadVideoNotifyCount());
        assertEquals(R.drawable.ic_bell_off, res(bell));
        assertEquals(View.GONE, f.m_rvVideoNotify.getChildAt(1).findViewById(R.id.tvNew).getVisibility());
        // Delete all empties both the adapter and the stored calls.
        click(f.getView().findViewById(R.id.btDeleteAll));
        click(dlg().findViewById(R.id.btYes));
        assertEquals(0, f.m_rvVideoNotify.getAdapter().getItemCount());
        assertTrue(app.db.getRecentVCalls().isEmpty());
        // Closing the panel pops it off the back stack. With the server stopped, pressing the bell
        // then only produces the connection toast.
        click(f.getView().findViewById(R.id.ivClose));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        StubServer.stop();
        click(bell);
        assertTrue(waitFor(() -> "서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void waitingRoomTabsAndCountry() {
        start();
        // The waiting room is opened and closed once to check that close pops it off the back
        // stack, then opened again for the real checks.
        click(activity.findViewById(R.id.btWaitingRoom));
        click(top().getView().findViewById(R.id.btClose));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        click(activity.findViewById(R.id.btWaitingRoom));
        WaitingFragment w = (WaitingFragment) top();
        // The pager's current page must have loaded seven users and be on screen before the
        // country filter is changed.
        assertTrue(waitFor(() -> w.pagerAdapter.getCurrentFragment() != null
                && w.pagerAdapter.getCurrentFragment().users.size() == 7
                && w.pagerAdapter.getCurrentFragment().getView().isShown()));
        // Country 2 leaves one user on the current page, and moving to page 0 shows two.
        w.mSpCountries.setSelection(2);
        assertTrue(waitFor(() -> w.pagerAdapter.getCurrentFragment().users.size() == 1));
        ((ViewPager) w.getView().findViewById(R.id.container)).setCurrentItem(0, false);
        assertTrue(waitFor(() -> w.pagerAdapter.getCurrentFragment().users.size() == 2));
        click(w.getView().findViewById(R.id.fab));
        assertEquals(VideoRandomSearchActivity.class.getName(), next());
        click(w.getView().findViewById(R.id.btClose));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void bookmarksFriendsAndTheirMoments() {
        // 120 friends with ids 100 to 219 plus user 2 make 121, which is more than one page.
        for (int id = 100; id < 220; id++) {
            UserInfo u = new UserInfo();
            u.userId = id;
            app.db.addFriend(u);
        }
        app.db.addFriend(user(2));
        // the latest conversation comes first
        app.db.addMessage(user(2), "안녕", false, MessageInfo.MessageStatus.MessageStatus_Read);
        start();
        click(activity.findViewById(R.id.btBookmark));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        BookmarkActivity b = Robolectric.buildActivity(BookmarkActivity.class, intent).setup().get();
        idle(100);
        List<Fragment> pages = b.getSupportFragmentManager().getFragments();
        // Page 0 of the bookmark pager is the friend list and page 1 the friends' moments.
        BookmarkFriendFragment friends = (BookmarkFriendFragment) pages.get(0);
        View row = friends.recyclerView.getChildAt(0);
        // User 2 heads the list because only they have a conversation. Their photo opens the
        // profile dialog and the message button opens a message dialog.
        assertEquals("지민", ((TextView) row.findViewById(R.id.tvNickname)).getText().toString());
        click(row.findViewById(R.id.ivPhoto));
        assertEquals("지민", text(dlg(), R.id.txt_nickname));
        click(row.findViewById(R.id.btMessage));
        assertTrue(dlg() instanceof MessageDialog);
        MomentFriendsFragment moments = (MomentFriendsFragment) pages.get(1);
        assertTrue(waitFor(() -> moments.moments.size() == 1 && moments.moments.get(0).user.userId == 2));
        // Two long scrolls pull in the remaining pages until all 121 friends are loaded.
        for (int page = 0; page < 2; page++) {
            friends.recyclerView.scrollBy(0, 100000);
            idle(50);
        }
        assertEquals(121, friends.friends.size());
    }

    @Test
    public void profileDialog() {
        start();
        // Row 2 is user 2. The dialog is expected to show the nickname in the female color, the
        // motto and the kr flag, and clicking the flag toasts the country name.
        click(list.getChildAt(2));
        Dialog d = dlg();
        assertEquals("지민", text(d, R.id.txt_nickname));
        assertEquals(activity.getResources().getColor(R.color.female_color),
                ((TextView) d.findViewById(R.id.txt_nickname)).getCurrentTextColor());
        assertEquals("영화 좋아해요", text(d, R.id.txt_motto));
        assertEquals(R.drawable.kr, res(d.findViewById(R.id.ivFlag)));
        click(d.findViewById(R.id.ivFlag));
        assertEquals("대한민국", ShadowToast.getTextOfLatestToast());
        // The friend button toggles: the first click adds the friend and relabels the button 친구
        // 해제, the second removes them.
        click(d.findViewById(R.id.btFriend));
        assertTrue(app.db.isFriend(user(2)));
        assertEquals("친구 해제", text(d, R.id.btFriend));
        click(d.findViewById(R.id.btFriend));
        assertFalse(app.db.isFriend(user(2)));
        click(d.findViewById(R.id.iv_profile_image));
        assertEquals(ImageViewActivity.class.getName(), next());
        // A confirmed report reaches the server as its first record, aimed at user 2.
        click(d.findViewById(R.id.ivReport));
        click(dlg().findViewById(R.id.btYes));
        assertTrue(waitFor(() -> "신고가 접수되었습니다.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, StubServer.records.get(0).get("targetId").getAsInt());
        // A call 2.5 seconds after the last one is refused and the dialog stays open. At 3.5
        // seconds the dialog closes and the call screen starts, so the minimum gap lies between
        // the two.
        MyApplication.lastCallTime = System.currentTimeMillis() - 2500;
        click(d.findViewById(R.id.btn_video_call));
        assertTrue(d.isShowing());
        MyApplication.lastCallTime = System.currentTimeMillis() - 3500;
        click(d.findViewById(R.id.btn_video_call));
        assertFalse(d.isShowing());
        assertEquals(VideoCallSendActiviy.class.getName(), next());
        // The close icon dismisses the dialog, and the note button opens a message dialog.
        click(list.getChildAt(2));
        click(dlg().findViewById(R.id.ivClose));
        assertFalse(dlg().isShowing());
        click(list.getChildAt(2));
        click(dlg().findViewById(R.id.btNote));
        assertTrue(dlg() instanceof MessageDialog);
    }
}
