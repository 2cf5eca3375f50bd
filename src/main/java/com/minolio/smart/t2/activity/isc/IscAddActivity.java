/*
 * Adds a security host to the app's device store from a name, a device id and a password. The id
 * is filled in by a QR scan, by picking a host from a timed UDP LAN search, or by the Wi-Fi setup
 * screen. The confirm menu item makes doAdd send a comm1 request on a worker thread, and
 * connHandler stores the device and returns it to the caller. The search sends comm0, gathers
 * replies into hostList through searchHandler, and after 6.5 s shows them in a list dialog. hType
 * is shared by search replies, list selection and both requests, and decides which model id is
 * sent.
 */
package com.minolio.smart.t2.activity.isc;

import android.content.Intent;
import android.net.DhcpInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import cn.eiibio.api.dialogs.IListDialogListener;
import cn.eiibio.api.dialogs.ListDialogFragment;
import cn.eiibio.api.dialogs.ProgressDialogFragment;
import cn.eiibio.api.zxing.CaptureActivity;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.DevWifiActivity;
import com.minolio.smart.t2.activity.MainActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.IscDevice;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.IscHelper2;
import com.minolio.smart.t2.core.IscUtils;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.esptouch.EsptouchActivity;
import com.minolio.smart.t2.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IscAddActivity extends BaseActivity implements View.OnClickListener, IListDialogListener, TextWatcher {

    /**
     * Holds the device passed in under "_device" or the host picked from the search list; doAdd
     * reuses it only when its id matches the typed id.
     */
    private Device mDevice;
    private EditText etDname, etDid, etDpwd;
    private DeviceDao iscDao;
    private ProgressDialogFragment.ProgressDialogBuilder mProgress;
    /**
     * Being static, the list outlives any one instance of the activity; in this code only the lan
     * button clears it.
     */
    private static List<Device> hostList = new ArrayList<Device>();
    /**
     * 1 stands for model "t2" and 3 for "t0"; the requests send "t2" only when this is 1, so any
     * other value sends "t0".
     */
    private int hType = 1;

    private DialogFragment connDialog;

    /**
     * Set by doAdd before the request thread starts, and read by connHandler when the reply
     * arrives.
     */
    private Device mConnDevice;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * creates the activity; it receives the comm1 reply string from IscHelper.
     */
    private Handler connHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed before parsing, whatever the outcome. A missing key
            // throws JSONException, which shows verif_host_err.
            if (connDialog != null && connDialog.isResumed())
                connDialog.dismiss();
            if (msg.obj != null) {
                String result = (String) msg.obj;
                Log.e("-------添加安防云主机-------->", "" + result);
                JSONObject obj;
                try {
                    obj = new JSONObject(result);
                    // Only a result of "0" counts as success; any other value just shows
                    // verif_host_err and the screen stays open.
                    if ("0".equals(obj.getString("result"))) {
                        int state = 0;
                        // A missing or non-numeric sa_ctrl leaves the state at 0 rather than
                        // failing the add.
                        try {
                            state = Integer.parseInt(obj.getString("sa_ctrl"));
                        } catch (Exception e) {
                        }
                        mConnDevice.setState(state);
                        int type = 1;
                        // "t2" maps to 1, "t0" to 3, and any other model stays 1; a missing
                        // modelid throws and ends in the catch below.
                        String modelId = obj.getString("modelid");
                        if (modelId.equals("t2")) {
                            type = 1;
                        } else if (modelId.equals("t0")) {
                            type = 3;
                        }
                        mConnDevice.setType(type);
                        // Storing the device makes the duplicate check in doAdd refuse this same
                        // id on a later attempt.
                        DeviceDao.add(mConnDevice);
                        Intent data = new Intent();
                        data.putExtra("_isc_device", mConnDevice);
                        // The caller receives the stored device under "_isc_device" together with
                        // MainActivity.RESULT_ISC.
                        setResult(MainActivity.RESULT_ISC, data);
                        finish();
                    } else {
                        UIHelper.toastLong(IscAddActivity.this, R.string.verif_host_err);
                    }
                } catch (JSONException e) {
                    UIHelper.toastLong(IscAddActivity.this, R.string.verif_host_err);
                }
            }
        }

    };

    /**
     * Logs a payload that it casts to a byte array, writing it three ways; it never acts on the
     * data.
     */
    private Handler verifyPassHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                Log.i("a", msg.obj.toString());
                Log.i("a", new String((byte[]) msg.obj));
                Log.i("a", String.valueOf((byte[]) msg.obj));
            }
        }
    };
    private DialogFragment ipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_add);
        initToolbar();
        mDevice = (Device) getIntent().getSerializableExtra("_device");
        etDname = (EditText) findViewById(R.id.et_dname);
        etDid = (EditText) findViewById(R.id.et_did);
        etDpwd = (EditText) findViewById(R.id.et_dpwd);
        findViewById(R.id.lan).setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.wifiset).setOnClickListener(this);
        // One builder serves both the connect and the search dialogs, so each caller sets its own
        // message before showing it.
        mProgress = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelableOnTouchOutside(false);
        di = WifiCore.getDhcpInfo();
    }

    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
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
                doAdd();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the fields in order: name, id, password. The first empty one gets an error and stops
     * the add. Only the name field also takes focus.
     */
    public void doAdd() {
        String dname = etDname.getText().toString();
        if (TextUtils.isEmpty(dname)) {
            etDname.setError(getString(R.string.input_dname));
            etDname.requestFocus();
        } else {
            String did = etDid.getText().toString();
            if (TextUtils.isEmpty(did)) {
                etDid.setError(getString(R.string.input_did));
            } else {
                String dpwd = etDpwd.getText().toString();
                if (TextUtils.isEmpty(dpwd)) {
                    etDpwd.setError(getString(R.string.input_dpwd));
                } else {
                    // An id already in DeviceDao shows device_has_add and sends nothing.
                    if (DeviceDao.getDeviceByDid(did) != null) {
                        UIHelper.toastLong(this, R.string.device_has_add);
                    } else {
                        // If the picked host has id "AABBCCDDEEFF" and the user typed
                        // "aabbccddeeff", the picked device is reused with its type and ip kept.
                        // Otherwise a new device uses the typed id as both id and MAC.
                        if (mDevice != null && mDevice.getDid().equalsIgnoreCase(did)) {
                            mDevice.setAlias(dname);
                            mDevice.setPass(dpwd);
                            mConnDevice = mDevice;
                        } else {
                            mConnDevice = new Device();
                            mConnDevice.setAlias(dname);
                            mConnDevice.setPass(dpwd);
                            mConnDevice.setDid(did);
                            mConnDevice.setMac(did);
                        }
                        JSONObject obj;
                        try {
                            obj = new JSONObject();
                            obj.put("command", "comm1");
                            obj.put("deviceid", mConnDevice.getDid());
                            // The model is that of the device picked in the search (else of the last reply), "t2" by default.
                            obj.put("modelid", hType == 1 ? "t2" : "t0");
                            obj.put("userid", "");
                            obj.put("phoneid", WifiCore.getMobileMac());
                            obj.put("password", mConnDevice.getPass());
                            // Shown allowing state loss, so it can open even after state is saved;
                            // connHandler closes it when the reply comes in.
                            connDialog = mProgress.setMessage(R.string.find_device_ing).showAllowingStateLoss();
                            // The network exchange runs off the main thread, and its reply comes
                            // back through connHandler.
                            new Thread(new IscHelper(connHandler, obj.toString())).start();
                            Log.e("----发送添加安防云主机---", mConnDevice.getDid());
                        } catch (JSONException e) {
                        }
                    }
                }
            }

        }
    }

    /**
     * A reply to the ping (what 0) means the address is taken, so doIp tries another one; what 1
     * is ignored.
     */
    public Handler checkIpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // 让ip空出来 避免ip冲突
                    doIp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pings its address through WifiCore.ping(3, ip) and posts what 0 if that returns true, else
     * what 1, with the address as the message object.
     */
    public class CheckIpThread extends Thread {
        private String ip;

        public CheckIpThread(String ip) {
            this.ip = ip;
        }

        public void run() {
            checkIpHandler.obtainMessage(WifiCore.ping(3, ip) ? 0 : 1, ip).sendToTarget();
        }
    }

    private CheckIpThread ipThread;
    private String wifiIp;
    private ProgressDialogFragment.ProgressDialogBuilder ipDialogBuilder;

    /**
     * Counts calls to doIp; nothing in this class resets it.
     */
    private int doCount = 0;

    private void doIp() {
        // Post-increment lets the calls that see 0 to 3 go ahead. The fifth call, seeing 4, closes
        // the dialog and shows config_err.
        if (doCount++ > 3) {
            if (ipDialog != null && ipDialog.isResumed()) {
                ipDialog.dismiss();
            }
            UIHelper.toastShort(this, R.string.config_err);
        } else {
            if (ipDialogBuilder == null) {
                // Built lazily once and not cancelable, so the user can't close it during the
                // retries.
                ipDialogBuilder = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(false).setMessage(R.string.config_host_ing);
            }
            try {
                // Interrupts any earlier ping thread before a new address is tried.
                if (ipThread != null) {
                    ipThread.interrupt();
                    ipThread = null;
                }
            } catch (Exception e) {
            }
            if (ipDialog == null || !ipDialog.isVisible()) {
                ipDialog = ipDialogBuilder.show();
            }
            String prefix = wifiIp.substring(0, wifiIp.lastIndexOf("."));
            String newIp = prefix + "." + (int) (Math.random() * 255 + 1);
            ipThread = new CheckIpThread(newIp);
            ipThread.start();
        }
    }

    /**
     * Each reply must carry deviceid, modelid and sa_ip. If any is missing, the JSONException
     * drops that reply with only a stack trace.
     */
    private Handler searchHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String result = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(result);
                    Device device = new Device();
                    device.setDid(obj.getString("deviceid"));
                    device.setMac(obj.getString("deviceid"));
                    String modelId = obj.getString("modelid");
                    Log.e("------------->", device.getDid());
                    // Reset before mapping, so an unknown model id counts as 1. The last reply
                    // received decides the model sent with the next request, unless a device is picked.
                    hType = 1;
                    if (modelId.equals("t2")) {
                        hType = 1;
                    } else if (modelId.equals("t0")) {
                        hType = 3;
                    }
                    device.setType(hType);
                    device.setIp(obj.getString("sa_ip"));
                    // Adds the host only if no equal device is already in the list.
                    overlayDevice(device);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };

    @Override
    public void onClick(View v) {
        // The request codes used here are 8 for scan, 9 for esptouch and 10 for Wi-Fi setup;
        // onActivityResult also expects the same number as the result code.
        switch (v.getId()) {
            case R.id.scan:
                Intent intent = new Intent(IscAddActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 8);
                break;
            case R.id.lan:
                // Clearing the list first means the dialog shows only the replies from this round.
                if (hostList != null)
                    hostList.clear();
                startLan();
                break;
            case R.id.wifiset:
                startActivityForResult(new Intent(this, DevWifiActivity.class), 10);
                break;
            case R.id.esptouch:
                startActivityForResult(new Intent(this, EsptouchActivity.class), 9);
                break;
            default:
                break;
        }
    }

    private void startLan() {
        // A null BSSID is taken to mean there is no Wi-Fi connection, so no search starts.
        if (WifiCore.getWifiInfo().getBSSID() == null) {
            UIHelper.toastTop(IscAddActivity.this, R.string.not_connect_wifi);
        } else {
            searchDialog = mProgress.setMessage(R.string.search_ing).showAllowingStateLoss();
            // After 6500 ms the runnable closes the dialog and lists the hosts found. Replies
            // after that still go into hostList but are not shown.
            mainHandler.postDelayed(runnable, 6500);
            JSONObject obj;
            try {
                obj = new JSONObject();
                // comm0 with an empty deviceid asks any host on the LAN to answer, and the replies
                // go to searchHandler.
                obj.put("command", "comm0");
                obj.put("deviceid", "");
                obj.put("modelid", hType == 1 ? "t2" : "t0");
                obj.put("userid", "");
                obj.put("phoneid", WifiCore.getMobileMac());
                new Thread(new IscHelper2(searchHandler, obj.toString(), IscHelper2.Model.UDP, true)).start();
            } catch (JSONException e) {
            }
        }
    }

    private DhcpInfo di;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when the request code and the result code are equal.
        if (requestCode == 8 && resultCode == 8) {
            if (data.hasExtra("_isc4ipc")) {
                String str = data.getStringExtra("_isc4ipc");
                if (null != str) {
                    String result = null;
                    try {
                        // A malformed Base64 string leaves result null, so no field is filled.
                        result = new String(Base64.decode(str, Base64.DEFAULT));
                    } catch (IllegalArgumentException e) {
                    }
                    if (result != null) {
                        // MAC和密码，以逗号分隔
                        if (result.indexOf(",") == 12 || result.length() == 17) {
                            etDid.setText(result.substring(0, 12));
                            etDpwd.setText(result.substring(13, result.length()));
                        } else if (result.length() == 12) {
                            etDid.setText(result);
                        }
                    }
                }
            }
        } else if (requestCode == 9 && resultCode == 9) {
            // After the esptouch screen returns 9, a LAN search starts on its own.
            startLan();
        } else if (requestCode == 10 && resultCode == 10) {
            if (data.hasExtra("_deviceid")) {
                etDid.setText(data.getStringExtra("_deviceid"));
            }
            String did = data.getStringExtra("_deviceid");
            etDid.setText(did);
        }
    }

    /**
     * Scans the list with Device.equals. If the loop ends without a break, i equals the size and
     * the device is appended, so duplicate replies are kept once.
     */
    public void overlayDevice(Device d) {
        int i = 0;
        if (hostList == null) {
            hostList = new ArrayList<Device>();
        }
        for (; i < hostList.size(); i++) {
            Device _d = hostList.get(i);
            if (_d.equals(d)) {
                break;
            }
        }
        if (i == hostList.size()) {
            hostList.add(d);
        }
    }

    /**
     * Removing the pending runnable keeps the list dialog from opening once the activity has
     * stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
        if (searchDialog != null && searchDialog.isResumed())
            searchDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mainHandler != null) {
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Builds one label per host in list order, so the position the dialog reports indexes hostList
     * directly. Hosts already stored get the has_add suffix.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (searchDialog != null && searchDialog.isResumed())
                searchDialog.dismiss();
            if (hostList == null || hostList.size() == 0) {
                UIHelper.toastShort(IscAddActivity.this, R.string.not_find_device);
            } else {
                String[] items = new String[hostList.size()];
                for (int i = 0; i < items.length; i++) {
                    if (DeviceDao.getDeviceByDid(hostList.get(i).getDid()) != null) {
                        items[i] = hostList.get(i).getDid() + "(" + getString(R.string.has_add) + ")";
                    } else {
                        items[i] = hostList.get(i).getDid();
                    }
                }
                ListDialogFragment.createBuilder(IscAddActivity.this, getSupportFragmentManager()).setTitle(R.string.find_new_host).hideDefaultButton(true).setItems(items).show();
            }
        }
    };
    private DialogFragment searchDialog;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reads a raw search record: the MAC from crop(bs, 0, 6), the ip from crop(bs, 6, 10), the
     * mask from crop(bs, 19, 23). The port is big-endian in bytes 32 and 33, so 0x1F and 0x90 give
     * 31 * 256 + 144 = 8080. The values stay local.
     */
    private void netSearchResult(final byte[] bs, IscDevice d) {
        String mac = IscUtils.getMacStr(IscUtils.crop(bs, 0, 6));
        String ip = IscUtils.getIpStr(IscUtils.crop(bs, 6, 10));
        String mask = IscUtils.getIpStr(IscUtils.crop(bs, 19, 23));
        try {
            int port = IscUtils.byte2Int(bs[32]) * 256 + IscUtils.byte2Int(bs[33]);
        } catch (Exception e) {
        }
    }

    @Override
    public void onListItemSelected(String title, int itemPosition) {
        // Labels carrying the has_add suffix are ignored. Any other label is the bare id, so it
        // can go straight into the id field.
        if (title.indexOf(getString(R.string.has_add)) > -1) {
        } else {
            mDevice = hostList.get(itemPosition);
            // The picked host's model decides the modelid sent by the next doAdd.
            hType = mDevice.getType();
            etDid.setText(title);
        }
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // before == 0 means no characters were replaced, so the change was a pure insertion;
        // deletions and replacements clear the flag.
        isAppend = before == 0 ? true : false;
    }

    private boolean isAppend = false;

    /**
     * Puts colons into typed MAC text. Edits made here fire the watcher again: typing "AB" gives
     * "AB:", and typing "CD" then gives "AB:CD:".
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (isAppend) {
            // With one character, the appended colon fires this method again, where the colon at
            // index 1 is deleted. So a colon first sticks after two characters.
            if (s.length() <= 2) {
                if (s.toString().indexOf(":") == 0 || s.toString().indexOf(":") == 1) {
                    s.delete(s.toString().indexOf(":"), s.toString().indexOf(":") + 1);
                } else {
                    s.append(":");
                }
            } else if (s.length() <= 17 && s.length() > 2 && s.toString().indexOf(":") != -1 && s.toString().lastIndexOf(":") != (s.length() - 1)) {
                String[] ary = s.toString().split(":");
                if (ary.length > 1 && ary[ary.length - 1].length() == 2) {
                    s.append(":");
                } else if (ary.length > 1 && ary[ary.length - 1].length() > 2) {
                    // When the last group grows past two characters, everything after its second
                    // character is replaced by a colon and the last character: "AB:CDE" becomes
                    // "AB:CD:E".
                    s.replace(s.toString().lastIndexOf(":") + 3, s.length(), ":" + s.toString().substring(s.length() - 1, s.length()));
                }
            }
        } else {
            // A deletion that leaves a trailing colon removes it too, so backspacing "AB:C" ends
            // at "AB".
            if (s.length() > 0 && s.toString().lastIndexOf(":") == s.length() - 1) {
                s.delete(s.length() - 1, s.length());
            }
        }
    }
}
