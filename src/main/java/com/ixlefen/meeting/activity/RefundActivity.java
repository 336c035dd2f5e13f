/*
 * Switches the refund area between three form fragments using tab buttons and shows the balance
 * held in the shared profile. Each tab click replaces whatever fragment sits in flRefundContent.
 * refreshData rereads app.myInfo, so anything that changes the balance must call it afterwards to
 * update the header.
 */
package com.ixlefen.meeting.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.fragment.RefundBankFragment;
import com.ixlefen.meeting.fragment.RefundGiftFragment;
import com.ixlefen.meeting.fragment.RefundPaypalFragment;

import java.text.NumberFormat;

/**
 * Hosts the gift, PayPal and bank refund forms and shows the user's points and cash.
 */
public class RefundActivity extends BaseActivity {

    /**
     * Set in onCreate before refreshData first reads myInfo through it.
     */
    MyApplication app;

    TextView pointText;
    TextView cashText;

    /**
     * One listener serves all three tabs and picks the fragment by the clicked view id. A new
     * instance is built on every click, even for the tab already shown.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btTabGift:
                    showFragment(RefundGiftFragment.newInstance());
                    break;
                case R.id.btTabPaypal:
                    showFragment(RefundPaypalFragment.newInstance());
                    break;
                case R.id.btTabBank:
                    showFragment(RefundBankFragment.newInstance());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        app = (MyApplication) getApplicationContext();

        pointText = (TextView) findViewById(R.id.tvPoint);
        cashText = (TextView) findViewById(R.id.tvCash);

        findViewById(R.id.btTabGift).setOnClickListener(tabClickListener);
        findViewById(R.id.btTabPaypal).setOnClickListener(tabClickListener);
        findViewById(R.id.btTabBank).setOnClickListener(tabClickListener);

        // Must run after pointText and cashText are found, since it writes to them.
        refreshData();

        // Only on a first start. After a configuration change the fragment manager restores the
        // fragment that was shown, and adding the gift form again would replace it.
        if (savedInstanceState == null) {
            showFragment(RefundGiftFragment.newInstance());
        }
    }

    /**
     * replace rather than add keeps at most one form in the container. The transaction is not put
     * on the back stack, so Back leaves the activity instead of stepping through tabs.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flRefundContent, fragment)
                .commit();
    }

    /**
     * Redraws points and cash from app.myInfo, which the refund forms update first.
     */
    public void refreshData() {
        // Grouping follows the device locale; for example, 12345 points show as "P : 12,345" in an
        // English locale.
        pointText.setText(String.format("P : %s",
                NumberFormat.getNumberInstance().format(app.myInfo.point)));
        cashText.setText(String.format("C : %s",
                NumberFormat.getNumberInstance().format(app.myInfo.cash)));
    }
}
