package com.minolio.smart.t2.activity.isc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class IscCmsEditableActivity extends BaseActivity implements
		ISimpleDialogListener, ISimpleDialogCancelListener {

	private EditText etSelf;
	private EditText etId;
	private EditText etIp;
	private EditText etPort;
	private EditText etApn;
	private EditText etApnName;
	private EditText etApnPass;
	private Device mDevice;
	private DialogFragment reqDialog;
	private DialogFragment setDialog;
	private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
	private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isc_cms_editable);
		mDevice = (Device) getIntent().getSerializableExtra("_device");
		initToolbar();
		initView();
		// Called after initView because it shows a dialog from progressDialogBuilder.
		setup();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(this.getTitle());
		etSelf = (EditText) findViewById(R.id.et_self);
		etId = (EditText) findViewById(R.id.et_id);
		etIp = (EditText) findViewById(R.id.et_ip);
		etPort = (EditText) findViewById(R.id.et_port);
		etApn = (EditText) findViewById(R.id.et_apn);
		etApnName = (EditText) findViewById(R.id.et_name);
		etApnPass = (EditText) findViewById(R.id.et_pass);

		progressDialogBuilder = ProgressDialogFragment.createBuilder(this, this.getSupportFragmentManager()).setCancelableOnTouchOutside(false);
		errorDialogBuilder = SimpleDialogFragment.createBuilder(this, this.getSupportFragmentManager()).setCancelable(false).setTitle(R.string.dialog_hint).setMessage(R.string.load_err).setPositiveButtonText(R.string.again).setNegativeButtonText(R.string.exit);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mToolbar.setNavigationIcon(R.mipmap._back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_confirm, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		case R.id.menu_ok:
			toDo();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setup() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm3");
			obj.put("deviceid", mDevice.getDid());
			// Type 1 is sent as "t2"; every other type value is sent as "t0".
			obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());
			reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
			// Off the UI thread; the reply comes back to reqHandler, which closes reqDialog.
			new Thread(new IscHelper(reqHandler, obj.toString())).start();
		} catch (JSONException e) {
		}

	}

	public void toDo() {
		int self = 0;
		try {
			// Empty or non-numeric input throws and aborts the save; "05" becomes 5 and is sent as
			// "5".
			self = Integer.parseInt(etSelf.getText().toString());
		} catch (NumberFormatException e) {
			etSelf.setError(this.getString(R.string.hint_not_null));
			return;
		}
		String id = etId.getText().toString();
		// Exactly six characters are required; length alone is checked.
		if (TextUtils.isEmpty(id) || id.length() != 6) {
			etId.setError(this.getString(R.string.hint_host_id_error));
			return;
		}

		String ip = etIp.getText().toString();
		if(TextUtils.isEmpty(ip)){
			ip = "0.0.0.0";
		}
		if (ip.indexOf(".") < 0 || ip.split("\\.").length != 4) {
			etIp.setError(this.getString(R.string.hint_ip_error));
			return;
		}

		String portStr = etPort.getText().toString();
		if(TextUtils.isEmpty(portStr)){
			// A blank port is sent as 0; non-numeric text is rejected below.
			portStr = "0";
		}
		int port = 0;
		try {
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			etPort.setError(this.getString(R.string.hint_port_error));
			return;
		}

		// Reuses the identifying fields from setup and appends the validated settings as strings.
		try {
			JSONObject obj = new JSONObject();
			obj.put("command", "comm3");
			obj.put("deviceid", mDevice.getDid());
			obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());

			// 用户设置参数
			obj.put("sa_selfcheck", String.valueOf(self));
			obj.put("sa_hostid", id);
			obj.put("sa_cmsip", ip);
			obj.put("sa_cmsport", String.valueOf(port));
			obj.put("sa_apn", etApn.getText().toString());
			obj.put("sa_apnuser", etApnName.getText().toString());
			obj.put("sa_apnpwd", etApnPass.getText().toString());
			// The save thread reports to setHandler, which dismisses this dialog.
			setDialog = progressDialogBuilder.setMessage(R.string.saveing).show();
			new Thread(new IscHelper(setHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
	}

	/**
	 * Bound to the main thread's looper because the activity is constructed there, so it can
	 * update the fields.
	 */
	private Handler reqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Skips dismissal when the fragment is not resumed, so a late reply does not touch a
			// paused dialog.
			if (reqDialog != null && reqDialog.isResumed()) {
				reqDialog.dismiss();
			}
			if (msg.obj != null) {
				String result = (String) msg.obj;
				JSONObject obj = null;
				try {
					// getString throws at the first absent key, leaving earlier fields with the
					// new values and later ones unchanged before the error dialog appears.
					obj = new JSONObject(result);
					etSelf.setText(obj.getString("sa_selfcheck"));
					etId.setText(obj.getString("sa_hostid"));
					etIp.setText(obj.getString("sa_cmsip"));
					etPort.setText(obj.getString("sa_cmsport"));
					etApn.setText(obj.getString("sa_apn"));
					etApnName.setText(obj.getString("sa_apnuser"));
					etApnPass.setText(obj.getString("sa_apnpwd"));
				} catch (JSONException e) {
					// Bad JSON or a missing key is treated like no reply, offering retry or exit.
					errorDialogBuilder.showAllowingStateLoss();
				}
			} else {
				errorDialogBuilder.showAllowingStateLoss();
			}
		}
	};

	private Handler setHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (setDialog != null && setDialog.isResumed()) {
				setDialog.dismiss();
			}
			if (msg.obj != null) {
				String result = (String) msg.obj;
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					// Success requires the "result" value "0"; any other value or an exception
					// shows the error toast.
					if (obj.getString("result").equals("0")) {
						UIHelper.toastShort(IscCmsEditableActivity.this, R.string.setting_ok);
					} else {
						UIHelper.toastShort(IscCmsEditableActivity.this, R.string.setting_err);
					}
				} catch (JSONException e) {
					UIHelper.toastShort(IscCmsEditableActivity.this, R.string.setting_err);
				}
			} else {
				UIHelper.toastShort(IscCmsEditableActivity.this, R.string.setting_err);
			}
		}
	};

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Retry from the error dialog reruns the full query.
		setup();
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		finish();
	}

	@Override
	public void onNeutralButtonClicked(int requestCode) {

	}

	@Override
	public void onCancelled(int requestCode) {
		// A cancelled dialog ends the activity like the exit button.
		finish();
	}
}
