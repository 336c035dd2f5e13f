/*
 * Shared Robolectric setup: each test gets a freshly started StubServer, the seed user ME saved as
 * the local profile and the tutorial marked as seen, and launch opens MainActivity through the
 * launcher intent. idle and waitFor let work on real background threads deliver results to the
 * paused main looper. Teardown waits for the XMPP connection to drop before stopping the server.
 */
package com.ixlefen.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.MyInfo;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Starts the server stand-in afresh from its seed, saves the seed user's profile where
 * MyInfo.save keeps it (the sign-in screen's job, not in this project) and launches MainActivity
 * as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Seed user id used as the signed-in account; tests read its server record through
     * StubServer.user(ME).
     */
    protected static final int ME = 1;
    protected MyApplication app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServerAndSaveProfile() {
        StubServer.start();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        saveProfile(app, StubServer.user(ME));
        // the tutorial has been seen
        app.getSharedPreferences("tutorial", 0).edit().putLong("day_after", Long.MAX_VALUE).commit();
    }

    @After
    public void stopServer() {
        app.xmpp.disconnect();
        // disconnect only queues work on XmppManager's executor, so this polls until the
        // connection is gone before its server stops.
        waitFor(() -> !app.xmpp.isConnected());
        StubServer.stop();
    }

    public static void saveProfile(MyApplication app, StubServer.User u) {
        MyInfo info = new MyInfo();
        info.userId = u.userId;
        info.password = u.password;
        info.nickname = u.nickname;
        info.sex = u.gender;
        info.countryCode = u.countryCode;
        info.point = u.point;
        info.cash = u.cash;
        info.bonusPoint = u.bonusPoint;
        info.fbLikePoint = u.fbLikePoint;
        info.facebookShareCount = u.facebookShareCount;
        info.save(app);
    }

    public static Intent launcherIntent(MyApplication app) {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Launches MainActivity with the launcher intent (plus extras given) and lets it load. */
    protected MainActivity launch(Intent extras) {
        Intent intent = launcherIntent(app);
        if (extras != null) intent.putExtras(extras);
        // setup() runs create, start and resume; idle(300) then gives the first network answers
        // time to arrive.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle(300);
        return activity;
    }

    protected MainActivity launch() {
        return launch(null);
    }

    /** Runs the main looper for about ms milliseconds, so background answers arrive. */
    public static void idle(long ms) {
        // Wall-clock bound: drain the looper, sleep 10 ms so background threads progress, repeat;
        // the last drain catches anything posted during the final sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, 5 s at most. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            // Returns false after 5000 ms instead of throwing, so each caller decides whether a
            // timeout fails.
            if (System.currentTimeMillis() > end) return false;
            idle(20);
        }
        return true;
    }
}
