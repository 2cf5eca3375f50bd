/*
 * Lets the user add a P2P camera. The user types a name, camera ID, user and password, and can
 * fill the ID from a QR scan or a LAN search; the camera is then checked by connecting to it
 * before it is saved. A LAN search gathers results in deviceList through CallBack_SearchDevice,
 * keeping one per MAC. After a fixed delay the results appear in a list dialog, and the chosen
 * entry fills the form. doAdd creates and starts a native instance, and the connection status
 * returns through receiveDeviceStatus to statusHandler, which saves the device and returns it to
 * the caller or toasts an error.
 */
package com.minolio.smart.t2.activity.ipc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.IListDialogListener;
import cn.eiibio.api.dialogs.ISimpleDialogCancelListener;
import cn.eiibio.api.dialogs.ListDialogFragment;
import cn.eiibio.api.dialogs.ProgressDialogFragment;
import cn.eiibio.api.zxing.CaptureActivity;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.activity.ipc.listener.DeviceSearchListener;
import com.minolio.smart.t2.activity.ipc.listener.DeviceStatusListener;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcAddActivity extends BaseActivity implements View.OnClickListener,
		IListDialogListener, ISimpleDialogCancelListener, DeviceSearchListener,
		DeviceStatusListener {

	/**
	 * Filled only by CallBack_SearchDevice and never cleared here, so a second search adds to the
	 * results of the first.
	 */
	private List<Device> deviceList = new ArrayList<Device>();
	private DialogFragment searchDialog, verifyDialog;
	private ProgressDialogFragment.ProgressDialogBuilder mProgress;
    /**
     * Native instance handle from CreateInstance; it stays -1 until doAdd runs, and only values
     * above 0 count as a created instance.
     */
    private long userId = -1;
    private Device mIpcDevice;//需要添加的ipc

    private EditText etDname, etDid, etDuser, etDpwd;

    /**
     * Milliseconds to wait after starting a LAN search before listing whatever has arrived.
     */
    private static final int DEFAULT_SEARCH_TIMEOUT = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipc_add);
        initToolbar();
		etDname = (EditText) findViewById(R.id.et_dname);
		etDid = (EditText) findViewById(R.id.et_did);
		etDuser = (EditText) findViewById(R.id.et_duser);
		etDpwd = (EditText) findViewById(R.id.et_dpwd);
		findViewById(R.id.lan).setOnClickListener(this);
		findViewById(R.id.scan).setOnClickListener(this);
		// One builder serves both progress dialogs; each show() returns a separate DialogFragment,
		// kept in searchDialog or verifyDialog so it can be dismissed later.
		mProgress = ProgressDialogFragment.createBuilder(this,
				getSupportFragmentManager())
				.setCancelableOnTouchOutside(false);
		initIpc();
	}

    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }
	
	/**
	 * Registers this activity for search results and connection statuses; the search set up here
	 * is released in onDestroy.
	 */
	private void initIpc() {
		NativeCaller.SearchDeviceInit();
		NativeCaller.SetSearchCallBack(this);
		BridgeService.setDeviceStatusListener(this);
	}
	
	/**
	 * The name and ID are required and are checked in that order, so only the first empty one is
	 * flagged; the user and password may be empty. An ID already in DeviceDao stops the add before
	 * any native call is made.
	 */
	public void doAdd(){
		String dname = etDname.getText().toString();
		if (TextUtils.isEmpty(dname)) {
			etDname.setError(getString(R.string.input_dname));
			return;
		}
		final String did = etDid.getText().toString();
		if (TextUtils.isEmpty(did)) {
			etDid.setError(getString(R.string.input_did));
			return;
		}
		final String duser = etDuser.getText().toString();
		final String dpwd = etDpwd.getText().toString();
		//判断是否已经添加
		if (DeviceDao.getDeviceByDid(did) != null) {
			UIHelper.toastLong(this, R.string.device_has_add);
			return;
		}
		
		// A handle of 0 or below means no instance was created, so no dialog or device object is
		// made.
		userId = NativeCaller.CreateInstance(duser, dpwd, "", 0, did, IpcParams.NetType_P2p);
		if(userId > 0) {
			verifyDialog = mProgress.setMessage(R.string.verify_device).show();
			mIpcDevice = new Device(dname, did, "", duser, dpwd, "", 0, IpcParams.NetType_P2p);
			// Links the pending device to the native instance whose connection status will decide
			// whether it is saved.
			mIpcDevice.setUserId(userId);
			// Starts the connection; the outcome arrives later as a status through
			// receiveDeviceStatus.
			NativeCaller.Start(userId);
		} else {
			UIHelper.toastLong(this, R.string.connect_device_error);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan:
			Intent intent = new Intent(this, CaptureActivity.class);
			// Request code 8; onActivityResult accepts the reply only when the result code is also
			// 8.
			startActivityForResult(intent, 8);
			break;
		case R.id.lan:
			// Results arrive one at a time through CallBack_SearchDevice while the progress dialog
			// is showing.
			NativeCaller.SearchDevice();
			searchDialog = mProgress.setMessage(R.string.search_ing).show();
			//5秒后列出搜索结果
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs once per search after the fixed delay, whether or not any result has
					// arrived.
					showIpcsDialog();
				}
			}, DEFAULT_SEARCH_TIMEOUT);
			break;
		}
	}

	/**
	 * The list items are built in deviceList order, so the index the dialog reports in
	 * onListItemSelected is also an index into deviceList. For example, two found cameras give two
	 * items, each showing the alias above the ID.
	 */
	private void showIpcsDialog() {
		if (searchDialog != null && searchDialog.isResumed()) {
			searchDialog.dismiss();
		}
		if (deviceList == null || deviceList.size() == 0) {
			UIHelper.toastShort(this, R.string.not_find_device);
			return;
		}
		String[] items = new String[deviceList.size()];
		for (int i = 0; i < deviceList.size(); i++) {
			items[i] = deviceList.get(i).getAlias() + "\n" + deviceList.get(i).getDid();
		}
		ListDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setTitle(R.string.find_new_device).setItems(items)
				.hideDefaultButton(true).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8 && resultCode == 8) {
			// The scanned ID replaces whatever is in the ID field.
			etDid.setText(data.getStringExtra("_isc4ipc"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NativeCaller.SearchDeviceUninit();
	}

	@Override
	public void onListItemSelected(String value, int number) {
		// number is the position of the tapped item, which matches the deviceList index because
		// showIpcsDialog builds the items in list order.
		Device item = deviceList.get(number);
		if (item != null) {
			etDid.setText(item.getDid());
			etDname.setText(item.getAlias());
		}
	}

	@Override
	public void onCancelled(int requestCode) {
	}

	@Override
	public void onCancelled() {
	}

	/**
	 * A result that is blank after trimming is ignored. A result missing any of the six keys
	 * throws JSONException, and that device is dropped without any message. For example, two
	 * results with the same Mac keep only the first.
	 */
	@Override
	public void CallBack_SearchDevice(String devResult) {
		if (!TextUtils.isEmpty(devResult.trim())) {
			try {
				JSONObject obj = new JSONObject(devResult);
				Device device = new Device();
				device.setDid(obj.getString("DeviceID"));
				device.setAlias(obj.getString("DeviceName"));
				device.setIp(obj.getString("IP"));
				device.setPort(obj.getInt("Port"));
				device.setMac(obj.getString("Mac"));
				device.setnType(obj.getInt("DeviceType"));
				if (deviceList.size() == 0) {
					deviceList.add(device);
				} else {
					// 同一MAC的设备只添加一次
					boolean exists = false;
					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).getMac().equals(device.getMac())) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						deviceList.add(device);
					}
				}
			} catch (JSONException e) {
			}
		}
	}

	/**
	 * Created with the activity, so it handles statuses on that thread. The verify dialog is
	 * closed for every status, including ones not listed. errorId stays 0 for unlisted codes and
	 * for a successful connection, so no toast appears in those cases.
	 */
	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (verifyDialog != null && verifyDialog.isResumed()) {
				verifyDialog.dismiss();
			}
			int errorId = 0;
			switch (msg.what) {
			case IpcParams.EVENT_CONNECTED_ERR:
				errorId = R.string.conn_err;
				break;
			case IpcParams.EVENT_CONNECTED:
				// The device is saved and returned only if doAdd built one; a status that arrives
				// without it does nothing.
				if (mIpcDevice != null) {
					DeviceDao.add(mIpcDevice);
					mIpcDevice.setState(msg.what);
					Intent data = new Intent();
					data.putExtra("_ipc_device", mIpcDevice);
					// The caller receives the device under "_ipc_device" with result code
					// RESULT_IPC, and its state is set to the connected event code.
					setResult(MainActivity.RESULT_IPC, data);
					finish();
				}
				break;
			case IpcParams.EVENT_ERROR_INVALID_ID:
				errorId = R.string.err_id;
				break;
			case IpcParams.EVENT_CONNECT_TIMEOUT:
				errorId = R.string.conn_timeout;
				break;
			case IpcParams.EVENT_P2P_NOT_ON_LINE:
				errorId = R.string.device_not_online;
				break;
			case IpcParams.EVENT_ERR_USER_PWD:
				errorId = R.string.user_pass_err;
				break;

			}

			if (errorId != 0) {
                UIHelper.toastLong(IpcAddActivity.this, errorId);
			}

		}
	};

	@Override
	public void receiveDeviceStatus(long s32Session, int status) {
	    Log.i("aaa",s32Session+" = "+status);
		// The raw status code becomes msg.what, which handleMessage compares against the IpcParams
		// event codes.
		statusHandler.sendEmptyMessage(status);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_ok, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            finish();
			break;
		case R.id.menu_add_ok:
			// The confirm item starts validation and the connection check; the activity closes
			// only when the connection succeeds.
			doAdd();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
