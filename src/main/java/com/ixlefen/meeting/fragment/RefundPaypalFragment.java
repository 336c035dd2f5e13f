/*
 * Lets the user choose a PayPal refund amount with radio buttons and request it to a verified
 * email address. The email field is prefilled from the paypal key of the refund_email preferences,
 * a separate key in the file the gift screen uses. Verification checks the address, asks the
 * server to start it and opens EmailVerifyDialog on success. saveEmail, reached from that dialog
 * or from error code 100, records and stores the address and locks the email controls. The refund
 * request needs that recorded address. On success it copies cash and point into the shared user
 * info and refreshes RefundActivity.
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

public class RefundPaypalFragment extends Fragment {

    MyApplication app;
    private RadioButton radioPaypal01;
    private RadioButton radioPaypal02;
    private RadioButton radioPaypal03;
    private RadioButton radioPaypal04;
    private RadioButton radioPaypal05;
    private EditText emailInput;
    private TextView emailVerifyView;
    /**
     * Holds the verified address and stays null until saveEmail runs. The request sends this
     * value, not the input text.
     */
    private String email;

    public static RefundPaypalFragment newInstance() {
        RefundPaypalFragment fragment = new RefundPaypalFragment();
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
     * Needs both text in the field and a verified address. A prefilled address still has to be
     * verified again in this view.
     */
    private void requestPaypalRefund() {
        if (StringUtils.isEmpty(this.emailInput.getText().toString())) {
            Toast.makeText(getContext(), R.string.refund_paypal_05, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isEmpty(this.email)) {
            Toast.makeText(getContext(), R.string.refund_paypal_08, Toast.LENGTH_SHORT).show();
            return;
        }

        ConfirmDialog.show(this.getContext(),
                R.string.refund_paypal_09,
                R.string.refund_paypal_10,
                R.string.refund_paypal_11,
                R.string.refund_paypal_12,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checks the buttons in order, and the first checked one sets the amount,
                        // so radioPaypal03 gives 500,000. With no match the amount stays 0.
                        int coupon = 0;
                        if (radioPaypal01.isChecked()) {
                            coupon = 100000;
                        }
                        else if (radioPaypal02.isChecked()) {
                            coupon = 300000;
                        }
                        else if (radioPaypal03.isChecked()) {
                            coupon = 500000;
                        }
                        else if (radioPaypal04.isChecked()) {
                            coupon = 1000000;
                        }

                        app.net.requestPaypalRefund(getContext(), app.myInfo.userId, email, coupon, new Net.ApiCallback() {
                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Net.ApiResponse response) {
                                // cash and point go into myInfo before the activity refreshes.
                                Net.CheckinResponse res = (Net.CheckinResponse) response;
                                app.myInfo.cash = res.cash;
                                app.myInfo.point = res.point;

                                ((RefundActivity) getActivity()).refreshData();

                                Toast.makeText(getContext(), R.string.refund_paypal_13, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    private void initViews(View view) {
        // This layout uses the btGift ids for its radio buttons.
        this.radioPaypal01 = view.findViewById(R.id.btGift01);
        this.radioPaypal02 = view.findViewById(R.id.btGift02);
        this.radioPaypal03 = view.findViewById(R.id.btGift03);
        this.radioPaypal04 = view.findViewById(R.id.btGift04);
        this.radioPaypal05 = view.findViewById(R.id.btGift05);

        this.emailInput = view.findViewById(R.id.etEmail);

        SharedPreferences prefs = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
        String savedEmail = prefs.getString("paypal", "");
        // Prefilling only sets the text. email stays unset until verification runs.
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

        view.findViewById(R.id.btRefundPaypal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPaypalRefund();
            }
        });
    }

    /**
     * Checks locally for empty and then for email format before any server request is made.
     */
    private void verifyEmail(final String address) {
        if (StringUtils.isEmpty(address)) {
            Toast.makeText(this.getContext(), R.string.refund_paypal_05, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!DeviceUtils.isEmail(address)) {
            Toast.makeText(this.getContext(), R.string.refund_paypal_06, Toast.LENGTH_SHORT).show();
            return;
        }

        this.app.net.requestEmailVerify(this.getContext(),
                this.app.myInfo.userId,
                address,
                new Net.ApiCallback() {
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // Error code 100 saves the address as verified without showing the dialog.
                        // The server's message is still shown for every error, including this one.
                        if (errorCode == 100) {
                            saveEmail(address);
                        }

                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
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
     * Records the verified address, changes the verify view's text to the done string, and
     * disables it and the input so the address cannot be edited afterwards.
     */
    private void saveEmail(String address) {
        this.email = address;
        this.emailVerifyView.setText(R.string.refund_paypal_07);
        this.emailVerifyView.setEnabled(false);
        this.emailInput.setEnabled(false);

        SharedPreferences prefs = getContext().getSharedPreferences("refund_email", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("paypal", address);
        // commit writes synchronously, so the address is stored under the paypal key before this
        // method returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refund_paypal, container, false);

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
