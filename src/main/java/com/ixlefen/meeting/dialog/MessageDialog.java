/*
 * Collects a message for one user and passes it, with that user's UserInfo, to
 * app.xmpp.sendMessage. The title shows the target's nickname. Send trims the text and refuses
 * empty input with a toast while leaving the dialog open; Cancel just closes it.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.UserInfo;
import com.ixlefen.meeting.utils.StringUtils;

/**
 * Writes a message to the user; sending stores it and sends it over XMPP.
 */
public class MessageDialog extends BaseDialog implements View.OnClickListener {
    private MyApplication app;
    /**
     * Target of the message; it also supplies the nickname for the title.
     */
    private UserInfo userInfo;
    private EditText messageEdit;

    public MessageDialog(Context context, UserInfo info) {
        super(context);
        setContentView(R.layout.dialog_message);
        app = (MyApplication) context.getApplicationContext();
        userInfo = info;

        ((TextView) findViewById(R.id.tvDialogTitle)).setText(context.getString(R.string.message_dialog_title, info.nickname));
        messageEdit = (EditText) findViewById(R.id.etMessage);
        findViewById(R.id.btSend).setOnClickListener(this);
        findViewById(R.id.btCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSend:
                // Trimmed first, so whitespace-only input such as three spaces counts as empty.
                String text = messageEdit.getText().toString().trim();
                if (StringUtils.isEmpty(text)) {
                    Toast.makeText(context, R.string.message_dialog_empty, Toast.LENGTH_SHORT).show();
                    // Breaks without dismissing, so the typed text stays and the user can keep
                    // editing.
                    break;
                }
                // The sent toast and dismiss follow this call at once; the shown code waits for no
                // delivery result.
                app.xmpp.sendMessage(userInfo, text);
                Toast.makeText(context, R.string.message_dialog_sent, Toast.LENGTH_SHORT).show();
                dismiss();
                break;

            case R.id.btCancel:
                dismiss();
                break;
        }
    }
}
