/*
 * Unlock screen for one device and lock part, both passed in the launching intent. Tapping the
 * open button starts a rotation animation and sends a comm22 unlock request as JSON through
 * IscHelper on a background thread. The reply arrives on openLockHandler, which shows a toast and
 * stops the animation when result is "0". The logs button forwards the same device and part to
 * UnlockLogsActivity.
 */
package com.minolio.smart.t2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.UnlockLogsActivity;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BlueToothActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "BlueToothActivity";

	private ImageView iv_open;
	private ImageButton iv_log;

	/**
	 * Static, so each new launch overwrites the device that the previous launch stored.
	 */
	public static Device mDevice;

	private Parts parts;

	private Animation rotateAnim;
	private View rotateView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isc_bluetooth_block);
		mDevice = (Device) getIntent().getSerializableExtra("_device");
		parts = (Parts) getIntent().getSerializableExtra("_part");
		iv_open = (ImageView) findViewById(R.id.open);
		iv_log = (ImageButton) findViewById(R.id.logs);
		iv_open.setOnClickListener(this);
		iv_log.setOnClickListener(this);

		rotateView = findViewById(R.id.rotate);
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_open);
		rotateAnim.setInterpolator(new LinearInterpolator());
		// Attaching and then cancelling keeps the animation bound to the view without running it
		// until the open button calls start.
		rotateView.setAnimation(rotateAnim);
		rotateAnim.cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open:
			rotateAnim.start();
			openLock(mDevice, parts);
			break;
		case R.id.logs:
			startActivity(new Intent(this, UnlockLogsActivity.class).putExtra("_device", mDevice).putExtra("_part", parts));
			break;

		}
	}

	private void openLock(Device d, Parts parts) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("command", "comm22");
			// Ids are sent as strings; the model id is "t2" when the device type is 1 and "t0" for
			// any other type.
			jsonObject.put("deviceid", d.getDid() + "");
			jsonObject.put("modelid", d.getType() == 1 ? "t2" : "t0");
			jsonObject.put("userid", "");
			jsonObject.put("phoneid", WifiCore.getMobileMac());
			jsonObject.put("lockid", parts.getpId() + "");
			jsonObject.put("unlock", "1");
			Log.e("=====发送开锁数据====", jsonObject.toString());
			// The request runs off the UI thread, and the reply is expected on openLockHandler.
			new Thread(new IscHelper(openLockHandler, jsonObject.toString())).start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void click_Return(View view) {
		finish();
	}

	/**
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views and
	 * show toasts. msg.obj is taken as the reply string. An empty or null reply is ignored, and
	 * malformed JSON or a missing result field is only printed.
	 */
	private Handler openLockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data = (String) msg.obj;
			Log.e("====开锁返回数据=====", "" + data);
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject j = new JSONObject(data);
					String result = j.getString("result");
					if ("0".equals(result)) {
						UIHelper.toastShort(BlueToothActivity.this, R.string.has_onen_lock);
						rotateAnim.cancel();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		}

	};
}
