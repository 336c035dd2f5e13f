/*
 * Drives the refund screen against the stub server, from opening it off the main screen to
 * confirming a gift, PayPal or bank refund and checking the cash left on screen and on the server.
 * The helpers all read or act on the refund field, so openRefund must run before text, type, click
 * or the dialog helpers. The email-based tabs first pass through verifyByCode, which shows a wrong
 * code being refused before the real one is accepted. The bank tab instead needs six filled
 * fields, a chosen bank and an amount, each checked in a fixed order.
 */
package com.ixlefen.meeting.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.AppTestBase;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class RefundTest extends AppTestBase {
    RefundActivity refund;

    /**
     * Reuses a main activity that is already launched, and builds the refund activity from the
     * very intent the gift button started, so any extras on that intent reach the screen as they
     * would in the app.
     */
    void openRefund() {
        if (activity == null) launch();
        activity.findViewById(R.id.nav_gift).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), intent.getComponent().getClassName());
        refund = Robolectric.buildActivity(RefundActivity.class, intent).setup().get();
        idle(50);
    }

    String text(int id) {
        return ((TextView) refund.findViewById(id)).getText().toString();
    }

    void type(int id, String s) {
        ((TextView) refund.findViewById(id)).setText(s);
    }

    void click(int id) {
        refund.findViewById(id).performClick();
        idle(50);
    }

    void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(50);
    }

    /**
     * Enters "x" first so the wrong-code toast is seen before the real code, read back from the
     * stub server for this address, goes in. Success shows as the verify label turning disabled
     * and the code dialog closing.
     */
    void verifyByCode(String email) {
        type(R.id.etEmail, email);
        click(R.id.tvEmailVerify);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog));
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etVerifyCode)).setText("x");
        dialogClick(R.id.btVerify);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("인증번호가 올바르지 않습니다.", ShadowToast.getTextOfLatestToast());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etVerifyCode)).setText(StubServer.lastEmailCode(email));
        dialogClick(R.id.btVerify);
        assertTrue(waitFor(() -> !refund.findViewById(R.id.tvEmailVerify).isEnabled()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Every test starts from 2,000,000 cash, so the first assert proves nothing was deducted
     * before btYes. Points are expected to stay at 1,200 whatever the kind of refund.
     */
    void confirmAndWaitCash(String cash) {
        assertEquals("C : 2,000,000", text(R.id.tvCash));
        dialogClick(R.id.btYes);
        assertTrue(waitFor(() -> text(R.id.tvCash).equals(cash)));
        assertEquals("P : 1,200", text(R.id.tvPoint));
    }

    @Test
    public void giftRefund() {
        openRefund();
        verifyByCode("me@example.com");
        ((TextView) refund.findViewById(R.id.btGift02)).performClick();
        click(R.id.btRefundGift);
        confirmAndWaitCash("C : 1,970,000");
        assertEquals(1970000, StubServer.user(ME).cash);
        assertEquals("환급신청이 완료되었습니다", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paypalRefund() {
        openRefund();
        click(R.id.btTabPaypal);
        verifyByCode("pay@example.com");
        // Item 04 on the PayPal tab takes 1,000,000, which leaves exactly half of the starting
        // balance.
        refund.findViewById(R.id.btGift04).performClick();
        click(R.id.btRefundPaypal);
        confirmAndWaitCash("C : 1,000,000");
        assertEquals(1000000, StubServer.user(ME).cash);
    }

    @Test
    public void bankRefund() {
        openRefund();
        click(R.id.btTabBank);
        type(R.id.etBankHolder, "홍길동");
        type(R.id.etPhoneNumber, "01012345678");
        type(R.id.etCitizenId, "900101-1234567");
        type(R.id.etAddress, "서울");
        type(R.id.etAccountNumber, "123-456");
        click(R.id.tvBank);
        // Item 1 of the bank list is the one later shown as 신한은행, and the same name is what the
        // stub server stores under "bank".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(R.id.tvWithdrawCash);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(50);
        assertEquals("신한은행", text(R.id.tvBank));
        // The first cash option withdraws 30,000 cash, since the balance later falls to 1,970,000,
        // and pays 29,010 won. That is the same 96.7 percent ratio as 1,000,000 cash to 967,000
        // won in the bank form test.
        assertEquals("29,010원", text(R.id.tvWithdrawMoney));
        click(R.id.btRefund);
        confirmAndWaitCash("C : 1,970,000");
        // The newest record on the stub server is the bank request that was just confirmed.
        assertEquals("신한은행", StubServer.records.get(StubServer.records.size() - 1).get("bank").getAsString());
    }

    @Test
    public void emailRefusedBeforeServerAndCode100Verified() {
        openRefund();
        // With an empty email, both the refund button and the verify button stop at the same
        // toast.
        click(R.id.btRefundGift);
        assertEquals("이메일 주소를 입력해주세요", ShadowToast.getTextOfLatestToast());
        click(R.id.tvEmailVerify);
        assertEquals("이메일 주소를 입력해주세요", ShadowToast.getTextOfLatestToast());
        type(R.id.etEmail, "me@example");
        click(R.id.btRefundGift);
        // For a typed but malformed address, refund asks for verification first, while verify
        // rejects the format. The idle followed by the null code shows that no code request
        // reached the stub server.
        assertEquals("이메일 인증을 먼저 해주세요", ShadowToast.getTextOfLatestToast());
        click(R.id.tvEmailVerify);
        assertEquals("올바른 이메일 주소를 입력해주세요", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertNull(StubServer.lastEmailCode("me@example"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog);

        // An address already in the user's verified list is accepted by verify alone, with no code
        // dialog and no toast, and the label changes to 인증완료. The toast reset makes the null check
        // see only toasts shown from here on.
        StubServer.user(ME).verifiedEmails.add("old@example.com");
        ShadowToast.reset();
        type(R.id.etEmail, "old@example.com");
        click(R.id.tvEmailVerify);
        assertTrue(waitFor(() -> !refund.findViewById(R.id.tvEmailVerify).isEnabled()));
        assertEquals("인증완료", text(R.id.tvEmailVerify));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof EmailVerifyDialog);

        click(R.id.btTabPaypal);
        // On the PayPal tab the same address still ends up verified, but this time a toast says it
        // was already verified.
        type(R.id.etEmail, "old@example.com");
        click(R.id.tvEmailVerify);
        assertTrue(waitFor(() -> !refund.findViewById(R.id.tvEmailVerify).isEnabled()));
        assertEquals("이미 인증된 이메일입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankFieldsRefusedInOrderAndFormRestored() {
        openRefund();
        click(R.id.btTabBank);
        assertEquals("", text(R.id.tvWithdrawCash));
        int[] fields = {R.id.etBankHolder, R.id.etPhoneNumber, R.id.etCitizenId, R.id.etAddress, R.id.tvBank, R.id.etAccountNumber};
        String[] messages = {"예금주명을 입력해주세요", "휴대폰번호를 입력 해주세요", "주민번호를 입력 해주세요",
                "주소를 입력 해주세요", "은행명을 선택 해주세요", "계좌번호를 입력 해주세요"};
        // Each pass clicks refund with one more field filled, so the sequence of toasts fixes the
        // order in which fields are checked. The short "v" plus index values are enough to get
        // past each check, including the bank.
        for (int i = 0; i < fields.length; i++) {
            click(R.id.btRefund);
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            type(fields[i], "v" + i);
        }
        click(R.id.btRefund);
        assertEquals("신청캐시를 선택 해주세요", ShadowToast.getTextOfLatestToast());
        click(R.id.tvWithdrawCash);
        // Item 4 is the 1,000,000 cash option, paid out as 967,000 won.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle(50);
        assertEquals("1,000,000캐시", text(R.id.tvWithdrawCash));
        assertEquals("967,000원", text(R.id.tvWithdrawMoney));
        click(R.id.btRefund);
        // Answering no in the confirm dialog leaves the server balance untouched at 2,000,000.
        dialogClick(R.id.btNo);
        assertEquals(2000000, StubServer.user(ME).cash);

        // A fresh refund activity is expected to bring back every typed field and the chosen
        // amount after the old one has finished.
        refund.finish();
        openRefund();
        click(R.id.btTabBank);
        for (int i = 0; i < fields.length; i++) assertEquals("v" + i, text(fields[i]));
        assertEquals("1,000,000캐시", text(R.id.tvWithdrawCash));
        assertEquals("967,000원", text(R.id.tvWithdrawMoney));
    }
}
