package com.minolio.smart.t2.activity.isc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

/**
 * Implements the dialog listener interfaces so the load-error dialog's buttons call back into this
 * activity; each callback ignores requestCode.
 */
public class IscCmsActivity extends BaseActivity implements
		ISimpleDialogListener, ISimpleDialogCancelListener {

	private EditText etSelf;
	private EditText etId;
	private TextView tvIp;
	private EditText etPort;
	private EditText etApn;
	private EditText etApnName;
	private EditText etApnPass;
	private Button btnExpertSetting;
	private Device mDevice;
	private DialogFragment reqDialog;
	private DialogFragment setDialog;
	/**
	 * One builder serves both progress dialogs; setMessage changes it before each show, so the
	 * loading and saving dialogs share its other settings.
	 */
	private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
	/**
	 * Built once in initView and shown again after each failed load; it is not cancelable, so the
	 * user must choose retry or exit.
	 */
	private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isc_cms);
		mDevice = (Device) getIntent().getSerializableExtra("_device");
		initToolbar();
		initView();
		// Runs last because setup needs mDevice and the builders created in initView.
		setup();
	}

	private void initView() {
		((TextView) findViewById(R.id.title)).setText(this.getTitle());
		etSelf = (EditText) findViewById(R.id.et_self);
		etId = (EditText) findViewById(R.id.et_id);
		tvIp = (TextView) findViewById(R.id.tv_ip);
		etPort = (EditText) findViewById(R.id.et_port);
		etApn = (EditText) findViewById(R.id.et_apn);
		etApnName = (EditText) findViewById(R.id.et_name);
		etApnPass = (EditText) findViewById(R.id.et_pass);
		btnExpertSetting = (Button) findViewById(R.id.btn_expert_setting);

		tvIp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(IscCmsActivity.this);
				builder.setTitle(R.string.select_ip);
				builder.setItems(R.array.ip_lists, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 picks the China address and 1 the USA one; any other index
						// leaves the text as it was.
						switch (which) {
						case 0:
							tvIp.setText(R.string.ip_china);
							break;
						case 1:
							tvIp.setText(R.string.ip_usa);
							break;
						default:
							break;
						}
					}
				});
				builder.show();
			}
		});

		btnExpertSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(IscCmsActivity.this, IscCmsEditableActivity.class);
				// Passes the same device on so the editable screen queries the same unit.
				i.putExtra("_device", mDevice);
				startActivity(i);
			}
		});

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
			// Type 1 maps to model "t2"; any other type, for example 0 or 3, is sent as "t0".
			obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
			obj.put("userid", "");
			obj.put("phoneid", WifiCore.getMobileMac());
			reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
			// The request runs off the UI thread; reqHandler receives the reply and dismisses
			// reqDialog.
			new Thread(new IscHelper(reqHandler, obj.toString())).start();
		} catch (JSONException e) {
		}

	}

	public void toDo() {
		int self = 0;
		try {
			// An empty or non-numeric field throws here and stops the save; "007" parses to 7 and
			// is sent as "7", and a signed value like "-1" is accepted.
			self = Integer.parseInt(etSelf.getText().toString());
		} catch (NumberFormatException e) {
			etSelf.setError(this.getString(R.string.hint_not_null));
			return;
		}
		String id = etId.getText().toString();
		// The host ID must be exactly six characters, of any kind.
		if (TextUtils.isEmpty(id) || id.length() != 6) {
			etId.setError(this.getString(R.string.hint_host_id_error));
			return;
		}

		String ip = tvIp.getText().toString();
		if(TextUtils.isEmpty(ip)){
			ip = "0.0.0.0";
		}
		if (ip.indexOf(".") < 0 || ip.split("\\.").length != 4) {
			tvIp.setError(this.getString(R.string.hint_ip_error));
			return;
		}

		String portStr = etPort.getText().toString();
		if(TextUtils.isEmpty(portStr)){
			// An empty port is sent as 0.
			portStr = "0";
		}
		int port = 0;
		try {
			port = Integer.parseInt(portStr);
		} catch (NumberFormatException e) {
			etPort.setError(this.getString(R.string.hint_port_error));
			return;
		}

		// Repeats the identifying fields from setup, then adds the values validated above, with
		// numbers sent as strings.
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
			// Starts the save on a new thread; setHandler dismisses this dialog and reports the
			// result.
			setDialog = progressDialogBuilder.setMessage(R.string.saveing).show();
			new Thread(new IscHelper(setHandler, obj.toString())).start();
		} catch (JSONException e) {
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * handleMessage runs there and may update the views.
	 */
	private Handler reqHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismisses only while the fragment is resumed, so a reply that arrives while the
			// activity is paused leaves the dialog in place.
			if (reqDialog != null && reqDialog.isResumed()) {
				reqDialog.dismiss();
			}
			// A null reply shows the retry/exit dialog. getString throws at the first missing key,
			// so fields before it take the new values and the rest keep the old ones.
			if (msg.obj != null) {
				String result = (String) msg.obj;
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					etSelf.setText(obj.getString("sa_selfcheck"));
					etId.setText(obj.getString("sa_hostid"));
					tvIp.setText(obj.getString("sa_cmsip"));
					etPort.setText(obj.getString("sa_cmsport"));
					etApn.setText(obj.getString("sa_apn"));
					etApnName.setText(obj.getString("sa_apnuser"));
					etApnPass.setText(obj.getString("sa_apnpwd"));
				} catch (JSONException e) {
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
					// Only a result of "0" counts as success; any other value, a missing key or
					// unparseable text shows the error toast.
					if (obj.getString("result").equals("0")) {
						UIHelper.toastShort(IscCmsActivity.this, R.string.setting_ok);
					} else {
						UIHelper.toastShort(IscCmsActivity.this, R.string.setting_err);
					}
				} catch (JSONException e) {
					UIHelper.toastShort(IscCmsActivity.this, R.string.setting_err);
				}
			} else {
				UIHelper.toastShort(IscCmsActivity.this, R.string.setting_err);
			}
		}
	};

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Retry on the load-error dialog sends the query again and shows a new loading dialog.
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
		// Cancelling a dialog closes the screen, as the exit button does.
		finish();
	}
}
