package com.minolio.smart.t2.activity.isc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IscTelActivity extends BaseActivity implements ISimpleDialogListener {
	private DialogFragment reqDialog, setDialog;
	private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
	private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;
	private Device mDevice;
	private Host setHost;
	private AppDB db;
	/**
	 * Expects at least 6 "sa_tele" and 2 "sa_sms" entries. With fewer or none, getJSONObject or
	 * getJSONArray throws, fields already set stay filled, and the database update is skipped. A null
	 * reply shows the retry/exit dialog.
	 */
	private Handler reqHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (reqDialog != null && reqDialog.isResumed()) {
				reqDialog.dismiss();
			}

			if (msg.obj != null) {
				String result = (String) msg.obj;
				try {
					JSONObject obj = new JSONObject(result);
					JSONArray ary = obj.getJSONArray("sa_tele");
					String tel1 = ary.getJSONObject(0).getString("tel");
					String tel2 = ary.getJSONObject(1).getString("tel");
					String tel3 = ary.getJSONObject(2).getString("tel");
					String tel4 = ary.getJSONObject(3).getString("tel");
					String tel5 = ary.getJSONObject(4).getString("tel");
					String tel6 = ary.getJSONObject(5).getString("tel");
					etTel1.setText(tel1);
					etTel2.setText(tel2);
					etTel3.setText(tel3);
					etTel4.setText(tel4);
					etTel5.setText(tel5);
					etTel6.setText(tel6);
					ary = obj.getJSONArray("sa_sms");
					String sms1 = ary.getJSONObject(0).getString("tel");
					String sms2 = ary.getJSONObject(1).getString("tel");
					etSms1.setText(sms1);
					etSms2.setText(sms2);

					// The numbers are stored locally through AppDB, and this happens only after
					// both arrays have parsed.
					Host host = new Host();
					host.setTel1(tel1);
					host.setTel2(tel2);
					host.setTel3(tel3);
					host.setTel4(tel4);
					host.setTel5(tel5);
					host.setSms1(sms1);
					host.setSms2(sms2);
					db.modHostTelAndSms(host);
				} catch (JSONException e) {
				}
			} else {
				// A null reply means the request failed; retry reruns req and exit finishes.
				errorDialogBuilder.showAllowingStateLoss();
			}
		}
	};

	private EditText etTel1, etTel2, etTel3, etTel4, etTel5, etTel6, etSms1, etSms2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isc_tel);
		mDevice = (Device) getIntent().getSerializableExtra("_device");
		initToolbar();
		// initView must come before req, because req shows a dialog through progressDialogBuilder.
		initView();
		req();
		// db is assigned after req starts. reqHandler was created on the main thread and runs only
		// after onCreate returns, so db is set by the time the reply is stored.
		db = new AppDB(this);
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(getTitle());
		etTel1 = (EditText) findViewById(R.id.et_tel1);
		etTel2 = (EditText) findViewById(R.id.et_tel2);
		etTel3 = (EditText) findViewById(R.id.et_tel3);
		etTel4 = (EditText) findViewById(R.id.et_tel4);
		etTel5 = (EditText) findViewById(R.id.et_tel5);
		etTel6 = (EditText) findViewById(R.id.et_tel6);

		etSms1 = (EditText) findViewById(R.id.et_sms1);
		etSms2 = (EditText) findViewById(R.id.et_sms2);

		progressDialogBuilder = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(false);
		errorDialogBuilder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(false).setTitle(R.string.dialog_hint).setMessage(R.string.load_err).setPositiveButtonText(R.string.again).setNegativeButtonText(R.string.exit);
	}

	private void req() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm4");
			obj.put("deviceid", mDevice.getDid());
			// Unlike the system settings screen, this request always reports the model as "t2".
			obj.put("modelid", "t2");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());

			reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
			new Thread(new IscHelper(reqHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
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

	public void toDo() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm4");
			obj.put("deviceid", mDevice.getDid());
			obj.put("modelid", "t2");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());

			JSONArray ary = new JSONArray();
			// Each number becomes {"tel": text} in field order, so index 0 holds etTel1, matching
			// the indexes reqHandler reads. Empty fields are sent as empty strings.
			String[] telAry = {
					etTel1.getText().toString(),
					etTel2.getText().toString(),
					etTel3.getText().toString(),
					etTel4.getText().toString(),
					etTel5.getText().toString(),
					etTel6.getText().toString()
			};
			for (int i = 0; i < telAry.length; i++) {
				JSONObject o = new JSONObject();
				o.put("tel", telAry[i]);
				ary.put(o);
			}
			obj.put("sa_tele", ary);

			ary = new JSONArray();
			String[] smsAry = {
					etSms1.getText().toString(),
					etSms2.getText().toString()
			};
			for (int i = 0; i < smsAry.length; i++) {
				JSONObject o = new JSONObject();
				o.put("tel", smsAry[i]);
				ary.put(o);
			}
			obj.put("sa_sms", ary);

			// The save reply goes to setHandler, which only shows a toast and leaves the fields as
			// they are.
			new Thread(new IscHelper(setHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
	}

	/**
	 * Shows the loading dialog before its background step and treats the returned bytes as the
	 * load result.
	 */
	private class ReadTelTask extends AsyncTask<Void, Void, byte[]> {
		private DialogFragment dialog;

		@Override
		protected void onPreExecute() {
			dialog = progressDialogBuilder.setMessage(R.string.loading).show();
		}

		@Override
		protected byte[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// A null or zero-length result counts as a failed load and opens the retry/exit
			// dialog; the progress dialog is dismissed only while it is resumed.
			boolean bException = (result == null || result.length == 0);
			if (bException) {
				errorDialogBuilder.show();
			}
			if (dialog != null && dialog.isResumed()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (db != null) {
			db.close();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Retry reloads the numbers from the device; it does not resend the edited values.
		req();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		finish();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	/**
	 * A "result" of "0" shows a success toast and any other value shows a failure toast. A null
	 * reply opens the retry/exit dialog, whose retry reloads through req.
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
						UIHelper.toastShort(IscTelActivity.this, R.string.setting_ok);
					} else {
						UIHelper.toastShort(IscTelActivity.this, R.string.setting_err);
					}
				} catch (JSONException e) {
				}
			} else {
				errorDialogBuilder.show();
			}
		}
	};
}
