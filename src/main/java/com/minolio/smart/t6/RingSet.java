/*
 * Edits the host's ring volume and ring time. Both pickers start from the values stored on the
 * shared host, each picker change updates its label, and the right button stores both values,
 * saves the host and sends them by SMS.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.widget.NumberPicker;

public class RingSet extends BaseOtherActivity implements NumberPicker.OnValueChangeListener {
	private NumberPicker npVolume, npRingTime;
	private TextView tvVolume,tvRingTime;
	private String[] volumeValues;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_set_ring);
		tvVolume = (TextView) findViewById(R.id.text1);
		tvRingTime = (TextView) findViewById(R.id.text2);
		npVolume = (NumberPicker) findViewById(R.id.np1);
		npRingTime = (NumberPicker) findViewById(R.id.np2);
		// Volume is 0 or 1 and serves as an index into the ring_volume labels, both for the picker
		// and for the stored value.
		npVolume.setMaxValue(1);
		npVolume.setMinValue(0);
		volumeValues = getResources().getStringArray(R.array.ring_volume);
		npVolume.setDisplayedValues(volumeValues);
		npVolume.setOnValueChangedListener(this);
		npRingTime.setMinValue(1);
		npRingTime.setMaxValue(9);
		npRingTime.setOnValueChangedListener(this);
		tvVolume.setText(volumeValues[MainActivity.mHost.getVolume()]);
		// A stored ring time of 0 is shown and picked as 1, because the picker's range is 1 to 9.
		tvRingTime.setText((MainActivity.mHost.getRingTime() == 0 ? 1 : MainActivity.mHost.getRingTime()) + " " + getString(R.string.minute));
		npVolume.setValue(MainActivity.mHost.getVolume());
		npRingTime.setValue(MainActivity.mHost.getRingTime() == 0 ? 1 : MainActivity.mHost.getRingTime());
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		switch (picker.getId()) {
		case R.id.np1:
			// newVal indexes the labels set on npVolume in onCreate.
			tvVolume.setText(picker.getDisplayedValues()[newVal]);
			break;
		case R.id.np2:
			tvRingTime.setText(newVal + " " + getString(R.string.minute));
			break;
		}
	}
	
	@Override
	public void rightClick() {
		int volume = npVolume.getValue();
		int ringTime = npRingTime.getValue();
		MainActivity.mHost.setVolume(volume);
		MainActivity.mHost.setRingTime(ringTime);
		MainActivity.mDb.modHost(MainActivity.mHost);
		// The SMS has two lines: for example, volume 1 and ring time 5 give the volume header then
		// 1, a newline, then the ring-time header then 5.
		SmsDispatcher.sendSms4Handle(this, getString(R.string.volume_header)
				+ volume + "\n" + getString(R.string.ringTime_header) + ringTime);
		mProgressDialog.show();
	}
}
