/*
 * Collects bank-transfer refund details, lets the user pick a bank and a cash amount from dialogs,
 * and sends a refund request after a confirmation dialog. The form is filled from the refund_info
 * SPUtils store when the view is built. It is written back before the confirmation dialog and
 * again after a successful request. The chosen cash amount is kept as an Integer tag on
 * withdrawCashView, and the payout in won is shown and tagged on withdrawMoneyView; the request
 * reads the cash tag. On success, the server's cash and point go into the shared user info and
 * RefundActivity is refreshed.
 */
package com.ixlefen.meeting.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.RefundActivity;
import com.ixlefen.meeting.dialog.ConfirmDialog;
import com.ixlefen.meeting.net.Net;
import com.ixlefen.meeting.utils.StringUtils;

import java.text.NumberFormat;

public class RefundBankFragment extends Fragment {

    /**
     * Set in onCreateView. Its net and myInfo are used when the refund request is sent.
     */
    MyApplication app;

    private EditText bankHolderInput;
    private EditText phoneNumberInput;
    private EditText citizenIdInput;
    private EditText addressInput;
    private EditText accountNumberInput;
    private TextView bankView;
    /**
     * Its text shows the chosen cash amount and its tag holds that amount as an Integer.
     * loadRefundInfo sets the tag while the view is built, so the casts in saveRefundInfo and
     * requestRefund always find one.
     */
    private TextView withdrawCashView;
    /**
     * Shows the payout in won. Its tag holds the same number as an Integer.
     */
    private TextView withdrawMoneyView;

