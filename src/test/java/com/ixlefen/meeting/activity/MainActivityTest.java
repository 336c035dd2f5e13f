/*
 * Robolectric tests of MainActivity against StubServer's seed data, covering tabs and back
 * handling, the drawer, check-in, profile image, sharing, location, push registration, notices,
 * purchases, EventBus events and the unread badge. Each test launches through start, which waits
 * for the launch notice dialog, and acts through helpers that idle the looper after every action.
 * Expected numbers come from the seed user's 1,200 points.
 */
package com.ixlefen.meeting.activity;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.location.*;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.anjlab.android.iab.v3.*;
import com.blankj.utilcode.util.SPUtils;
import com.facebook.FacebookActivity;
import com.ixlefen.meeting.*;
import com.ixlefen.meeting.data.*;
import com.ixlefen.meeting.data.event.*;
import com.ixlefen.meeting.dialog.*;
import com.ixlefen.meeting.fragment.*;
import com.ixlefen.meeting.gcm.RegistrationIntentService;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.*;
import java.time.*;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubserver.StubServer;

public class MainActivityTest extends AppTestBase {
    /**
     * Toast text both check-in tests expect once the day's check-in is already done.
     */
    static final String TODAY_DONE = "오늘은 이미 출석체크를 하셨습니다.";

    /**
     * Each click idles 50 ms so listeners and posted work finish before the next assertion.
     */
    void click(int id) { activity.findViewById(id).performClick(); idle(50); }
    static void dialogClick(int id) { ShadowDialog.getLatestDialog().findViewById(id).performClick(); idle(50); }
    /**
     * Advances the paused looper's clock, firing delayed posts and animations that idle alone
     * leaves pending.
     */
    static void later(int ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }
    View nav() { return activity.findViewById(R.id.nav_view); }
    View bar() { return activity.getSupportActionBar().getCustomView(); }
    View root() { return activity.getWindow().getDecorView(); }
    Object tab() { return activity.getSupportFragmentManager().findFragmentById(R.id.fm_container); }
    DrawerLayout drawer() { return (DrawerLayout) activity.findViewById(R.id.drawer_layout); }
    boolean drawerOpen() { return drawer().isDrawerOpen(nav()); }

    /** Runs the drawer's slide, which Robolectric never draws. */
    void settle() {
        // 40 steps of 16 ms move the clock about 640 ms, calling computeScroll at each step to
        // advance the drawer's scroller.
        for (int i = 0; i < 40; i++, drawer().computeScroll()) later(16);
    }

    void openDrawer() { bar().findViewById(R.id.btMore).performClick(); settle(); }
    int dot() { return nav().findViewById(R.id.ivCheckinPossibleDot).getVisibility(); }
    int image() { return shadowOf(((ImageView) nav().findViewById(R.id.iv_profile_image)).getDrawable()).getCreatedFromResId(); }
    static String toast() { return ShadowToast.getTextOfLatestToast(); }
    static boolean shown(Class<?> c) { return c.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(); }

    /**
     * Pops the next started activity: the class name for an explicit intent, the data string for a
     * link, null when nothing started.
     */
    String started() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        return i == null ? null : i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    /**
     * Every launch here ends with a NoticeDialog, so waiting for it means start-up requests have
     * answered.
     */
    void start() { launch(); await(() -> shown(NoticeDialog.class)); }
    void back() { activity.onBackPressed(); }
    /**
     * Fails the test when waitFor's 5 s pass without the condition.
     */
    static void await(BooleanSupplier c) { assertTrue(waitFor(c)); }
    static void toastSays(String t) { await(() -> t.equals(toast())); }

    @Before
    public void setUp() {
        // Clearing the last local check-in starts the check-in dot visible; day_after at the
        // maximum keeps the profile event dialog away.
        SPUtils.getInstance("LastCheckin").clear();
        app.getSharedPreferences("profile_event_dialog", 0).edit().putLong("day_after", Long.MAX_VALUE).commit();
    }

    @Test
    public void startTab() {
        start();
        assertTrue(tab() instanceof LiveUserFragment);
        // Extra type 1 selects the message tab, both on a running activity through onNewIntent and
        // on a fresh launch.
        controller.newIntent(new Intent().putExtra("type", 1));
        idle(50);
        assertTrue(tab() instanceof MessageListFragment);
        launch(new Intent().putExtra("type", 1));
        assertTrue(tab() instanceof MessageListFragment);
    }

