/*
 * Edits the five alarm phone numbers on the shared host. The fields start with the host's stored
 * values, and the right button writes them back, saves the host and sends all five in one SMS.
 */
package com.minolio.smart.t6;

import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.bean.Host;
import com.minolio.smart.t6.core.SmsDispatcher;
import com.minolio.smart.t6.utils.UiHelper;

public class TelSet extends BaseOtherActivity {
	private EditText et1, et2, et3, et4, et5;
	private Host host;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t6_set_tel);
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		et4 = (EditText) findViewById(R.id.et4);
		et5 = (EditText) findViewById(R.id.et5);
		host = MainActivity.mHost;
		et1.setText(host.getTel1());
		et2.setText(host.getTel2());
		et3.setText(host.getTel3());
		et4.setText(host.getTel4());
		et5.setText(host.getTel5());
	}
	@Override
	public void rightClick() {
		String tel1 = et1.getText().toString();
		String tel2 = et2.getText().toString();
		String tel3 = et3.getText().toString();
		String tel4 = et4.getText().toString();
		String tel5 = et5.getText().toString();
		// host is MainActivity.mHost itself, so the shared record changes before it is saved.
		host.setTel1(tel1);
		host.setTel2(tel2);
		host.setTel3(tel3);
		host.setTel4(tel4);
		host.setTel5(tel5);
		MainActivity.mDb.modHost(host);
		UiHelper.hideSoftInput(this, et5);
		StringBuilder sb = new StringBuilder();
		// The message is the header line and then lines "1." to "5.". Blank numbers still take
		// their numbered line.
		sb.append(getString(R.string.tel_header)).append('\n');
		sb.append("1." + tel1).append('\n');
		sb.append("2." + tel2).append('\n');
		sb.append("3." + tel3).append('\n');
		sb.append("4." + tel4).append('\n');
		sb.append("5." + tel5);
		Log.i("l8alarm", "设置报警号码短信: " + sb.toString());
		SmsDispatcher.sendSms4Handle(this, sb.toString());
		mProgressDialog.show();
	}
}
