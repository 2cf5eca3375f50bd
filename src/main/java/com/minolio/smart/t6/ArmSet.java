package com.minolio.smart.t6;

import android.os.Bundle;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.widget.NumberPicker;

/**
 * Edits the alarm delay (np1) and the arm delay (np2), each 0 to 300 seconds, on the shared
 * MainActivity host.
 */
public class ArmSet extends BaseOtherActivity implements NumberPicker.OnValueChangeListener {

    private TextView tv1, tv2;
    private NumberPicker np1, np2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_set_arm);
        tv1 = (TextView) findViewById(R.id.text1);
        tv2 = (TextView) findViewById(R.id.text2);
        np1 = (NumberPicker) findViewById(R.id.np1);
        np2 = (NumberPicker) findViewById(R.id.np2);
        np1.setMaxValue(300);
        np1.setMinValue(0);
        np1.setValue(MainActivity.mHost.getAlarmDelay());
        np1.setOnValueChangedListener(this);

        np2.setMinValue(0);
        np2.setMaxValue(300);
        np2.setValue(MainActivity.mHost.getArmDelay());
        np2.setOnValueChangedListener(this);

        // Labels start from the host values; after this only onValueChange keeps them in step with
        // the pickers.
        tv1.setText(MainActivity.mHost.getAlarmDelay() + " " + getString(R.string.second));
        tv2.setText(MainActivity.mHost.getArmDelay() + " " + getString(R.string.second));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        switch (picker.getId()) {
            case R.id.np1:
                tv1.setText(newVal + " " + getString(R.string.second));
                break;

            case R.id.np2:
                tv2.setText(newVal + " " + getString(R.string.second));
                break;
        }
    }

    @Override
    public void rightClick() {
        int alarmDelay = np1.getValue();
        int armDelay = np2.getValue();
        // Host is updated in memory, then stored, then sent, so the device gets the same values
        // kept locally. With 30 and 60 the body is alarm_delay_header + "30", a newline, then
        // arm_delay_header + "60".
        MainActivity.mHost.setAlarmDelay(alarmDelay);
        MainActivity.mHost.setArmDelay(armDelay);
        MainActivity.mDb.modHost(MainActivity.mHost);
        SmsDispatcher.sendSms4Handle(ArmSet.this, getString(R.string.alarm_delay_header)
                + alarmDelay + "\n" + getString(R.string.arm_delay_header) + armDelay);
        // The message was already set by rightClick(View) before this method runs.
        mProgressDialog.show();
    }

}
