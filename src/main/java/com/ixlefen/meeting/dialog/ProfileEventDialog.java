/*
 * Shows a dialog whose Close button stores a next-day timestamp only when the not-today box is
 * checked, and then closes. If the box is unchecked, nothing is written, so any earlier day_after
 * value stays as it was.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.ixlefen.meeting.R;

import java.util.Calendar;

/**
 * Invites the user to register a profile image. Closed with "don't show today" checked, it
 * stores a day_after one day ahead in the "profile_event_dialog" preferences, which
 * MainActivity reads before showing it again.
 */
public class ProfileEventDialog extends BaseDialog {

    public ProfileEventDialog(final Context context) {
        super(context);
        setContentView(R.layout.dialog_profile_event);

        final CheckBox notTodayCheck = (CheckBox) findViewById(R.id.cbNotToday);
        findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only Close reads the box; closing the dialog any other way stores nothing,
                // whatever the box shows.
                if (notTodayCheck.isChecked()) {
                    Calendar tomorrow = Calendar.getInstance();
                    // Same time of day tomorrow: if Close is pressed at 08:15, 08:15 of the next
                    // day is stored.
                    tomorrow.add(Calendar.DATE, 1);
                    context.getSharedPreferences("profile_event_dialog", Context.MODE_PRIVATE).edit()
                            .putLong("day_after", tomorrow.getTimeInMillis())
                            .commit();
                }
                dismiss();
            }
        });
    }

    /**
     * Builds, shows and returns the dialog.
     */
    public static ProfileEventDialog show(Context context) {
        ProfileEventDialog dialog = new ProfileEventDialog(context);
        dialog.show();
        return dialog;
    }
}
