package com.ixlefen.meeting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.blankj.utilcode.util.SPUtils;
import com.facebook.FacebookActivity;
import com.ixlefen.meeting.AppTestBase;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.MessageInfo;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.data.event.PointUpdateEvent;
import com.ixlefen.meeting.data.event.ShowChargeTabEvent;
import com.ixlefen.meeting.data.event.ShowDrawerEvent;
import com.ixlefen.meeting.dialog.CheckinDialog;
import com.ixlefen.meeting.dialog.ExitDialog;
import com.ixlefen.meeting.dialog.NoticeDialog;
import com.ixlefen.meeting.dialog.PhotoSelectDialog;
import com.ixlefen.meeting.dialog.ProfileEventDialog;
import com.ixlefen.meeting.fragment.*;
import com.ixlefen.meeting.gcm.RegistrationIntentService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MainActivityTest extends AppTestBase {
    static final int[] TABS = {R.id.navigation_liveclub, R.id.navigation_ixlefen, R.id.navigation_moment,
            R.id.navigation_message, R.id.navigation_charge};

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(50);
    }

    static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    View nav() {
        return activity.findViewById(R.id.nav_view);
    }

    View bar() {
        return activity.getSupportActionBar().getCustomView();
    }

    Object tab() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fm_container);
    }

    DrawerLayout drawer() {
        return (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawer's slide, which Robolectric never draws. */
    void settle() {
        for (int i = 0; i < 40; i++) {
            later(16);
            drawer().computeScroll();
        }
    }

    void openDrawer() {
        bar().findViewById(R.id.btMore).performClick();
        settle();
    }

    void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(50);
    }

    int dot() {
        return nav().findViewById(R.id.ivCheckinPossibleDot).getVisibility();
    }

    int image() {
        return shadowOf(((ImageView) nav().findViewById(R.id.iv_profile_image)).getDrawable()).getCreatedFromResId();
    }

    @Before
    public void noCheckin() {
        SPUtils.getInstance("LastCheckin").clear();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    boolean shown(Class<?> c) {
        return c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing();
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void job1_startsOnLiveTabAndTypeOneOpensMessages() {
        launch();
        assertTrue(tab() instanceof LiveUserFragment);
        assertEquals("라이브", text(bar(), R.id.tvTitle));
        controller.newIntent(new Intent().putExtra("type", 1));
        idle(100);
        assertTrue(tab() instanceof MessageListFragment);
        assertTrue(((CompoundButton) activity.findViewById(R.id.navigation_message)).isChecked());
    }

    @Test
    public void job2_tabsBackAndExit() {
        launch();
        Class<?>[] kinds = {LiveUserFragment.class, IxleFenFragment.class, MomentFragment.class,
                MessageListFragment.class, ChargeFragment.class};
        String[] titles = {"라이브", "토크", "모먼트", "메시지", "충전"};
        for (int i = 0; i < 5; i++) {
            click(TABS[i]);
            assertTrue(kinds[i].isInstance(tab()));
            assertEquals(titles[i], text(bar(), R.id.tvTitle));
        }
        activity.onBackPressed();
        idle(100);
        assertTrue(tab() instanceof LiveUserFragment);
        assertTrue(((CompoundButton) activity.findViewById(TABS[0])).isChecked());
        activity.onBackPressed();
        assertTrue(shown(ExitDialog.class));
        dialogClick(R.id.btConfirm);
        assertTrue(waitFor(() -> StubServer.records.size() == 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job3_drawerHeader() {
        launch();
        openDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        assertEquals("하늘(대한민국)", text(nav(), R.id.tvNickName));
        assertEquals("P : 1,200", text(nav(), R.id.tvPoint));
        assertEquals("C : 2,000,000", text(nav(), R.id.tvCash));
        assertEquals(R.drawable.user_male, image());
        assertEquals(View.VISIBLE, dot());
        assertEquals("페이스북 공유 (0회)", text(nav(), R.id.tvFacebookShare));
        drawer().closeDrawer(GravityCompat.START, false);
        later(100);
        EventBus.getDefault().post(new ShowDrawerEvent());
        settle();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void job4_checkinOncePerDay() {
        launch();
        openDrawer();
        click(R.id.nav_chulcheck);
        assertTrue(waitFor(() -> shown(CheckinDialog.class)));
        settle();
        assertEquals(1300, StubServer.user(ME).point);
        assertEquals("P : 1,300", text(nav(), R.id.tvPoint));
        openDrawer();
        assertEquals(View.INVISIBLE, dot());
        click(R.id.nav_chulcheck);
        assertTrue(waitFor(() -> "오늘은 이미 출석체크를 하셨습니다.".equals(toast())));
    }

    @Test
    public void job6_drawerLinks() {
        launch();
        int[] ids = {R.id.btEditProfile, R.id.nav_history, R.id.nav_gift, R.id.nav_help, R.id.nav_qna, R.id.nav_terms};
        Class<?>[] screens = {ProfileActivity.class, HistoryListActivity.class, RefundActivity.class,
                TutorialActivity.class, SupportActivity.class, TermsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        click(R.id.nav_about);
        assertEquals("익스레펜 1.0 ", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogTitle));
        dialogClick(R.id.btYes);
        assertEquals(StubServer.url(), started().getDataString());
    }

    @Test
    public void job7_sharing() {
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
        launch();
        click(R.id.nav_share);
        assertTrue(toast().startsWith("카카오톡 공유에 실패하였습니다."));
        click(R.id.nav_facebook);
        assertTrue(waitFor(() -> app.myInfo.point == 1250));
        assertEquals(FacebookActivity.class.getName(), started().getComponent().getClassName());
        click(R.id.nav_facebook);
        assertTrue(waitFor(() -> "공유 포인트는 하루에 한 번만 받을 수 있습니다.".equals(toast())));
        assertNull(started());
    }

    @Test
    public void job9_locationGoesToProfileAndServer() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(37.5f);
        loc.setLongitude(127.0f);
        loc.setTime(1);
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(loc);
        launch();
        assertEquals(37.5f, app.myInfo.latitude, 0);
        assertTrue(waitFor(() -> StubServer.user(ME).longitude == 127.0f));
        assertEquals(37.5f, StubServer.user(ME).latitude, 0);
    }

    @Test
    public void job10_pushRegistrationStoresTokenAndVersion() {
        launch();
        Intent service = registration();
        Robolectric.buildIntentService(RegistrationIntentService.class, service).handleIntent();
        assertFalse(app.getSharedPreferences("GCM", 0).getString("gcm_token", "").isEmpty());
        assertEquals(1, app.getSharedPreferences("GCM", 0).getInt("version_code", 0));
        launch();
        assertNull(registration());
    }

    Intent registration() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) return i;
        }
        return null;
    }

    @Test
    public void job11_noticesShowAtStart() {
        launch();
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NoticeDialog)));
        assertEquals(2, app.getSharedPreferences("notice", 0).getInt("last_id", 0));
    }

    @Test
    public void job12_tutorialAndProfileEvent() {
        app.getSharedPreferences("tutorial", 0).edit().clear().commit();
        launch();
        assertEquals(TutorialActivity.class.getName(), started().getComponent().getClassName());
        later(600);
        assertTrue(shown(ProfileEventDialog.class));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(View.VISIBLE, bar().findViewById(R.id.flEvent).getVisibility());
        bar().findViewById(R.id.flEvent).performClick();
        assertTrue(shown(ProfileEventDialog.class));
    }

    TransactionDetails purchase(String orderId) throws Exception {
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"" + orderId + "\",\"productId\":\"point_02\",\"purchaseToken\":\"t\",\"purchaseTime\":0,\"purchaseState\":0}", "sig"));
    }

    @Test
    public void job13_purchase() throws Exception {
        launch();
        click(R.id.navigation_charge);
        click(R.id.llItem2);
        assertEquals("이 기기에서는 인앱 결제를 사용할 수 없습니다.", toast());
        StubServer.registerPaidReceipt("GPA.1");
        activity.onProductPurchased("point_02", purchase("GPA.1"));
        assertTrue(waitFor(() -> "3,000 포인트가 충전되었습니다.".equals(toast())));
        assertEquals(4200, app.myInfo.point);
        assertEquals("4,200", text(activity.getWindow().getDecorView(), R.id.tvMyPoint));
    }

    @Test
    public void job14_pointAndChargeTabEvents() {
        launch();
        EventBus.getDefault().post(new ShowChargeTabEvent());
        later(600);
        assertTrue(tab() instanceof ChargeFragment);
        idle(300);
        app.myInfo.point = 7777;
        EventBus.getDefault().post(new PointUpdateEvent(7777));
        assertEquals("P : 7,777", text(nav(), R.id.tvPoint));
        assertEquals("P : 7,777", text(bar(), R.id.tvPoint));
        assertEquals("7,777", text(activity.getWindow().getDecorView(), R.id.tvMyPoint));
    }

    @Test
    public void job15_scrollHidesAndShowsBottomMenu() {
        launch();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        assertTrue(waitFor(() -> list.getChildCount() > 0));
        list.scrollBy(0, 50);
        later(1000);
        assertEquals(View.GONE, activity.findViewById(R.id.flBottomMenu).getVisibility());
        list.scrollBy(0, -50);
        later(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flBottomMenu).getVisibility());
    }

    void cropFromGallery() throws Exception {
        click(R.id.btEditProfileImage);
        dialogClick(R.id.btGallery);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File f = new File(app.getCacheDir(), "p.png");
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        later(200);
        idle(300);
    }

    @Test
    public void job5_profileImage() throws Exception {
        launch();
        click(R.id.btEditProfileImage);
        assertTrue(shown(PhotoSelectDialog.class));
        dialogClick(R.id.btCamera);
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        cropFromGallery();
        dialogClick(R.id.btNo);
        assertEquals(R.drawable.user_male, image());
        cropFromGallery();
        dialogClick(R.id.btYes);
        assertTrue(waitFor(() -> !app.myInfo.profileImageUrl.isEmpty()));
        assertEquals(StubServer.url() + "images/up1.jpg", app.myInfo.profileImageUrl);
        assertEquals(app.myInfo.profileImageUrl, StubServer.user(ME).image);
        assertEquals(View.INVISIBLE, bar().findViewById(R.id.flEvent).getVisibility());
    }

    @Test
    public void unreadBadge99AndOver() {
        launch();
        UserInfo u = new UserInfo();
        u.userId = 2;
        for (int i = 0; i < 99; i++) app.db.addMessage(u, "m", false, MessageInfo.MessageStatus.MessageStatus_Unread);
        activity.onChatReceived(u, "m");
        idle(50);
        TextView badge = (TextView) activity.findViewById(R.id.tvUnreadCount);
        assertEquals("99", badge.getText().toString());
        app.db.addMessage(u, "m", false, MessageInfo.MessageStatus.MessageStatus_Unread);
        activity.onChatReceived(u, "m");
        idle(50);
        assertEquals("+99", badge.getText().toString());
        app.db.markAllMessagesRead();
        app.xmpp.setCurrentUser(u);
        activity.onMessageReceived(u, "m");
        idle(50);
        assertEquals("+99", badge.getText().toString());
    }

    @Test
    public void noticeShowsWhenCountOrFirstIdChangedOrADayPassed() {
        long tomorrow = System.currentTimeMillis() + 86400000L;
        long[][] cases = {{2, 2, tomorrow, 0}, {2, 1, tomorrow, 1}, {3, 2, tomorrow, 1}, {2, 2, 0, 1}};
        for (long[] c : cases) {
            app.getSharedPreferences("notice", 0).edit().putInt("count", (int) c[0]).putInt("last_id", (int) c[1]).putLong("day_after", c[2]).commit();
            ShadowDialog.reset();
            launch();
            idle(300);
            assertEquals(c[3] == 1, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NoticeDialog));
        }
    }

    @Test
    public void checkinDotFollowsLastCheckin() {
        SPUtils.getInstance("LastCheckin").put("CheckinTime", System.currentTimeMillis() - 86400000L);
        StubServer.user(ME).lastCheckin = java.time.LocalDate.now().toString();
        launch();
        openDrawer();
        assertEquals(View.VISIBLE, dot());
        click(R.id.nav_chulcheck);
        assertTrue(waitFor(() -> "오늘은 이미 출석체크를 하셨습니다.".equals(toast())));
        assertFalse(shown(CheckinDialog.class));
        settle();
        openDrawer();
        assertEquals(View.INVISIBLE, dot());
    }

    @Test
    public void tabFromIntentType() {
        launch(new Intent().putExtra("type", 1));
        assertTrue(tab() instanceof MessageListFragment);
        controller.newIntent(new Intent().putExtra("type", 0));
        idle(50);
        assertTrue(tab() instanceof MessageListFragment);
    }

    @Test
    public void backOrderAndExitSavesChangedSettings() {
        launch();
        openDrawer();
        activity.onBackPressed();
        settle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        View menu = activity.findViewById(R.id.flBottomMenu);
        activity.hideBottomMenu();
        later(1000);
        activity.onBackPressed();
        later(1000);
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.replaceFragment(new Fragment());
        idle(50);
        activity.onBackPressed();
        idle(50);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        dialogClick(R.id.cbPush);
        dialogClick(R.id.btConfirm);
        assertFalse(app.getSharedPreferences("my_info", 0).getBoolean("pushEnabled", true));
        assertTrue(waitFor(() -> StubServer.records.size() == 1));
        assertFalse(StubServer.records.get(0).get("pushEnabled").getAsBoolean());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseRefusedAndBillingErrors() throws Exception {
        launch();
        activity.onProductPurchased("point_02", purchase("GPA.2"));
        assertTrue(waitFor(() -> "결제 정보를 확인할 수 없습니다.".equals(toast())));
        assertEquals(1200, StubServer.user(ME).point);
        ShadowToast.reset();
        activity.onBillingError(1, null);
        assertNull(toast());
        activity.onBillingError(3, null);
        assertEquals("구매에 실패하였습니다.", toast());
    }
}
