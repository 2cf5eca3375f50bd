package com.minolio.smart.t2.activity.isc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.eiibio.api.dialogs.ISimpleDialogCancelListener;
import cn.eiibio.api.dialogs.ISimpleDialogListener;
import cn.eiibio.api.dialogs.ProgressDialogFragment;
import cn.eiibio.api.dialogs.SimpleDialogFragment;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.util.UIHelper;
import com.minolio.smart.t6.bean.Host;
import com.minolio.smart.t6.db.AppDB;

import org.json.JSONException;
import org.json.JSONObject;

public class IscSysActivity extends BaseActivity implements ISimpleDialogListener, ISimpleDialogCancelListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * reqDialog covers the first load and setDialog covers the save; each handler dismisses only
	 * its own dialog.
	 */
	private DialogFragment reqDialog, setDialog;
	private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
	private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;
	private Device mDevice;
	private TextView isc_version;
	private Host setHost;
	private AppDB db;
	/**
	 * Handles the reply to setup's read request. Only a "result" of "0" updates the views, and any
	 * other result changes nothing and shows nothing. A JSONException partway through leaves the
	 * fields already set in place.
	 */
	private Handler reqHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Allowing state loss dismisses the progress dialog also when the reply arrives in the
			// background.
			if (reqDialog != null) {
				reqDialog.dismissAllowingStateLoss();
			}

			if (msg.obj != null) {
				String result = (String) msg.obj;
				Log.e("系统设置返回值", result.toString());
				try {
					JSONObject obj = new JSONObject(result);
					if ("0".equals(obj.getString("result"))) {
						etSiren.setText(obj.getString("sa_sinretime"));
						etRing.setText(obj.getString("sa_rtimes"));
						etArmDelay.setText(obj.getString("sa_delayexit"));
						etAlarmDelay.setText(obj.getString("sa_delayentry"));
						etCallCount.setText(obj.getString("sa_redialtime"));
						// sa_version is looked up only when the raw text contains that key;
						// otherwise the version label keeps its current text.
						if (result.contains("sa_version")) {
							isc_version.setText("" + obj.getString("sa_version"));
						}
						// Times arrive as "hour:minute", so "8:30" gives 8 and 30. A value with no
						// colon such as "830" makes armTimeAry[1] throw, and a missing key throws
						// from getString; in both cases both fields fall back to "0".
						try {
							String[] armTimeAry = obj.getString("sa_autoarm").split(":");
							etArmHour.setText(armTimeAry[0]);
							etArmMinute.setText(armTimeAry[1]);
						} catch (Exception e) {
							etArmHour.setText("0");
							etArmMinute.setText("0");
						}
						try {
							String[] disarmTimeAry = obj.getString("sa_autodisarm").split(":");
							etDisarmHour.setText(disarmTimeAry[0]);
							etDisarmMinute.setText(disarmTimeAry[1]);
						} catch (Exception e) {
							etDisarmHour.setText("0");
							etDisarmMinute.setText("0");
						}
						// A flag of "1" means checked and any other value means unchecked. A
						// change to cbTimeAuto here fires onCheckedChanged, so the time fields'
						// enabled state follows the device's value.
						cbTimeAuto.setChecked("1".equals(obj.getString("sa_autoarmdisarmctrl")));
						cbAccompany.setChecked("1".equals(obj.getString("sa_rctone")));
						cbArmSms.setChecked("1".equals(obj.getString("sa_armdisarmsmsinfor")));
						cbAcNotify.setChecked("1".equals(obj.getString("sa_acsmsinfor")));

						spLanguage.setSelection(Integer.parseInt(obj.getString("sa_language")));
					}
				} catch (JSONException e) {
				}
			} else {
				// A null reply means the request failed. The dialog's positive button reruns setup
				// and its negative button finishes. onDestroy nulls the builder, so a reply that
				// arrives after destruction shows nothing.
				if (errorDialogBuilder != null) {
					errorDialogBuilder.showAllowingStateLoss();
				}
			}
		}
	};

	private Spinner spLanguage;
	private EditText etSiren, etRing, etArmDelay, etAlarmDelay, etCallCount, etArmHour, etArmMinute, etDisarmHour, etDisarmMinute;
	private CheckBox cbAccompany, cbArmSms, cbTimeAuto, cbAcNotify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isc_sys);
		mDevice = (Device) getIntent().getSerializableExtra("_device");
		db = new AppDB(this);
		initToolbar();
		initView();
		// setup must run after initView, because it uses progressDialogBuilder, and after mDevice
		// is read, because the request carries its id.
		setup();
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationIcon(R.mipmap._back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_ok:
			toDo();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(getTitle());
		isc_version = (TextView) findViewById(R.id.tv_isc_version);
		spLanguage = (Spinner) findViewById(R.id.sp_language);
		etSiren = (EditText) findViewById(R.id.et_siren);
		etRing = (EditText) findViewById(R.id.et_ring);

		etArmDelay = (EditText) findViewById(R.id.et_arm_delay);
		etAlarmDelay = (EditText) findViewById(R.id.et_alarm_delay);
		etCallCount = (EditText) findViewById(R.id.et_call_count);
		etArmHour = (EditText) findViewById(R.id.et_arm_time_m);
		etArmMinute = (EditText) findViewById(R.id.et_arm_time_s);
		etDisarmHour = (EditText) findViewById(R.id.et_disarm_time_m);
		etDisarmMinute = (EditText) findViewById(R.id.et_disarm_time_s);

		cbAccompany = (CheckBox) findViewById(R.id.cb_accompany);
		cbArmSms = (CheckBox) findViewById(R.id.cb_bufang_sms);
		cbTimeAuto = (CheckBox) findViewById(R.id.cb_time_auto);
		cbAcNotify = (CheckBox) findViewById(R.id.cb_ac_notify);

		cbTimeAuto.setOnCheckedChangeListener(this);

		// One progress builder serves both load and save, and its message is set again before each
		// show.
		progressDialogBuilder = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(false);
		// A non-cancelable retry/exit dialog is shown when a load returns no reply; its buttons
		// call back into onPositiveButtonClicked and onNegativeButtonClicked.
		errorDialogBuilder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(false).setTitle(R.string.dialog_hint).setMessage(R.string.load_err).setPositiveButtonText(R.string.again).setNegativeButtonText(R.string.exit);
	}

	private void setup() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm2");
			obj.put("deviceid", mDevice.getDid());
			// Device type 1 is reported as "t2" and every other type as "t0".
			obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());

			reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
			// IscHelper runs off the main thread and answers through reqHandler, whose first step
			// dismisses reqDialog.
			new Thread(new IscHelper(reqHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
	}

	public void toDo() {
		// Fields are checked in screen order. The first bad field gets an error and stops the
		// save, so nothing is sent until every field parses. Empty or non-numeric text fails
		// parseInt. armdelay and alarmdelay are also capped at 255, hours at 23 and minutes at 59.
		int siren, ring, armdelay, alarmdelay, callcount, armHour, armMinute, disarmHour, disarmMinute;
		try {
			siren = Integer.parseInt(etSiren.getText().toString());
		} catch (NumberFormatException e) {
			etSiren.setError(getString(R.string.input_0_9));
			return;
		}
		try {
			ring = Integer.parseInt(etRing.getText().toString());
		} catch (NumberFormatException e) {
			etRing.setError(getString(R.string.input_0_9));
			return;
		}
		try {
			armdelay = Integer.parseInt(etArmDelay.getText().toString());
		} catch (NumberFormatException e) {
			etArmDelay.setError(getString(R.string.input_0_255));
			return;
		}
		if (armdelay > 255) {
			etArmDelay.setError(getString(R.string.input_0_255));
			return;
		}
		try {
			alarmdelay = Integer.parseInt(etAlarmDelay.getText().toString());
		} catch (NumberFormatException e) {
			etAlarmDelay.setError(getString(R.string.input_0_255));
			return;
		}
		if (alarmdelay > 255) {
			etAlarmDelay.setError(getString(R.string.input_0_255));
			return;
		}
		try {
			callcount = Integer.parseInt(etCallCount.getText().toString());
		} catch (NumberFormatException e) {
			etCallCount.setError(getString(R.string.input_0_9));
			return;
		}
		try {
			// etArmHour holds the part before the colon (0..23) and etArmMinute the part after
			// (0..59).
			armHour = Integer.parseInt(etArmHour.getText().toString());
		} catch (NumberFormatException e) {
			etArmHour.setError(getString(R.string.input_0_23));
			return;
		}
		if (armHour > 23) {
			etArmHour.setError(getString(R.string.input_0_23));
			return;
		}
		try {
			armMinute = Integer.parseInt(etArmMinute.getText().toString());
		} catch (NumberFormatException e) {
			etArmMinute.setError(getString(R.string.input_0_59));
			return;
		}
		if (armMinute > 59) {
			etArmMinute.setError(getString(R.string.input_0_59));
			return;
		}
		try {
			disarmHour = Integer.parseInt(etDisarmHour.getText().toString());
		} catch (NumberFormatException e) {
			etDisarmHour.setError(getString(R.string.input_0_23));
			return;
		}
		if (disarmHour > 23) {
			etDisarmHour.setError(getString(R.string.input_0_23));
			return;
		}
		try {
			disarmMinute = Integer.parseInt(etDisarmMinute.getText().toString());
		} catch (NumberFormatException e) {
			etDisarmMinute.setError(getString(R.string.input_0_59));
			return;
		}
		if (disarmMinute > 59) {
			etDisarmMinute.setError(getString(R.string.input_0_59));
			return;
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm2");
			obj.put("deviceid", mDevice.getDid());
			obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());

			obj.put("sa_sinretime", String.valueOf(siren));
			obj.put("sa_rtimes", String.valueOf(ring));
			obj.put("sa_delayexit", String.valueOf(armdelay));
			obj.put("sa_delayentry", String.valueOf(alarmdelay));
			obj.put("sa_redialtime", String.valueOf(callcount));
			// Times go back as unpadded "hour:minute", so 7 and 5 give "7:5", which reqHandler's
			// split reads back as 7 and 5.
			obj.put("sa_autoarm", armHour + ":" + armMinute);
			obj.put("sa_autodisarm", disarmHour + ":" + disarmMinute);
			// Checkboxes are sent as "1" or "0", the same encoding reqHandler reads.
			obj.put("sa_autoarmdisarmctrl", cbTimeAuto.isChecked() ? "1" : "0");
			obj.put("sa_rctone", cbAccompany.isChecked() ? "1" : "0");
			obj.put("sa_armdisarmsmsinfor", cbArmSms.isChecked() ? "1" : "0");
			obj.put("sa_acsmsinfor", cbAcNotify.isChecked() ? "1" : "0");
			obj.put("sa_language", String.valueOf(spLanguage.getSelectedItemPosition()));
			// The save uses setHandler, so its reply only shows a toast and never refills the
			// fields.
			setDialog = progressDialogBuilder.setMessage(R.string.saveing).show();
			new Thread(new IscHelper(setHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		errorDialogBuilder = null;
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		setup();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		finish();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * Only cbTimeAuto is registered, so this ties the auto arm/disarm times to that box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		etArmHour.setEnabled(isChecked);
		etArmMinute.setEnabled(isChecked);
		etDisarmHour.setEnabled(isChecked);
		etDisarmMinute.setEnabled(isChecked);
	}

	@Override
	public void onCancelled(int requestCode) {
		// Cancelling a dialog that reports to this listener closes the screen, just as the exit
		// button does.
		finish();
	}

	/**
	 * Handles the save reply. A "result" of "0" shows a success toast, and any other value or a
	 * null reply shows a failure toast. Unparsable JSON shows nothing. The progress dialog is
	 * dismissed only while it is resumed.
	 */
	private Handler setHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (setDialog != null && setDialog.isResumed()) {
				setDialog.dismiss();
			}
			if (msg.obj != null) {
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getString("result").equals("0")) {
						UIHelper.toastShort(IscSysActivity.this, R.string.setting_ok);
					} else {
						UIHelper.toastShort(IscSysActivity.this, R.string.setting_err);
					}
				} catch (JSONException e) {
				}
			} else {
				UIHelper.toastShort(IscSysActivity.this, R.string.setting_err);
			}
		}
	};
}
