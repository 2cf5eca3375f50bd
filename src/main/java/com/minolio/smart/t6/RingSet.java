package com.minolio.smart.t6;

import android.os.Bundle;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.widget.NumberPicker;

public class RingSet extends BaseOtherActivity implements NumberPicker.OnValueChangeListener {
	private NumberPicker np1, np2;
	private TextView tv1,tv2;
	private String[] volumeValues;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_set_ring);
		tv1 = (TextView) findViewById(R.id.text1);
		tv2 = (TextView) findViewById(R.id.text2);
		np1 = (NumberPicker) findViewById(R.id.np1);
		np2 = (NumberPicker) findViewById(R.id.np2);
		// Two positions, 0 and 1, each used as an index into volumeValues. The array needs at
		// least two entries.
		np1.setMaxValue(1);
		np1.setMinValue(0);
		volumeValues = getResources().getStringArray(R.array.ring_volume);
		np1.setDisplayedValues(volumeValues);
		np1.setOnValueChangedListener(this);
		np2.setMinValue(1);
		np2.setMaxValue(9);
		np2.setOnValueChangedListener(this);
		// The stored volume indexes the label array directly, so it must lie in the array's range.
		tv1.setText(volumeValues[MainActivity.mHost.getVolume()]);
		// A stored ring time of 0 is shown and preselected as 1, the picker's minimum.
		tv2.setText((MainActivity.mHost.getRingTime() == 0 ? 1 : MainActivity.mHost.getRingTime()) + " " + getString(R.string.minute));
		np1.setValue(MainActivity.mHost.getVolume());
		np2.setValue(MainActivity.mHost.getRingTime() == 0 ? 1 : MainActivity.mHost.getRingTime());
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.np1:
			// newVal indexes the labels set on np1 in onCreate.
			tv1.setText(picker.getDisplayedValues()[newVal]);
			break;
		case R.id.np2:
			tv2.setText(newVal + " " + getString(R.string.minute));
			break;
		}
	}
	
	@Override
	public void rightClick() {
		int volume = np1.getValue();
		int ringTime = np2.getValue();
		// Save locally first, then send "volume header + volume", a newline, and "ring time header
		// + minutes".
		MainActivity.mHost.setVolume(volume);
		MainActivity.mHost.setRingTime(ringTime);
		MainActivity.mDb.modHost(MainActivity.mHost);
		SmsDispatcher.sendSms4Handle(this, getString(R.string.volume_header)
				+ volume + "\n" + getString(R.string.ringTime_header) + ringTime);
		mProgressDialog.show();
	}
}
