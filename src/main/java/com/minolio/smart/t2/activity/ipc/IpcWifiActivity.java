package com.minolio.smart.t2.activity.ipc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.WifiListener;
import com.minolio.smart.t2.bean.WifiModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpcWifiActivity extends BaseActivity implements View.OnClickListener, WifiListener {

	private static final String[] wifiSafes = new String[]{"WEP-NONE", "WEP", "WPA_PSK(AES)",
		"WPA_PSK(TKIP)", "WPA2_PSK(AES)", "WPA2_PSK(TKIP)"};

	private WifiModel wifiModel;
	/**
	 * Written by WifiScanResult and read by handler and the chooser. Only a scan-button click
	 * clears it, so it holds the entries of the latest scan.
	 */
	private List<WifiModel> wifiList = new ArrayList<WifiModel>();

	private TextView tvSsid, tvSafe, tvChannel;

	private View layout;
	private TextView tvSsid2, tvSafe2, tvChannel2;
	private EditText etPwd;

	private long userId;
	private ProgressDialog progressDialog;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Falls back to 0 when the intent has no "_userId"; every NativeCaller call on this screen
	    // passes this value.
	    userId = getIntent().getLongExtra("_userId", 0);

	    // 设置WIFI监听
	    BridgeService.setWifiListener(this);
	    // 发送获取命令
	    NativeCaller.GetParam(userId, IpcParams.GET_PARAM_WIFI);

	    setContentView(R.layout.ipc_wifi);
	    initToolbar();
		tvSsid = (TextView) findViewById(R.id.tv_ssid);
		tvSafe = (TextView) findViewById(R.id.tv_safe);
		tvChannel = (TextView) findViewById(R.id.tv_channel);
		findViewById(R.id.btn_wifi).setOnClickListener(this);

	    progressDialog = new ProgressDialog(this);
	    progressDialog.setCanceledOnTouchOutside(false);
	    layout = findViewById(R.id.layout);
	    tvSsid2 = (TextView) findViewById(R.id.tv_ssid2);
	    tvSafe2 = (TextView) findViewById(R.id.tv_safe2);
	    tvChannel2 = (TextView) findViewById(R.id.tv_channel2);
	    etPwd = (EditText) findViewById(R.id.et_pwd);
    }

	/**
	 * Each click starts a fresh scan. The list is emptied before the request, so entries from
	 * earlier scans are not shown a second time.
	 */
	public void onClick(View v) {
		progressDialog.setMessage(getString(R.string.load_ing));
		progressDialog.show();
		wifiList.clear();
		// 8212: scan for nearby networks
		NativeCaller.GetParam(userId, IpcParams.GET_WIFI_LIST);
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
			case android.R.id.home :
				finish();
				break;
			case R.id.menu_ok :
				toDo();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void toDo() {
		// The layout is shown only after a network is picked from the scan dialog.
		if (layout.getVisibility() != View.VISIBLE) {
			UIHelper.toastShort(IpcWifiActivity.this, R.string.has_choice_wifi);
			return;
		}

		String pwd = etPwd.getText().toString();
		if (TextUtils.isEmpty(pwd)) {
			UIHelper.toastShort(IpcWifiActivity.this, R.string.wifi_pwd_is_null);
			return;
		}

		// Stays 0 ("WEP-NONE") when the label matches no entry. The labels are distinct, so at
		// most one index matches; for example "WPA_PSK(TKIP)" gives 3.
		int authtype = 0;
		for (int i = 0; i < wifiSafes.length; i++) {
			if(wifiSafes[i].equalsIgnoreCase(tvSafe2.getText().toString())) {
				authtype = i;
			}
		}

		try {
			JSONObject obj = new JSONObject();
			obj.put("authtype", authtype);
			// The chooser wrote this text from an int channel, so the parse turns it back into
			// that number.
			obj.put("channel", Integer.parseInt(tvChannel2.getText().toString()));
			// The WEP key fields are all sent as zero or empty; only authtype, channel, ssid and
			// wpa_psk carry values from the screen.
			obj.put("defkey", 0);
			obj.put("enable", 0);
			obj.put("encrypt", 0);
			obj.put("key1", "");
			obj.put("key1_bits", 0);
			obj.put("key2", "");
			obj.put("key2_bits", 0);
			obj.put("key3", "");
			obj.put("key3_bits", 0);
			obj.put("key4", "");
			obj.put("key4_bits", 0);
			obj.put("keyformat", 0);
			obj.put("mode", 0);
			obj.put("ssid", tvSsid2.getText().toString());
			obj.put("wpa_psk", pwd);

			progressDialog.setMessage(getString(R.string.set_wifi_ing));
        	progressDialog.show();
        	// 8210: write wifi configuration
        	NativeCaller.SetParam(userId, IpcParams.SET_PARAM_WIFI, obj.toString());
		} catch (JSONException e) {}
		
	}
	/*********************************** Implements WifiListener ************************************/
	
	@Override
	public void WifiGetParamsResult(long userId, String json) {
		try {
			wifiModel = new WifiModel();
			JSONObject obj = new JSONObject(json);
			// Any missing key throws, which leaves wifiModel null. The finally block still posts
			// message 0, so handler shows either the settings or the device_not_wifi toast.
			wifiModel.setEncryp(obj.getInt("encrypt"));
			wifiModel.setKeyformat(obj.getInt("keyformat"));
			wifiModel.setDefkey(obj.getInt("defkey"));
			wifiModel.setEnable(obj.getInt("enable"));
			wifiModel.setSsid(obj.get("ssid").toString());
			wifiModel.setChannel(obj.getInt("channel"));
			wifiModel.setMode(obj.getInt("mode"));
			wifiModel.setAuthtype(obj.getInt("authtype"));
			wifiModel.setKey1(obj.getString("key1"));
			wifiModel.setWpa_psk(obj.getString("wpa_psk"));
			wifiModel.setKey2(obj.getString("key2"));
			wifiModel.setKey3(obj.getString("key3"));
			wifiModel.setKey4(obj.getString("key4"));
			wifiModel.setKey1_bits(obj.getInt("key1_bits"));
			wifiModel.setKey2_bits(obj.getInt("key2_bits"));
			wifiModel.setKey3_bits(obj.getInt("key3_bits"));
			wifiModel.setKey4_bits(obj.getInt("key4_bits"));
		} catch (JSONException e) {
			wifiModel = null;
		} finally {
			handler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void WifiScanResult(long userId, String json) {
		try {
			// Any exception, such as malformed JSON or a missing field, stops parsing. Entries
			// added before the failure stay in wifiList, and message 1 is posted anyway so the
			// loading dialog closes.
			JSONArray ary = new JSONArray(json);

			for (int i = 0; i < ary.length(); i++) {
				JSONObject obj = ary.getJSONObject(i);
				WifiModel item = new WifiModel();
				item.setSecurity(obj.getInt("security"));
				item.setChannel(obj.getInt("channel"));
				item.setSsid(obj.getString("ssid"));
				item.setDbm0(obj.getString("dbm0"));
				item.setDbm1(obj.getString("dbm1"));
				wifiList.add(item);
			}
		} catch (Exception e) {

		} finally {
			handler.sendEmptyMessage(1);
		}
	}
	
	@Override
	public void setWifiParamsResult(long userId, long command, final int result) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				if (result == 1) {
					new AlertDialog.Builder(IpcWifiActivity.this)
							.setTitle(R.string.dialog_hint)
							.setMessage(R.string.set_wifi_success)
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											IpcSetListActivity.getInstance().finish();
											IpcWifiActivity.this.finish();
										}
									}).setCancelable(false).show();
				} else {
					UIHelper.toastShort(IpcWifiActivity.this, R.string.setting_err);
				}
			}
		});
	}

	/**************************************** Handler ********************************************/
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message 0 carries the current configuration and message 1 the scan results; the handler
		// is created with the activity, so it handles both on the main thread.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				if (wifiModel == null) {
					Toast.makeText(IpcWifiActivity.this, R.string.device_not_wifi, Toast.LENGTH_LONG).show();
				} else {
					tvSsid.setText(wifiModel.getSsid());
					// The device's authtype is used directly as the index into wifiSafes to pick
					// its label.
					tvSafe.setText(wifiSafes[wifiModel.getAuthtype()]);
					tvChannel.setText(wifiModel.getChannel() + "");
				}
			} else if (msg.what == 1) {
				// Closes the loading dialog that onClick opened, before showing either the results
				// or the empty-scan toast.
				progressDialog.cancel();
				if (wifiList == null || wifiList.size() == 0) {
					Toast.makeText(IpcWifiActivity.this, R.string.scan_wifi_null, Toast.LENGTH_SHORT).show();
					return;
				}

				String[] items = new String[wifiList.size()];
				for (int i = 0; i < items.length; i++) {
					// Each row is built from the wifi_item_desc format with the SSID and dbm0
					// followed by a percent sign; for example, a dbm0 of "75" is shown as "75%".
					items[i] = getString(R.string.wifi_item_desc, wifiList.get(i).getSsid(), wifiList.get(i).getDbm0() + "%");
				}
				new AlertDialog.Builder(IpcWifiActivity.this)
					.setTitle(R.string.choice_wifi)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();

							layout.setVisibility(View.VISIBLE);
							WifiModel item = wifiList.get(which);
							tvSsid2.setText(item.getSsid());
							tvSafe2.setText(wifiSafes[item.getSecurity()]);
							tvChannel2.setText(item.getChannel() + "");
						}
					}).show();
			}
		}
	};


}
