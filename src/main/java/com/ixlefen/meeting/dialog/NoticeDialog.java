/*
 * Inflates one item_notice row per NoticeInfo into llNotices, in list order, showing each notice's
 * title and content. An empty list leaves only the Close button. Close writes the preference and
 * then dismisses.
 */
package com.ixlefen.meeting.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlefen.meeting.R;
import com.ixlefen.meeting.data.NoticeInfo;

import java.util.Calendar;
import java.util.List;

/**
 * Shows the notices. Closing it stores a day_after one day ahead in the "notice" preferences,
 * so the same notices show again only after a day.
 */
public class NoticeDialog extends BaseDialog {

    public NoticeDialog(final Context context, List<NoticeInfo> notices) {
        super(context);
        setContentView(R.layout.dialog_notice);

        LinearLayout listLayout = (LinearLayout) findViewById(R.id.llNotices);
        for (NoticeInfo notice : notices) {
            // Inflated with a null parent, so the row's root layout attributes are not applied and
            // addView uses default layout params.
            View item = View.inflate(context, R.layout.item_notice, null);
            ((TextView) item.findViewById(R.id.tvNoticeTitle)).setText(notice.title);
            ((TextView) item.findViewById(R.id.tvNoticeContent)).setText(notice.content);
            listLayout.addView(item);
        }

        findViewById(R.id.btClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding one DATE keeps the time of day: if Close is pressed at 21:30, 21:30 of
                // the next day is stored, not midnight.
                Calendar tomorrow = Calendar.getInstance();
                tomorrow.add(Calendar.DATE, 1);
                // commit writes synchronously before dismiss. Only this button stores the value,
                // so closing the dialog any other way writes nothing.
                context.getSharedPreferences("notice", Context.MODE_PRIVATE).edit()
                        .putLong("day_after", tomorrow.getTimeInMillis())
                        .commit();
                dismiss();
            }
        });
    }
}
