/*
 * Shows the address in the description, reads a code from the input, and sends it with the user id
 * and the address through app.net.verifyEmailCode. An error response is shown as a toast and the
 * dialog stays open for another try. Success closes the dialog and then tells the listener.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.net.Net;

/**
 * Asks for the code the server mailed to the address and checks it with the server. A match hands
 * the address to the listener.
 */
public class EmailVerifyDialog extends BaseDialog {

    public interface OnVerifiedListener {
        void onVerified(String email);
    }

    private MyApplication app;
    private String email;
    private OnVerifiedListener listener;

    private EditText codeInput;

    public EmailVerifyDialog(Context context, String email, OnVerifiedListener listener) {
        super(context);

        setContentView(R.layout.dialog_email_verify);
        // The application object supplies the network client and the signed-in user's id.
        app = (MyApplication) context.getApplicationContext();
        this.email = email;
        this.listener = listener;

        ((TextView) findViewById(R.id.tvEmailVerifyDesc)).setText(
                context.getString(R.string.email_verify_desc, email));
        codeInput = (EditText) findViewById(R.id.etVerifyCode);

        findViewById(R.id.btVerify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes as typed. An empty field is sent too, and the server's reply
                // decides the outcome.
                verifyCode(codeInput.getText().toString());
            }
        });
    }

    private void verifyCode(String code) {
        app.net.verifyEmailCode(context, app.myInfo.userId, email, code, new Net.ApiCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Net.ApiResponse response) {
                // Closes before the listener runs, so the listener runs with the dialog already
                // closing.
                dismiss();
                listener.onVerified(email);
            }
        });
    }
}
