/*
 * Covers the talk, moment and charge tabs of the main screen against the stub server. Each test
 * launches the app, switches tabs with the bottom navigation and waits for the list to load before
 * reading its rows, then follows clicks into dialogs or started activities. talkPage finds the
 * page the user actually sees by looking among the tab's child fragments for the one attached to
 * the pager and marked visible, since a ViewPager keeps neighbouring pages alive too.
 */
package com.ixlefen.meeting.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.AppTestBase;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.CreateMomentActivity;
import com.ixlefen.meeting.activity.CreateTalkActivity;
import com.ixlefen.meeting.activity.ImageViewActivity;
import com.ixlefen.meeting.activity.MomentViewActivity;
import com.ixlefen.meeting.data.MomentInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.dialog.FbLikeDialog;
import com.ixlefen.meeting.dialog.MessageDialog;
import com.ixlefen.meeting.dialog.UserProfileDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class TalkMomentChargeTest extends AppTestBase {

    static void click(View v) {
        v.performClick();
        idle(50);
    }

    static Dialog dlg() {
        return ShadowDialog.getLatestDialog();
    }

    Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    View row(RecyclerView list, int i, int id) {
        return list.getChildAt(i).findViewById(id);
    }

    /**
     * Returns null until a visible page is attached, which is why callers test for null inside
     * waitFor.
     */
    IxleFenContentFragment talkPage() {
        Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.fm_container);
        ViewPager pager = activity.findViewById(R.id.container);
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                return (IxleFenContentFragment) f;
            }
        }
        return null;
    }

    @Test
    public void talkLists() {
        launch();
        click(activity.findViewById(R.id.navigation_ixlefen));
        assertTrue(waitFor(() -> talkPage() != null && talkPage().talks.size() == 8));
        IxleFenContentFragment page = talkPage();
        idle(100);
        RecyclerView list = page.recyclerView;
        // Row 1 is another user's talk, so it has no delete button. Its photo opens a message
        // dialog and its menu opens the profile dialog.
        assertEquals(View.GONE, row(list, 1, R.id.btDelete).getVisibility());
        click(row(list, 1, R.id.ivUser));
        assertTrue(dlg() instanceof MessageDialog);
        click(row(list, 1, R.id.btMenu));
        assertTrue(dlg() instanceof UserProfileDialog);
        // Deleting this user's own talk in row 0 leaves seven, with talk 7 first.
        click(row(list, 0, R.id.btDelete));
        click(dlg().findViewById(R.id.btYes));
        assertTrue(waitFor(() -> page.talks.size() == 7 && page.talks.get(0).talkId == 7));
        click(activity.findViewById(R.id.fab));
        assertEquals(CreateTalkActivity.class.getName(), next().getComponent().getClassName());

        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(2);
        assertTrue(waitFor(() -> talkPage().talks.size() == 3));
        idle(100);
        click(row(talkPage().recyclerView, 0, R.id.ivImage));
        Intent viewer = next();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("image_list").size());

        // Leaving the tab and coming back reloads seven talks, so the deletion stays in effect.
        click(activity.findViewById(R.id.navigation_moment));
        click(activity.findViewById(R.id.navigation_ixlefen));
        assertTrue(waitFor(() -> talkPage() != null && talkPage().talks.size() == 7));
    }

    @Test
    public void momentsFiltersViewEditDelete() {
        launch();
        click(activity.findViewById(R.id.navigation_moment));
        MomentFragment f = (MomentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fm_container);
        assertTrue(waitFor(() -> f.moments.size() == 7));
        idle(100);
        RecyclerView list = f.mRecyclerView;
        // Row 0 belongs to another user, so editing is hidden. Its photo, nickname and menu open
        // the image viewer, a message dialog and the profile dialog.
        assertEquals(View.GONE, row(list, 0, R.id.btEdit).getVisibility());
        click(row(list, 0, R.id.ivUser));
        assertEquals(ImageViewActivity.class.getName(), next().getComponent().getClassName());
        click(row(list, 0, R.id.tvNickname));
        assertTrue(dlg() instanceof MessageDialog);
        click(row(list, 0, R.id.btMenu));
        assertTrue(dlg() instanceof UserProfileDialog);
        // Clicking the row itself opens the moment viewer, which receives the whole moment as a
        // serializable extra.
        click(list.getChildAt(0));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent view = next();
        assertEquals(MomentViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("떡볶이", ((MomentInfo) view.getSerializableExtra("moment_info")).content);

        idle(1000);
        // Each filter change reloads the list, and the counts and first ids pin down which moments
        // match. Category 2 gives 2 with 4 first, area 0 gives 4 with 7 first, area 1 gives 3 with
        // 6 first, and friend 0 leaves only this user's own moment 2.
        f.mCategory.setSelection(2);
        assertTrue(waitFor(() -> f.moments.size() == 2 && f.moments.get(0).id == 4));
        f.mArea.setSelection(0);
        assertTrue(waitFor(() -> f.moments.size() == 4 && f.moments.get(0).id == 7));
        f.mArea.setSelection(1);
        assertTrue(waitFor(() -> f.moments.size() == 3 && f.moments.get(0).id == 6));
        f.mFriend.setSelection(0);
        assertTrue(waitFor(() -> f.moments.size() == 1 && f.moments.get(0).id == 2));
        idle(100);
        // The own moment shows edit, which passes moment 2 to the editor; deleting it empties the
        // list and toasts 삭제되었습니다.
        click(row(list, 0, R.id.btEdit));
        assertEquals(2, ((MomentInfo) next().getSerializableExtra("moment_info")).id);
        click(row(list, 0, R.id.btDelete));
        click(dlg().findViewById(R.id.btYes));
        assertTrue(waitFor(() -> f.moments.isEmpty()));
        assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
        // Once user 5 is stored as a local friend, friend filter 1 shows that friend's moment.
        UserInfo friend = new UserInfo();
        friend.userId = 5;
        app.db.addFriend(friend);
        f.mFriend.setSelection(1);
        assertTrue(waitFor(() -> f.moments.size() == 1 && f.moments.get(0).user.userId == 5));
        // Writing a new moment starts the editor without a moment extra.
        click(activity.findViewById(R.id.fab));
        assertFalse(next().hasExtra("moment_info"));
        // the moment's answer comes after the user left the tab
        list.getChildAt(0).performClick();
        activity.findViewById(R.id.navigation_charge).performClick();
        idle(300);
        // No viewer may start once the tab has been left.
        assertEquals(null, next());
    }

    @Test
    public void chargeScreen() {
        // The point value set on the stub server before launch must reach myInfo when the charge
        // tab loads.
        StubServer.user(ME).point = 4321;
        launch();
        click(activity.findViewById(R.id.navigation_charge));
        View like = activity.findViewById(R.id.llItemFbLike);
        assertTrue(waitFor(() -> app.myInfo.point == 4321 && like.isEnabled()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llItemTnk).getVisibility());
        assertEquals("500P", ((TextView) activity.findViewById(R.id.tvItemFbLike)).getText().toString());
        // The like item costs 500P, and the button in its dialog starts a view intent.
        click(like);
        assertTrue(dlg() instanceof FbLikeDialog);
        click(dlg().findViewById(R.id.btFbLike));
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        // Once the server marks the like as charged, coming back to the tab shows 지급 완료 and
        // disables the item.
        StubServer.user(ME).fbLikeCharged = true;
        click(activity.findViewById(R.id.navigation_moment));
        click(activity.findViewById(R.id.navigation_charge));
        View like2 = activity.findViewById(R.id.llItemFbLike);
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.tvItemFbLike)).getText().toString().equals("지급 완료")));
        assertFalse(like2.isEnabled());
    }
}
