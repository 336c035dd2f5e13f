/*
 * Runs the point-charging screen: it shows the user's point balance and a grid of purchase,
 * Facebook-like and ad-wall offers. onCreateView binds the views, fills them from the cached
 * app.myInfo, asks the server for fresh points and initializes the Fpang SDK. Purchases go to
 * MainActivity.purchaseItem and ad offers go to the Fpang or Tnk SDK. While the view exists,
 * PointUpdateEvent posts refresh the balance label.
 */
package com.ixlefen.meeting.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fpang.lib.FpangSession;
import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;
import com.ixlefen.meeting.data.event.PointUpdateEvent;
import com.ixlefen.meeting.dialog.FbLikeDialog;
import com.ixlefen.meeting.net.Net;
import com.tnkfactory.ad.TnkSession;

import java.text.NumberFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeFragment extends Fragment {
    private MyApplication app;
    private MainActivity activity;

    @BindView(R.id.tvTitle)
    TextView m_tvTitle;
    @BindView(R.id.tvMyPoint)
    TextView m_tvMyPoint;

    /**
     * Set from the server response; when true, the Facebook-like offer stays disabled.
     */
    private boolean alreadyCharged;
    private LinearLayout fbLikeLayout;
    private TextView fbLikeText;

    /**
     * 내 포인트 정보 읽어들이기
     */

    private void loadMyPoint() {
        // When the response arrives, it overwrites the cached point and bonus point in app.myInfo
        // and shows the balance. It then enables the Facebook-like item, unless the server reports
        // that item was already charged, in which case its text becomes charge_01. On error, the
        // screen keeps the values set in setupViews.
        if (activity != null) {
            app.net.getMyPoint(activity, app.myInfo.userId, new Net.ApiCallback() {
                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onSuccess(Net.ApiResponse response) {
                    Net.PointResponse res = (Net.PointResponse) response;
                    app.myInfo.point = res.point;
                    app.myInfo.bonusPoint = res.bonusPoint;
                    // NumberFormat groups digits for the device locale, so 12500 shows as "12,500"
                    // in an English locale.
                    m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));

                    alreadyCharged = res.alreadyCharged;
                    if (alreadyCharged) {
                        fbLikeText.setText(R.string.charge_01);
                        fbLikeLayout.setEnabled(false);
                    } else {
                        fbLikeLayout.setEnabled(true);
                    }
                }
            });
        }
    }

    private void showFpangAds() {
        // Both ad walls identify the user by the numeric user id passed as a string.
        FpangSession.setUserId(String.valueOf(app.myInfo.userId));
        FpangSession.showAdsyncList(getActivity(), getString(R.string.charge_05));
    }

    private void showTnkAds() {
        TnkSession.setUserName(getActivity(), String.valueOf(app.myInfo.userId));
        TnkSession.showAdList(getActivity());
    }

    private void initAdSdk() {
        FpangSession.init(getActivity());
        FpangSession.setMarket("google");
    }

    private void setupViews(View root) {
        // The ad-wall items are hidden unless server_lang is "korean", ignoring case. INVISIBLE
        // keeps their space, so the grid does not shift.
        if ( !"korean".equalsIgnoreCase(getString(R.string.server_lang))) {
            root.findViewById(R.id.llItemAdSync).setVisibility(View.INVISIBLE);
            root.findViewById(R.id.llItemTnk).setVisibility(View.INVISIBLE);
        }

        fbLikeLayout = (LinearLayout) root.findViewById(R.id.llItemFbLike);
        fbLikeLayout.setVisibility(View.VISIBLE);
        // The Facebook-like item starts disabled and shows its point reward, so 500 displays as
        // "500P", until loadMyPoint decides whether it can be used.
        fbLikeLayout.setEnabled(false);

        fbLikeText = (TextView) root.findViewById(R.id.tvItemFbLike);
        fbLikeText.setText(NumberFormat.getNumberInstance().format(app.myInfo.fbLikePoint) + "P");

        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));

        m_tvTitle.setShadowLayer(2.0f, 2.0f, 2.0f, Color.GRAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_charge, container, false);
        // Binding comes first because setupViews writes to m_tvMyPoint and m_tvTitle. The activity
        // and app are set next because setupViews and loadMyPoint read app.myInfo.
        ButterKnife.bind(this, root);

        activity = (MainActivity) getActivity();
        activity.getSupportActionBar().hide();
        app = (MyApplication) activity.getApplicationContext();

        setupViews(root);
        loadMyPoint();

        initAdSdk();

        // Registered on each view creation. The matching unregister is in onDestroyView().
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @OnClick({R.id.llItem2, R.id.llItem3, R.id.llItem4, R.id.llItem5,
            R.id.llItem6, R.id.llItem7, R.id.llItemFbLike, R.id.llItemAdSync, R.id.llItemTnk})
    public void onClick(View view) {
        switch (view.getId()) {
            // Layout items 2 to 7 map to purchase indexes 1 to 6, one lower than the number in the
            // view id.
            case R.id.llItem2:
                activity.purchaseItem(1);
                break;

            case R.id.llItem3:
                activity.purchaseItem(2);
                break;

            case R.id.llItem4:
                activity.purchaseItem(3);
                break;

            case R.id.llItem5:
                activity.purchaseItem(4);
                break;

            case R.id.llItem6:
                activity.purchaseItem(5);
                break;

            case R.id.llItem7:
                activity.purchaseItem(6);
                break;

            case R.id.llItemFbLike:
                FbLikeDialog.showDialog(getContext());
                break;

            case R.id.llItemAdSync:
                showFpangAds();
                break;

            case R.id.llItemTnk:
                showTnkAds();
                break;
        }
    }

    /**
     * Runs on the main thread and reads the cached app.myInfo.point rather than anything in the
     * event, so whoever posts the event must update that value first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMyPointUpdated(PointUpdateEvent event) {
        m_tvMyPoint.setText(NumberFormat.getNumberInstance().format(app.myInfo.point));
    }
}