    @Test
    public void tabsBackAndExit() {
        start();
        int[] tabs = {R.id.navigation_liveclub, R.id.navigation_ixlefen, R.id.navigation_moment,
                R.id.navigation_message, R.id.navigation_charge};
        Class<?>[] kinds = {LiveUserFragment.class, IxleFenFragment.class, MomentFragment.class,
                MessageListFragment.class, ChargeFragment.class};
        String[] titles = {"라이브", "토크", "모먼트", "메시지", "충전"};
        for (int i = 0; i < 5; i++) {
            click(tabs[i]);
            assertTrue(kinds[i].isInstance(tab()));
            assertEquals(titles[i], text(bar(), R.id.tvTitle));
        }
        // Back from another tab returns to the live tab; a second back asks to exit.
        back();
        idle(50);
        assertTrue(tab() instanceof LiveUserFragment);
        back();
        assertTrue(shown(ExitDialog.class));
    }

    @Test
    public void drawerHeader() {
        start();
        openDrawer();
        assertEquals("하늘(대한민국)", text(nav(), R.id.tvNickName));
        // Seed points 1,200 and cash 2,000,000 appear with grouping commas and the P and C
        // prefixes.
        assertEquals("P : 1,200", text(nav(), R.id.tvPoint));
        assertEquals("C : 2,000,000", text(nav(), R.id.tvCash));
        // Without a profile image URL, the drawable follows the gender, here the male default.
        assertEquals(R.drawable.user_male, image());
        assertEquals(VISIBLE, dot());
        assertEquals("페이스북 공유 (3회)", text(nav(), R.id.tvFacebookShare));
        // Closed without animation, then reopened only by ShowDrawerEvent.
        drawer().closeDrawer(nav(), false);
        later(50);
        EventBus.getDefault().post(new ShowDrawerEvent());
        settle();
        assertTrue(drawerOpen());
    }

    @Test
    public void checkinOncePerDay() {
        start();
        openDrawer();
        click(R.id.nav_chulcheck);
        await(() -> shown(CheckinDialog.class));
        settle();
        // Check-in adds 100 points on the server, 1,200 to 1,300, and the drawer shows the new
        // total.
        assertEquals(1300, StubServer.user(ME).point);
        assertEquals("P : 1,300", text(nav(), R.id.tvPoint));
        openDrawer();
        assertEquals(INVISIBLE, dot());
        click(R.id.nav_chulcheck);
        toastSays(TODAY_DONE);
    }

    /**
     * Drives the gallery path: pick, crop, confirm; each started activity's result is fed back by
     * hand.
     */
    void cropFromGallery() throws Exception {
        click(R.id.btEditProfileImage);
        dialogClick(R.id.btGallery);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File f = new File(app.getCacheDir(), "p.png");
        // A real 40 by 30 PNG in the cache directory, so the cropper has an image it can decode.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The cropper runs for real and its result code and intent are handed back to
        // MainActivity.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        later(200);
        idle(300);
        assertTrue(shown(ConfirmDialog.class));
    }

    @Test
    public void profileImage() throws Exception {
        start();
        click(R.id.btEditProfileImage);
        assertTrue(shown(PhotoSelectDialog.class));
        // Camera first requests the CAMERA permission; it is not granted, so the test goes on
        // through the gallery.
        dialogClick(R.id.btCamera);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        cropFromGallery();
        // Declining keeps the default image; accepting uploads it, and the server's URL becomes
        // the image on both the app and server record.
        dialogClick(R.id.btNo);
        assertEquals(R.drawable.user_male, image());
        cropFromGallery();
        dialogClick(R.id.btYes);
        await(() -> !app.myInfo.profileImageUrl.isEmpty());
        assertEquals(StubServer.url() + "images/up1.jpg", app.myInfo.profileImageUrl);
        assertEquals(app.myInfo.profileImageUrl, StubServer.user(ME).image);
        assertEquals(INVISIBLE, bar().findViewById(R.id.flEvent).getVisibility());
    }

