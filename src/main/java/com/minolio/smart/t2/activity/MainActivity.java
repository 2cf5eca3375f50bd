/*
 * Main screen: it hosts the device-list and about tabs, starts BridgeService and the native
 * library, and initializes push. Each time the screen resumes it collects the IDs of devices of
 * type 1 or 3. A background thread then posts those IDs, with the push client id, through
 * WebServiceCore. Results from the add-device flow are passed to DeviceListFragment, and the back
 * key needs two presses within three seconds to leave the app.
 */
package com.minolio.smart.t2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.eiibio.api.dialogs.ProgressDialogFragment;

import com.igexin.sdk.PushManager;
import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.WebServiceCore;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Result codes checked in onActivityResult for request code 9 to tell which kind of device was
     * added.
     */
    public static final int RESULT_ISC = 100;
    public static final int RESULT_IPC = 101;
	private static final String TAG = "MainActivity";
	private static MainActivity instance;

    /**
     * fragments, tabItems and tabImgs are read by the same index in initTabHost, so they must keep
     * the same length and order.
     */
    private Class<?>[] fragments = {
            DeviceListFragment.class,
			AboutFragment.class
	};

	private int[] tabItems = {
            R.string.my_device,
            R.string.about
    };

	private int[] tabImgs = {
            R.drawable.app_tab_my,
            R.drawable.app_tab_about
    };

	private Intent ipcService;

	private boolean isExit = false;

	/**
	 * Runs 3 seconds after the first back press, via the delayed message in ToQuitTheApp, and
	 * disarms the exit.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Returns the instance stored at the end of onCreate; it is null before any MainActivity has
	 * been created.
	 */
	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main);

		// Static builder for a progress dialog that cannot be dismissed by touching outside it.
		mProgress = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
				.setCancelableOnTouchOutside(false);

		initToolbar();
		initTabHost();
		startIpcService();
        initGetui();
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// After the loop, mDevice holds the last device in the list; with an empty list it keeps
		// its earlier value.
		List<Device> list = DeviceDao.getAllDevice();
		for (Device device : list) {
			Log.e(TAG, device.getDid() + "   " + DeviceDao.getDeviceByDid(device.getDid()).getIp() + "   " + DeviceDao.getDeviceByDid(device.getDid()).getPort());
			mDevice = device;
		}

		List<String> macs = new ArrayList<>();
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				Device devicenode = list.get(i);
				// Only type 1 and type 3 devices are collected, e.g. types [1, 2, 3] yield two
				// IDs.
				if (devicenode.getType() == 1 || devicenode.getType() == 3) {
					macs.add(devicenode.getDid());
				}
			}
		}

		// The network call runs off the main thread and its result is only logged. It repeats on
		// every resume.
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (macs != null) {
					String result = WebServiceCore.postPushParams(MainActivity.this, PushManager.getInstance().getClientid(MainActivity.this), macs, mDevice);
					Log.e(TAG, "result = " + result);
                }
			}
		}.start();
	}
    
    private Device mDevice;
	
	private void initGetui() {
		// Initialized with the application context rather than the activity.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	private void initTabHost() {
		FragmentTabHost tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// Tab fragments are placed in R.id.content, and each tab's tag is its localized label
		// string.
		tabHost.setup(this, getSupportFragmentManager(), R.id.content);
		for(int i=0; i<fragments.length; i++) {
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(tabItems[i])).setIndicator(getTabItemView(tabImgs[i], tabItems[i]));
			tabHost.addTab(tabSpec, fragments[i], null);
		}
	}
	
	private View getTabItemView(int resImg, int resText) {
		View view = getLayoutInflater().inflate(R.layout.app_main_tabitem, null);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView text = (TextView) view.findViewById(R.id.text);
		img.setImageResource(resImg);
		text.setText(resText);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add_device, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_add_device:
				// Request code 9 is the one onActivityResult matches.
				startActivityForResult(new Intent(this, DeviceTypeActivity.class), 9);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The device comes from the named serializable extra; other request or result codes, or a
		// missing extra, are ignored.
		if (requestCode == 9) {
			if (resultCode == RESULT_IPC) {
				if (data != null && data.hasExtra("_ipc_device")) {
					DeviceListFragment.getInstance().refreshIpc((Device) data.getSerializableExtra("_ipc_device"));
				}
			}
			else if (resultCode == RESULT_ISC) {
				if (data != null && data.hasExtra("_isc_device")) {
					DeviceListFragment.getInstance().refreshIsc((Device) data.getSerializableExtra("_isc_device"));
				}
			}
		}
	}

	public static ProgressDialogFragment.ProgressDialogBuilder mProgress;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service started in startIpcService when this activity is destroyed.
		if (ipcService != null) {
			this.stopService(ipcService);
		}
	}

	private void startIpcService() {
		ipcService = new Intent(this, BridgeService.class);
		this.startService(ipcService);
		NativeCaller.InitLib("");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press counts, so held-key repeats are ignored.
		// Returning false without calling super keeps this press from closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ToQuitTheApp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ToQuitTheApp() {
		// A second press within 3 seconds goes to the home screen and ends the process. Otherwise
		// the press arms isExit, shows a toast and schedules the reset.
		if (isExit) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			System.exit(0);
		} else {
			isExit = true;
			UIHelper.toastShort(this, R.string.is_to_exit);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}
}