    public static RefundBankFragment newInstance() {
        RefundBankFragment fragment = new RefundBankFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lists the withdraw_cash array. Picking an item updates the text and tag of both amount views
     * in one step.
     */
    private void showCashPicker() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder.setTitle("신청캐시 선택").setItems(R.array.withdraw_cash, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An item index outside 0 to 4 leaves the amount at 0.
                int cashAmount = 0;

                if (which == 0) {
                    // 30,000 캐시
                    cashAmount = 30000;
                }
                else if (which == 1) {
                    // 50,000 캐시
                    cashAmount = 50000;
                }
                else if (which == 2) {
                    // 100,000 캐시
                    cashAmount = 100000;
                }
                else if (which == 3) {
                    // 500,000 캐시
                    cashAmount = 500000;
                }
                else if (which == 4) {
                    // 1,000,000 캐시
                    cashAmount = 1000000;
                }

                // The payout is 96.7% of the cash, truncated by the int cast. For example, 30,000
                // cash gives 30000 * 96.7 / 100 = 29,010.
                int moneyAmount = (int) (cashAmount * 96.7 / 100.0);

                // NumberFormat groups digits by the device locale, so 30000 shows as 30,000 in a
                // locale that groups with commas.
                withdrawCashView.setText(NumberFormat.getNumberInstance().format(cashAmount) + "캐시");
                withdrawCashView.setTag(cashAmount);

                withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(moneyAmount) + "원");
                withdrawMoneyView.setTag(moneyAmount);

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The picker can be closed without a choice, which leaves both amount views as they were.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Checks the fields in screen order and stops at the first empty one with a toast, so each tap
     * reports only one missing field.
     */
    private void requestRefund() {
        if (StringUtils.isEmpty(bankHolderInput.getText().toString())) {
            Toast.makeText(getContext(), "예금주명을 입력해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(phoneNumberInput.getText().toString())) {
            Toast.makeText(getContext(), "휴대폰번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(citizenIdInput.getText().toString())) {
            Toast.makeText(getContext(), "주민번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(addressInput.getText().toString())) {
            Toast.makeText(getContext(), "주소를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(bankView.getText().toString())) {
            Toast.makeText(getContext(), "은행명을 선택 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(accountNumberInput.getText().toString())) {
            Toast.makeText(getContext(), "계좌번호를 입력 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }
        else if (StringUtils.isEmpty(withdrawCashView.getText().toString())) {
            Toast.makeText(getContext(), "신청캐시를 선택 해주세요", Toast.LENGTH_SHORT).show();
            return;
        }

        // The form is stored before the confirmation dialog, so it is kept even if the user
        // declines.
        saveRefundInfo();

        ConfirmDialog.show(this.getContext(),
                "환급신청",
                "환급신청하시겠습니까?",
                "예",
                "아니오",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the field values as they read when the user confirms. The cash
                        // amount comes from the view's tag, not from the formatted text.
                        app.net.requestBankRefund(getContext(),
                                app.myInfo.userId,
                                bankHolderInput.getText().toString(),
                                phoneNumberInput.getText().toString(),
                                citizenIdInput.getText().toString(),
                                addressInput.getText().toString(),
                                bankView.getText().toString(),
                                accountNumberInput.getText().toString(),
                                (int) withdrawCashView.getTag(),
                                new Net.ApiCallback() {
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onSuccess(Net.ApiResponse response) {
                                        // The response is read as a CheckinResponse. cash and
                                        // point are copied into myInfo before the activity
                                        // refreshes.
                                        Net.CheckinResponse res = (Net.CheckinResponse) response;
                                        app.myInfo.cash = res.cash;
                                        app.myInfo.point = res.point;

                                        // Stored again after success. The fields themselves are
                                        // not cleared.
                                        saveRefundInfo();

                                        ((RefundActivity) getActivity()).refreshData();

                                        Toast.makeText(getContext(), R.string.refund_paypal_13, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                });
    }

    private void saveRefundInfo() {
        // Uses the same refund_info store that loadRefundInfo reads.
        SPUtils refundInfo = SPUtils.getInstance("refund_info");
        refundInfo.put("bank_holder", bankHolderInput.getText().toString());
        refundInfo.put("phone_number", phoneNumberInput.getText().toString());
        refundInfo.put("citizen_id", citizenIdInput.getText().toString());
        refundInfo.put("address", addressInput.getText().toString());
        refundInfo.put("bank", bankView.getText().toString());
        refundInfo.put("account_number", accountNumberInput.getText().toString());
        // Stored as an int, so loadRefundInfo can read it back with getInt.
        refundInfo.put("withdraw_cash", (int) withdrawCashView.getTag());
    }

    /**
     * Restores every field from refund_info, then rebuilds both amount views from the single
     * stored cash value.
     */
    private void loadRefundInfo() {
        SPUtils refundInfo = SPUtils.getInstance("refund_info");
        bankHolderInput.setText(refundInfo.getString("bank_holder"));
        phoneNumberInput.setText(refundInfo.getString("phone_number"));
        citizenIdInput.setText(refundInfo.getString("citizen_id"));
        addressInput.setText(refundInfo.getString("address"));
        bankView.setText(refundInfo.getString("bank"));
        accountNumberInput.setText(refundInfo.getString("account_number"));

        // If nothing has been saved yet this gives 0: the cash view stays empty, so requestRefund
        // asks for an amount, and the tag is still an Integer.
        int cashAmount = refundInfo.getInt("withdraw_cash", 0);

        // Uses the same 96.7% rule as the picker, so a stored 50,000 gives 48,350.
        int moneyAmount = (int) (cashAmount * 96.7 / 100.0);

        if (cashAmount > 0) withdrawCashView.setText(NumberFormat.getNumberInstance().format(cashAmount) + "캐시");
        withdrawCashView.setTag(cashAmount);

        // Unlike the cash view, the payout text is set even when the amount is 0, so it then reads
        // 0 followed by the won suffix.
        withdrawMoneyView.setText(NumberFormat.getNumberInstance().format(moneyAmount) + "원");
        withdrawMoneyView.setTag(moneyAmount);
    }

    /**
     * Lists the withdraw_bank array. The chosen name goes into bankView as plain text, and that
     * text is what gets validated, saved and sent.
     */
    private void showBankPicker() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder.setTitle("은행 선택").setItems(R.array.withdraw_bank, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same array the dialog was built from, so which indexes the entry the user
                // tapped.
                String[] banks = getResources().getStringArray(R.array.withdraw_bank);
                bankView.setText(banks[which]);
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Binds the views and click handlers, then fills them from storage. The load must come last
     * because it writes into every view found here.
     */
    private void initViews(View view) {
        bankHolderInput = view.findViewById(R.id.etBankHolder);
        phoneNumberInput = view.findViewById(R.id.etPhoneNumber);
        citizenIdInput = view.findViewById(R.id.etCitizenId);
        addressInput = view.findViewById(R.id.etAddress);
        accountNumberInput = view.findViewById(R.id.etAccountNumber);

        bankView = view.findViewById(R.id.tvBank);
        bankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBankPicker();
            }
        });

        withdrawCashView = view.findViewById(R.id.tvWithdrawCash);
        withdrawCashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCashPicker();
            }
        });

        withdrawMoneyView = view.findViewById(R.id.tvWithdrawMoney);

        // The button only calls requestRefund, which does the validation and the confirmation.
        view.findViewById(R.id.btRefund).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRefund();
            }
        });

        // 입력한 정보를 불러온다
        loadRefundInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refund_bank, container, false);

        // app supplies net and myInfo to the refund request and its callbacks.
        this.app = (MyApplication) this.getActivity().getApplicationContext();

        // Views are bound and prefilled before the layout is returned.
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