    @Test
    public void drawerLinks() {
        start();
        int[] ids = {R.id.btEditProfile, R.id.nav_history, R.id.nav_gift, R.id.nav_help, R.id.nav_qna, R.id.nav_terms};
        Class<?>[] screens = {ProfileActivity.class, HistoryListActivity.class, RefundActivity.class,
                TutorialActivity.class, SupportActivity.class, TermsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            assertEquals(screens[i].getName(), started());
        }
        click(R.id.nav_about);
        // The about dialog's title holds the version name 1.0 and a trailing space; confirming
        // opens StubServer's URL.
        assertEquals("익스레펜 1.0 ", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvDialogTitle));
        dialogClick(R.id.btYes);
        assertEquals(StubServer.url(), started());
    }

    @Test
    public void sharing() {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        start();
        click(R.id.nav_share);
        // The first share item only fails with a toast beginning with this text.
        assertTrue(toast().startsWith("카카오톡 공유에 실패하였습니다."));
        click(R.id.nav_facebook);
        // The Facebook share adds 50 points once, 1,200 to 1,250, and opens FacebookActivity; a
        // second share the same day toasts and starts nothing.
        await(() -> app.myInfo.point == 1250);
        assertEquals(FacebookActivity.class.getName(), started());
        click(R.id.nav_facebook);
        toastSays("공유 포인트는 하루에 한 번만 받을 수 있습니다.");
        assertNull(started());
    }

    @Test
    public void location() {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(37.5);
        loc.setLongitude(127);
        // A simulated GPS fix at 37.5, 127 is saved locally at launch and uploaded; the upload is
        // awaited through the server's longitude.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        start();
        assertEquals(37.5f, app.myInfo.latitude, 0);
        await(() -> StubServer.user(ME).longitude == 127);
        assertEquals(37.5f, StubServer.user(ME).latitude, 0);
    }

    /**
     * Drains the started-service queue and returns the first RegistrationIntentService intent, or
     * null; other services on the way are discarded.
     */
    Intent registration() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (new ComponentName(app, RegistrationIntentService.class).equals(i.getComponent())) return i;
        }
        return null;
    }

    @Test
    public void pushRegistration() {
        start();
        // Running the service stores a token and version code 1; the second start then starts no
        // registration.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration()).handleIntent();
        assertFalse(app.getSharedPreferences("GCM", 0).getString("gcm_token", "").isEmpty());
        assertEquals(1, app.getSharedPreferences("GCM", 0).getInt("version_code", 0));
        start();
        assertNull(registration());
    }

    @Test
    public void noticesAtStart() {
        start();
        // One row per seed notice, two here.
        assertEquals(2, ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.llNotices)).getChildCount());
    }

    @Test
    public void tutorialAndProfileEvent() {
        // Clearing both stores makes the tutorial open first and the profile event dialog appear
        // about 600 ms later; after dismissal the bar's event button reopens it.
        for (String p : new String[] {"tutorial", "profile_event_dialog"}) app.getSharedPreferences(p, 0).edit().clear().commit();
        start();
        assertEquals(TutorialActivity.class.getName(), started());
        later(600);
        assertTrue(shown(ProfileEventDialog.class));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(VISIBLE, bar().findViewById(R.id.flEvent).getVisibility());
        bar().findViewById(R.id.flEvent).performClick();
        assertTrue(shown(ProfileEventDialog.class));
    }

    static TransactionDetails purchase(String orderId) {
        // Purchase data with the given order id for product point_02; the server accepts it only
        // when that order id was registered as paid.
        return new TransactionDetails(new PurchaseInfo("{\"orderId\":\"" + orderId + "\",\"productId\":\"point_02\",\"purchaseTime\":0,\"purchaseToken\":\"t\"}", "sig"));
    }

    @Test
    public void purchase() {
        start();
        click(R.id.navigation_charge);
        click(R.id.llItem2);
        // In-app billing is not available here, so the click only toasts and the purchase callback
        // is called directly.
        assertEquals("이 기기에서는 인앱 결제를 사용할 수 없습니다.", toast());
        StubServer.registerPaidReceipt("GPA.1");
        activity.onProductPurchased("point_02", purchase("GPA.1"));
        toastSays("3,000 포인트가 충전되었습니다.");
        // point_02 adds 3,000: 1,200 becomes 4,200, also shown on the charge tab.
        assertEquals(4200, app.myInfo.point);
        assertEquals("4,200", text(root(), R.id.tvMyPoint));
    }

    @Test
    public void events() {
        start();
        EventBus.getDefault().post(new ShowChargeTabEvent());
        later(600);
        assertTrue(tab() instanceof ChargeFragment);
        // The event carries the new total and myInfo is set to match; all three point labels must
        // show it.
        app.myInfo.point = 7777;
        EventBus.getDefault().post(new PointUpdateEvent(7777));
        assertEquals("P : 7,777", text(nav(), R.id.tvPoint));
        assertEquals("P : 7,777", text(bar(), R.id.tvPoint));
        assertEquals("7,777", text(root(), R.id.tvMyPoint));
    }

    @Test
    public void scroll() {
        start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        View menu = activity.findViewById(R.id.flBottomMenu);
        await(() -> list.getChildCount() > 0);
        // Scrolling down 50 px hides the bottom menu and scrolling back shows it; later lets the
        // animations finish.
        list.scrollBy(0, 50);
        later(1000);
        assertEquals(GONE, menu.getVisibility());
        list.scrollBy(0, -50);
        later(1000);
        assertEquals(VISIBLE, menu.getVisibility());
    }

    @Test
    public void badgeRule() {
        start();
        UserInfo u = new UserInfo();
        u.userId = 2;
        TextView badge = (TextView) activity.findViewById(R.id.tvUnreadCount);
        // Each stored unread message plus onChatReceived raises the badge: counts 1 to 99 show as
        // numbers, and the hundredth, i = 99, shows +99.
        for (int i = 0; i < 100; i++) {
            app.db.addMessage(u, "m", false, MessageInfo.MessageStatus.MessageStatus_Unread);
            activity.onChatReceived(u, "m");
            idle(10);
            assertEquals(i < 99 ? "" + (i + 1) : "+99", badge.getText().toString());
        }
        // With everything read and user 2's chat open, an incoming message still leaves the badge
        // visible.
        app.db.markAllMessagesRead();
        app.xmpp.setCurrentUser(u);
        activity.onMessageReceived(u, "m");
        idle(10);
        assertEquals(VISIBLE, badge.getVisibility());
    }

    @Test
    public void noticeRule() {
        long tomorrow = System.currentTimeMillis() + 86400000L;
        // Each row is stored count, last_id, day_after factor and whether NoticeDialog should
        // show; factor 1 puts day_after a day ahead, 0 puts it at 0. Only the first row expects no
        // dialog.
        for (int[] c : new int[][] {{2, 2, 1, 0}, {2, 1, 1, 1}, {3, 2, 1, 1}, {2, 2, 0, 1}}) {
            app.getSharedPreferences("notice", 0).edit().putInt("count", c[0]).putInt("last_id", c[1]).putLong("day_after", c[2] * tomorrow).commit();
            // Reset so getShownDialogs holds only this launch's dialogs.
            ShadowDialog.reset();
            launch();
            idle(300);
            assertEquals(c[3] == 1, ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof NoticeDialog));
        }
    }

    @Test
    public void checkinDotRule() {
        // The local record says yesterday, so the dot shows, but the server says today, so
        // checking in only toasts and then hides the dot.
        SPUtils.getInstance("LastCheckin").put("CheckinTime", System.currentTimeMillis() - 86400000L);
        StubServer.user(ME).lastCheckin = LocalDate.now().toString();
        start();
        openDrawer();
        assertEquals(VISIBLE, dot());
        click(R.id.nav_chulcheck);
        toastSays(TODAY_DONE);
        assertFalse(shown(CheckinDialog.class));
        settle();
        openDrawer();
        assertEquals(INVISIBLE, dot());
    }

    @Test
    public void backOrderAndExit() {
        start();
        openDrawer();
        // Back is used up in order: open drawer, hidden bottom menu, a replaced fragment (back to
        // the live tab), and only then the exit dialog.
        back();
        settle();
        assertFalse(drawerOpen());
        View menu = activity.findViewById(R.id.flBottomMenu);
        activity.hideBottomMenu();
        later(1000);
        assertEquals(GONE, menu.getVisibility());
        back();
        later(1000);
        assertEquals(VISIBLE, menu.getVisibility());
        activity.replaceFragment(new Fragment());
        idle(50);
        back();
        idle(50);
        assertTrue(tab() instanceof LiveUserFragment);
        assertFalse(shown(ExitDialog.class));
        back();
        // Unchecking push and confirming saves pushEnabled false locally and sends exactly one
        // server record before the activity finishes.
        dialogClick(R.id.cbPush);
        dialogClick(R.id.btConfirm);
        assertFalse(app.getSharedPreferences("my_info", 0).getBoolean("pushEnabled", true));
        await(() -> StubServer.records.size() == 1);
        assertFalse(StubServer.records.get(0).get("pushEnabled").getAsBoolean());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseErrors() {
        start();
        // An order id never registered as paid is refused, and the server's points stay 1,200.
        activity.onProductPurchased("point_02", purchase("GPA.2"));
        toastSays("결제 정보를 확인할 수 없습니다.");
        assertEquals(1200, StubServer.user(ME).point);
        ShadowToast.reset();
        // Billing error code 1 shows no toast; code 3 shows the failure toast.
        activity.onBillingError(1, null);
        assertNull(toast());
        activity.onBillingError(3, null);
        assertEquals("구매에 실패하였습니다.", toast());
    }
}
