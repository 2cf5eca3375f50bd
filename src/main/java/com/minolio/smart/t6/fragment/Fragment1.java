/*
 * Shows three selectable panels for the host states arm, home and disarm, plus two buttons, and
 * turns each tap into an SMS command sent through SmsDispatcher.sendSms4Handle. The panel
 * highlighted at start comes from the stored state of MainActivity.mHost. A tap on a panel not
 * already selected updates the highlight, stores the new state in mHost, persists it with
 * MainActivity.mDb.modHost and shows MainActivity's progress dialog before sending. The stored
 * state therefore changes before any send or delivery result arrives.
 */
package com.minolio.smart.t6.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.MainActivity;
import com.minolio.smart.t6.core.SmsDispatcher;

public class Fragment1 extends Fragment implements View.OnClickListener {
    private RelativeLayout layoutArm, layoutHome, layoutDisarm;
    private TextView tvArm, tvHomeArm, tvHomeDisarm, tvDisarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.t6_page_1, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        layoutArm = (RelativeLayout) view.findViewById(R.id.layout1);
        layoutArm.setOnClickListener(this);

        layoutHome = (RelativeLayout) view.findViewById(R.id.layout2);
        layoutHome.setOnClickListener(this);

        layoutDisarm = (RelativeLayout) view.findViewById(R.id.layout3);
        layoutDisarm.setOnClickListener(this);

        view.findViewById(R.id.text1).setOnClickListener(this);
        view.findViewById(R.id.text2).setOnClickListener(this);

        tvArm = (TextView) view.findViewById(R.id.tv_arm);
        tvHomeArm = (TextView) view.findViewById(R.id.tv_home_arm);
        tvHomeDisarm = (TextView) view.findViewById(R.id.tv_home_disarm);
        tvDisarm = (TextView) view.findViewById(R.id.tv_disarm);

        // State 1 shows armed and 2 shows home; any other value, including 0, shows disarmed.
        // MainActivity.mHost must be set before this view is created.
        switch (MainActivity.mHost.getHostState()) {
            case 1:
                textView4Arm();
                break;
            case 2:
                textView4Home();
                break;
            default:
                textView4Disarm();
                break;
        }
    }

    /**
     * Each textView4 method selects exactly one panel and sets the four labels to a pattern that
     * onClick later reads to tell the current state; armed leaves only tvHomeArm selected.
     */
    private void textView4Arm() {
        layoutArm.setSelected(true);
        layoutHome.setSelected(false);
        layoutDisarm.setSelected(false);

        tvArm.setSelected(false);
        tvHomeArm.setSelected(true);

        tvHomeDisarm.setSelected(false);
        tvDisarm.setSelected(false);
    }

    /**
     * Home is the only state with tvHomeDisarm selected, which onClick uses to skip a repeated
     * home tap.
     */
    private void textView4Home() {
        layoutArm.setSelected(false);
        layoutHome.setSelected(true);
        layoutDisarm.setSelected(false);

        tvArm.setSelected(true);
        tvHomeArm.setSelected(false);

        tvHomeDisarm.setSelected(true);
        tvDisarm.setSelected(false);
    }

    /**
     * Disarmed is the only state with tvDisarm selected.
     */
    private void textView4Disarm() {
        layoutArm.setSelected(false);
        layoutHome.setSelected(false);
        layoutDisarm.setSelected(true);

        tvArm.setSelected(true);
        tvHomeArm.setSelected(false);

        tvHomeDisarm.setSelected(false);
        tvDisarm.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two buttons send their command every time, without changing the selection or the
            // stored state.
            case R.id.text1:
                if (null != MainActivity.mProgressDialog && !MainActivity.mProgressDialog.isShowing()) {
                    MainActivity.mProgressDialog.show();
                }
                SmsDispatcher.sendSms4Handle(getActivity(), "4");
                break;
            case R.id.text2:
                if (null != MainActivity.mProgressDialog && !MainActivity.mProgressDialog.isShowing()) {
                    MainActivity.mProgressDialog.show();
                }
                SmsDispatcher.sendSms4Handle(getActivity(), "3");
                break;
            case R.id.layout2:
                // Example: from disarmed, tvHomeDisarm is unselected, so the tap switches to home,
                // stores state 2 and sends "2"; a second tap finds it selected and does nothing.
                if (!tvHomeDisarm.isSelected()) {
                    textView4Home();
                    MainActivity.mHost.setHostState(2);
                    MainActivity.mDb.modHost(MainActivity.mHost);
                    if (null != MainActivity.mProgressDialog && !MainActivity.mProgressDialog.isShowing()) {
                        MainActivity.mProgressDialog.show();
                    }
                    SmsDispatcher.sendSms4Handle(getActivity(), "2");
                }
                break;
            case R.id.layout1:
                // tvArm is unselected only while armed, so this acts from home or disarmed and
                // ignores a repeated arm tap.
                if (tvArm.isSelected()) {
                    textView4Arm();
                    MainActivity.mHost.setHostState(1);
                    MainActivity.mDb.modHost(MainActivity.mHost);
                    if (null != MainActivity.mProgressDialog && !MainActivity.mProgressDialog.isShowing()) {
                        MainActivity.mProgressDialog.show();
                    }
                    SmsDispatcher.sendSms4Handle(getActivity(), "1");
                }
                break;
            case R.id.layout3:
                // Skipped while already disarmed; otherwise stores state 0 and sends "0".
                if (!tvDisarm.isSelected()) {
                    textView4Disarm();
                    MainActivity.mHost.setHostState(0);
                    MainActivity.mDb.modHost(MainActivity.mHost);
                    if (null != MainActivity.mProgressDialog && !MainActivity.mProgressDialog.isShowing()) {
                        MainActivity.mProgressDialog.show();
                    }
                    SmsDispatcher.sendSms4Handle(getActivity(), "0");
                }
                break;
        }
    }
}
