/*
 * Edits the five SMS notification numbers on the shared host. Fields are filled from the host when
 * the screen opens, and the right button copies them back, saves the host and sends them in one
 * SMS.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.bean.Host;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.utils.UiHelper;

public class SmsSet extends BaseOtherActivity {
	private EditText et1, et2, et3, et4, et5;
	private Host host;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_set_sms);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		et5 = (EditText) findViewById(R.id.et5);
		host = MainActivity.mHost;
		et1.setText(host.getSms1());
		et2.setText(host.getSms2());
		et3.setText(host.getSms3());
		et4.setText(host.getSms4());
		et5.setText(host.getSms5());
	}
	@Override
	public void rightClick() {
		String sms1 = et1.getText().toString();
		String sms2 = et2.getText().toString();
		String sms3 = et3.getText().toString();
		String sms4 = et4.getText().toString();
		String sms5 = et5.getText().toString();
		// host is the same object as MainActivity.mHost, so these setters change the shared record
		// before it is saved.
		host.setSms1(sms1);
		host.setSms2(sms2);
		host.setSms3(sms3);
		host.setSms4(sms4);
		host.setSms5(sms5);
		MainActivity.mDb.modHost(host);
		StringBuilder sb = new StringBuilder();
		// The message is the header line and then five numbered lines. An empty field still
		// produces its line, e.g. "3." with nothing after it.
		sb.append(getString(R.string.sms_header)).append('\n');
		sb.append("1." + sms1).append('\n');
		sb.append("2." + sms2).append('\n');
		sb.append("3." + sms3).append('\n');
		sb.append("4." + sms4).append('\n');
		sb.append("5." + sms5);
		UiHelper.hideSoftInput(this, et5);
		Log.i("l8alarm","设置短信通知电话号码短信: " + sb.toString());
		SmsDispatcher.sendSms4Handle(this, sb.toString());
		mProgressDialog.show();
	}
}
