/*
 * Shows an overlay for choosing between the world and domestic live areas. The caller passes a
 * listener and the current area through newInstance, and onCreateView highlights the matching
 * button. Tapping either button re-highlights, notifies the listener with the tapped image view,
 * then asks MainActivity to pop the back stack. Tapping the surrounding view only pops.
 */
package com.ixlefen.meeting.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlefen.meeting.MyApplication;
import com.ixlefen.meeting.R;
import com.ixlefen.meeting.activity.MainActivity;

public class LiveAreaSelectFragment extends Fragment {

    View.OnClickListener listener;
    @BindView(R.id.ivWorld)
    ImageView m_ivWorld;
    @BindView(R.id.ivDomestic)
    ImageView m_ivDomestic;

    /**
     * -1 stands for world; any other value highlights domestic.
     */
    int selectedArea = -1;

    MyApplication app;
    MainActivity activity;

    public static LiveAreaSelectFragment newInstance(View.OnClickListener listener, int selectedArea) {
        LiveAreaSelectFragment fragment = new LiveAreaSelectFragment();
        fragment.listener = listener;
        fragment.selectedArea = selectedArea;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_live_area_select, container, false);
        ButterKnife.bind(this, root);

        app = (MyApplication) getContext().getApplicationContext();
        activity = (MainActivity) getActivity();

        updateFilterButtons();

        return root;
    }

    void updateFilterButtons() {
        if (selectedArea == -1) {
            m_ivWorld.setImageResource(R.drawable.btn_filter_select);
            m_ivDomestic.setImageResource(R.drawable.btn_filter_default);
        } else {
            m_ivWorld.setImageResource(R.drawable.btn_filter_default);
            m_ivDomestic.setImageResource(R.drawable.btn_filter_select);
        }
    }

    @OnClick(R.id.btWorld)
    void onWorld() {
        m_ivWorld.setImageResource(R.drawable.btn_filter_select);
        m_ivDomestic.setImageResource(R.drawable.btn_filter_default);

        // The listener receives m_ivWorld here and m_ivDomestic in onDomestic, so the view it gets
        // identifies the choice.
        if (listener != null)
            listener.onClick(m_ivWorld);

        // The pop is requested only after the listener has run, so the choice is handled before
        // the overlay goes.
        activity.popBackStackIfNeeded();
    }

    @OnClick(R.id.btDomestic)
    void onDomestic() {
        m_ivWorld.setImageResource(R.drawable.btn_filter_default);
        m_ivDomestic.setImageResource(R.drawable.btn_filter_select);

        if (listener != null)
            listener.onClick(m_ivDomestic);

        activity.popBackStackIfNeeded();
    }

    /**
     * Tapping outside the buttons leaves both the highlight and the listener untouched.
     */
    @OnClick(R.id.vwFragment)
    void onViewClick() {
        activity.popBackStackIfNeeded();
    }
}
