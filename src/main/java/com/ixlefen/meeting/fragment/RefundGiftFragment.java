/*
 * Lets the user choose a gift voucher amount with radio buttons and request it to a verified email
 * address. The email field is prefilled from the gift key of the refund_email preferences. The
 * verify view checks the address, asks the server to start verification and, on success, opens
 * EmailVerifyDialog. saveEmail runs from that dialog's callback or on error code 100; it records
 * the address, locks the email controls and stores it. requestGiftRefund proceeds only once an
 * address is recorded, then confirms and sends the chosen amount. On success it copies cash and
 * point into the shared user info and refreshes RefundActivity.
 */
package com.ixlefen.meeting.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.dialog.EmailVerifyDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.DeviceUtils;
import com.ixlefen.meeting.utils.KeyboardUtils;
import com.ixlefen.meeting.utils.StringUtils;

public class RefundGiftFragment extends Fragment {

    MyApplication app;

    private RadioButton radioGift01;
    private RadioButton radioGift02;
    private RadioButton radioGift03;
    private RadioButton radioGift04;
    private RadioButton radioGift05;
    private EditText emailInput;
    private TextView emailVerifyView;
    /**
     * Holds the verified address and stays null until saveEmail runs. The request sends this
     * value, not the current text of the input.
     */
    private String email;

    public static RefundGiftFragment newInstance() {
        RefundGiftFragment fragment = new RefundGiftFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * EmailVerifyDialog calls this once the user completes verification.
     */
    EmailVerifyDialog.OnVerifiedListener verifyCallback = new EmailVerifyDialog.OnVerifiedListener() {
        @Override
        public void onVerified(String address) {
            saveEmail(address);
        }
    };

    /**
     * Needs both text in the field and a verified address in email. A prefilled address passes the
     * first check but not the second until it is verified again in this view.
     */
    private void requestGiftRefund() {
        if (StringUtils.isEmpty(this.emailInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.refund_gift_01, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(this.email)) {
            Toast.makeText(getContext(), R.string.refund_gift_04, Toast.LENGTH_SHORT).show();
            return;
        }

        ConfirmDialog.show(this.getContext(),
                R.string.refund_gift_05,
                R.string.refund_gift_06,
                R.string.refund_gift_07,
                R.string.refund_gift_08,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the buttons in order, and the first checked one sets the amount,
                        // so btGift02 gives 30,000. If none is checked, 0 is sent.
                        int coupon = 0;
                        if (radioGift01.isChecked()) {
                            coupon = 15000;
                        }
                        else if (radioGift02.isChecked()) {
                            coupon = 30000;
                        }
                        else if (radioGift03.isChecked()) {
                            coupon = 50000;
                        }
                        else if (radioGift04.isChecked()) {
                            coupon = 100000;
                        }
                        else if (radioGift05.isChecked()) {
                            coupon = 150000;
                        }

                        app.net.requestGiftRefund(getContext(), app.myInfo.userId, email, coupon, new Net.ApiCallback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Net.ApiResponse response) {
                                // cash and point are copied into myInfo before the activity
                                // refreshes.
                                Net.CheckinResponse res = (Net.CheckinResponse) response;
                                app.myInfo.cash = res.cash;
                                app.myInfo.point = res.point;

                                ((RefundActivity) getActivity()).refreshData();

                                Toast.makeText(getContext(), R.string.refund_gift_09, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void initViews(View view) {
        this.radioGift01 = view.findViewById(R.id.btGift01);
        this.radioGift02 = view.findViewById(R.id.btGift02);
        this.radioGift03 = view.findViewById(R.id.btGift03);
        this.radioGift04 = view.findViewById(R.id.btGift04);
        this.radioGift05 = view.findViewById(R.id.btGift05);

        this.emailInput = view.findViewById(R.id.etEmail);

        // Prefilling only sets the text. email stays unset, so the user must still verify before
        // requesting.
        SharedPreferences prefs = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
        String savedEmail = prefs.getString("gift", "");
        this.emailInput.setText(savedEmail);

        this.emailVerifyView = view.findViewById(R.id.tvEmailVerify);
        this.emailVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                // Verifies whatever text is in the field when the view is tapped.
                verifyEmail(emailInput.getText().toString());
            }
        });

        view.findViewById(R.id.btRefundGift).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGiftRefund();
            }
        });
    }

    /**
     * Checks locally first, for empty and then for email format, so no request is sent for an
     * address that fails either check.
     */
    private void verifyEmail(final String address) {
        if (StringUtils.isEmpty(address)) {
            Toast.makeText(this.getContext(), R.string.refund_gift_01, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DeviceUtils.isEmail(address)) {
            Toast.makeText(this.getContext(), R.string.refund_gift_02, Toast.LENGTH_SHORT).show();
            return;
        }

        this.app.net.requestEmailVerify(this.getContext(),
                this.app.myInfo.userId,
                address,
                new Net.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Error code 100 saves the address as verified without showing the dialog.
                        // Any other code shows the server's message.
                        if (errorCode == 100) {
                            saveEmail(address);
                        }
                        else {
                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onSuccess(Net.ApiResponse response) {
                        // The dialog calls verifyCallback when verification finishes, and that
                        // callback leads to saveEmail.
                        new EmailVerifyDialog(getContext(), address, verifyCallback).show();
                    }
                });
    }

    /**
     * Marks the address as verified. It sets email, changes the verify view's text to the done
     * string, and disables both that view and the input so the address can no longer be edited.
     */
    private void saveEmail(String address) {
        this.email = address;
        this.emailVerifyView.setText(R.string.refund_gift_03);
        this.emailVerifyView.setEnabled(false);
        this.emailInput.setEnabled(false);

        SharedPreferences prefs = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gift", address);
        // commit writes synchronously, so the address is stored before this method returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refund_gift, container, false);

        // app supplies net and myInfo to the request callbacks.
        this.app = (MyApplication) this.getActivity().getApplicationContext();

        initViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }
}
