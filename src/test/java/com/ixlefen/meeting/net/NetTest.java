package com.ixlefen.meeting.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * Net's own rules: server errors and an unreachable server reach onError, a success arrives as
 * the response type the caller casts to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetTest {
    private Application context;
    private Net net;
    private boolean answered;
    private int errorCode;
    private String errorMessage;
    private Net.ApiResponse response;

    private final Net.ApiCallback callback = new Net.ApiCallback() {
        @Override
        public void onError(int code, String message) {
            answered = true;
            errorCode = code;
            errorMessage = message;
        }

        @Override
        public void onSuccess(Net.ApiResponse r) {
            answered = true;
            response = r;
        }
    };

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        net = new Net(context);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    private void awaitAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && !answered; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", answered);
        answered = false;
    }

    @Test
    public void serverErrorReachesOnErrorWithItsCodeAndMessage() throws Exception {
        net.checkin(context, 1, callback);
        awaitAnswer();
        assertEquals(StubServer.user(1).point, ((Net.CheckinResponse) response).point);

        net.checkin(context, 1, callback);
        awaitAnswer();
        assertEquals(-1, errorCode);
        assertEquals("오늘은 이미 출석체크를 하셨습니다.", errorMessage);
    }

    @Test
    public void unreachableServerReachesOnError() throws Exception {
        StubServer.stop();
        net.getMyPoint(context, 1, callback);
        awaitAnswer();
        assertEquals(Net.ERROR_NETWORK, errorCode);
        assertEquals("서버에 연결할 수 없습니다. 잠시 후 다시 시도해 주세요.", errorMessage);
    }

    @Test
    public void successIsParsedIntoTheCallersType() throws Exception {
        // Women (1) of the domestic area (6), ranking order: 지민 (5400P) before 서연 (800P).
        net.getLiveUserList(context, 1, -1, 1, 6, 0, 0, 50, callback);
        awaitAnswer();
        Net.UserListResponse users = (Net.UserListResponse) response;
        assertEquals(2, users.users.size());
        assertEquals("지민", users.users.get(0).nickname);
        assertTrue(users.users.get(0).statusFlag);
        assertEquals(3, users.users.get(1).userId);

        net.getReadStatus(context, 1, "0,3,4", callback);
        awaitAnswer();
        Net.ReadStatusResponse status = (Net.ReadStatusResponse) response;
        assertEquals(2, status.items.size());
        assertEquals("Y", status.items.get(1).subStatusFlag);
    }
}
