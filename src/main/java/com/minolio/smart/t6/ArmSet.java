/*
 * Lets the user pick an alarm delay and an arm delay, each from 0 to 300 seconds, starting from
 * the values on the shared MainActivity.mHost. The labels follow the pickers as they move. The
 * right button writes both values back to the host, saves it to the database, sends them by SMS
 * and then shows the progress dialog inherited from BaseOtherActivity. MainActivity.mHost and mDb
 * must already be set, as MainActivity sets them, before this screen opens.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.widget.NumberPicker;

public class ArmSet extends BaseOtherActivity implements NumberPicker.OnValueChangeListener {

    private TextView tvAlarmDelay, tvArmDelay;
    private NumberPicker npAlarmDelay, npArmDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_set_arm);
        tvAlarmDelay = (TextView) findViewById(R.id.text1);
        tvArmDelay = (TextView) findViewById(R.id.text2);
        npAlarmDelay = (NumberPicker) findViewById(R.id.np1);
        npArmDelay = (NumberPicker) findViewById(R.id.np2);
        npAlarmDelay.setMaxValue(300);
        npAlarmDelay.setMinValue(0);
        npAlarmDelay.setValue(MainActivity.mHost.getAlarmDelay());
        npAlarmDelay.setOnValueChangedListener(this);

        npArmDelay.setMinValue(0);
        npArmDelay.setMaxValue(300);
        npArmDelay.setValue(MainActivity.mHost.getArmDelay());
        npArmDelay.setOnValueChangedListener(this);

        tvAlarmDelay.setText(MainActivity.mHost.getAlarmDelay() + " " + getString(R.string.second));
        tvArmDelay.setText(MainActivity.mHost.getArmDelay() + " " + getString(R.string.second));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Both pickers share this listener, so the view id decides which label to refresh.
        switch (picker.getId()) {
            case R.id.np1:
                tvAlarmDelay.setText(newVal + " " + getString(R.string.second));
                break;

            case R.id.np2:
                tvArmDelay.setText(newVal + " " + getString(R.string.second));
                break;
        }
    }

    @Override
    public void rightClick() {
        int alarmDelay = npAlarmDelay.getValue();
        int armDelay = npArmDelay.getValue();
        MainActivity.mHost.setAlarmDelay(alarmDelay);
        MainActivity.mHost.setArmDelay(armDelay);
        MainActivity.mDb.modHost(MainActivity.mHost);
        // Two lines go out: with values 30 and 10 the body is the alarm header, "30", a newline,
        // the arm header, then "10".
        SmsDispatcher.sendSms4Handle(ArmSet.this, getString(R.string.alarm_delay_header)
                + alarmDelay + "\n" + getString(R.string.arm_delay_header) + armDelay);
        mProgressDialog.show();
    }

}
