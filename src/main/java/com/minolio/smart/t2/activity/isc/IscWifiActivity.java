package com.minolio.smart.t2.activity.isc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi配置
 *
 */
public class IscWifiActivity extends BaseActivity implements View.OnClickListener,ISimpleDialogListener,ISimpleDialogCancelListener {
    private TextView tvSsid;
    private View layout;
    private EditText etPwd;
    private TextView tvSafe2;
    private EditText etSsid;
    /**
     * A single builder serves every progress dialog, so setMessage is called again before each
     * show to switch between the loading and saving texts.
     */
    private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
    /**
     * Non-cancelable failure prompt. Its positive button retries setup through
     * onPositiveButtonClicked, and its negative button finishes the activity.
     */
    private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;
    /**
     * Progress dialog for the query and scan requests; reqHandler or getHandler dismisses it when
     * the reply arrives.
     */
    private DialogFragment reqDialog;
    /**
     * Progress dialog for the save request, dismissed by setHandler.
     */
    private DialogFragment setDialog;
    private Device mDevice;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Device passed in under the "_device" extra. Its getDid value fills the deviceid of every
        // request this activity sends.
        mDevice = (Device) getIntent().getSerializableExtra("_device");
        setContentView(R.layout.isc_wifi);
        initToolbar();
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        findViewById(R.id.btn_wifi).setOnClickListener(this);
        findViewById(R.id.btn_wifi_manual).setOnClickListener(this);
        layout = findViewById(R.id.layout);
        tvSafe2 = (TextView) findViewById(R.id.tv_safe2);
        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        // Touching outside the progress dialog does not close it, so it stays up until a handler
        // dismisses it.
        progressDialogBuilder = ProgressDialogFragment.createBuilder(this,getSupportFragmentManager()).setCancelableOnTouchOutside(false);
        errorDialogBuilder = SimpleDialogFragment.createBuilder(this,getSupportFragmentManager()).setCancelable(false).setTitle(R.string.dialog_hint).setMessage(R.string.load_err).setPositiveButtonText(R.string.again).setNegativeButtonText(R.string.exit);

        // Runs only after the views and builders exist, because setup reads the text fields and
        // shows a progress dialog.
        setup();

    }

    private void setup() {
        String pwd = etPwd.getText().toString();
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm1003");
            obj.put("deviceid", mDevice.getDid());
            // The model is derived from the device type: type 1 gives "t2", and any other value
            // gives "t0". The scan and save commands always send "t0".
            obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("ssid", etSsid.getText().toString());
            obj.put("password", pwd);
            reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();

            // The request runs off the UI thread; its reply comes back as a Message to reqHandler.
            new Thread(new IscHelper(reqHandler, obj.toString())).start();
        } catch (JSONException e) {

        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // 获取当前WiFi信息
            case R.id.btn_wifi:
                reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
                String pwd = etPwd.getText().toString();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("command", "comm1000");
                    obj.put("deviceid", mDevice.getDid());
                    obj.put("modelid", "t0");
                    obj.put("userid", "");
                    obj.put("phoneid", WifiCore.getMobileMac());
                    obj.put("ssid", etSsid.getText().toString());
                    obj.put("password", pwd);
                    // This request also passes "UTF-8" to IscHelper; getHandler receives its
                    // reply.
                    new Thread(new IscHelper(getHandler, obj.toString(), "UTF-8")).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // 打开系统WiFi选择
            case R.id.to_wifi:
                // Opens the system Wi-Fi picker through this intent action string.
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                break;

            case R.id.btn_wifi_manual:
                layout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * may touch views.
     */
    private Handler reqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed only while its fragment is resumed.
            if(reqDialog!=null&&reqDialog.isResumed()){
                reqDialog.dismiss();
            }
            // A null reply object is treated as a failure and raises the retry/exit dialog. A
            // reply whose result is not "0" leaves the SSID label unchanged.
            if (msg.obj != null) {
                String result = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(result);
                    if ("0".equals(obj.getString("result"))) {
                        tvSsid.setText(obj.getString("ssid"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                if (errorDialogBuilder!=null) {
                    errorDialogBuilder.showAllowingStateLoss();
                }
            }
        }
    };

    @Override
    protected void initToolbar() {
        super.initToolbar();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }

    public Handler getHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Dismissal allows state loss, so it does not depend on the activity being resumed.
            if (reqDialog!=null) {
                reqDialog.dismissAllowingStateLoss();
            }
            if (msg.obj != null) {
                String result = (String) msg.obj;
                Log.e("-------WIFI信息-------", "" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if ("0".equals(obj.getString("result"))) {
                        // optJSONArray yields null when "data" is absent; a missing or empty list
                        // shows no dialog.
                        JSONArray ary = obj.optJSONArray("data");
                        if (ary != null && ary.length() != 0) {
                            final String[] items = new String[ary.length()];
                            int[] signals = new int[ary.length()];
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject item = ary.optJSONObject(i);
                                // An unparseable rssi stays 0, which maps to the strongest icon
                                // bucket in WifiAdapter.
                                int rssi = 0;
                                try {
                                    rssi = Integer.parseInt(item.getString("rssi"));
                                } catch (NumberFormatException e) {
                                }
                                // Stored as a magnitude. For example, rssi "-65" becomes 65, and a
                                // smaller number means a stronger signal.
                                signals[i] = Math.abs(rssi);
                                items[i] = item.getString("ssid");
                            }

                            ListView listView = new ListView(IscWifiActivity.this);
                            WifiAdapter wifiAdapter = new WifiAdapter(
                                    IscWifiActivity.this, items, signals);
                            listView.setAdapter(wifiAdapter);
                            final AlertDialog dialog = new AlertDialog.Builder(
                                    IscWifiActivity.this).setTitle(R.string.choice_wifi)
                                    .setView(listView).show();
                            // The click listener is attached after show. It reads the name from
                            // the tapped row's tv_wifi_name view rather than from the items array.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    TextView text = (TextView) view.findViewById(R.id.tv_wifi_name);
                                    etSsid.setText(text.getText().toString());
                                    layout.setVisibility(View.VISIBLE);
                                    dialog.cancel();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks run in order: the input area must be visible, then the password must be non-empty.
     * Only then is comm1001 sent with the current SSID and password.
     */
    public void toDo() {
        if(layout.getVisibility() != View.VISIBLE){
            UIHelper.toastShort(this, R.string.has_choice_wifi);
        }else {
            String pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                UIHelper.toastShort(this, R.string.wifi_pwd_is_null);
            } else {
                setDialog = progressDialogBuilder.setMessage(R.string.saveing).show();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("command", "comm1001");
                    obj.put("deviceid", mDevice.getDid());
                    obj.put("modelid", "t0");
                    obj.put("userid", "");
                    obj.put("phoneid", WifiCore.getMobileMac());
                    obj.put("ssid", etSsid.getText().toString());
                    obj.put("password", pwd);

                    new Thread(new IscHelper(setHandler, obj.toString(),
                            "UTF-8")).start();
                } catch (JSONException e) {

                }
            }
        }
    }
    /**
     * Finishes the activity only when result equals "0". A different result code, a parse failure
     * or a null reply all show the setting_err toast.
     */
    private Handler setHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (setDialog!=null) {
                setDialog.dismissAllowingStateLoss();
            }
            if (msg.obj != null) {
                String result = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(result);
                    if( "0".equals(obj.getString("result"))){
                        IscWifiActivity.this.finish();
                    }else{
                        UIHelper.toastShort(IscWifiActivity.this, R.string.setting_err);
                        Log.d("*********************", obj.getString("result"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIHelper.toastShort(IscWifiActivity.this, R.string.setting_err);
                }
            } else {
                Log.d("*********************", String.valueOf(msg.obj));
                UIHelper.toastShort(IscWifiActivity.this, R.string.setting_err);

            }
        };
    };

    /**
     * data and signals are parallel arrays filled index by index, so they are the same length.
     * getCount uses data.length for both.
     */
    private static class WifiAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] data;
        private int[] signals;
        private WifiAdapter(Context context, String[] data, int[] signals) {
            this.inflater = LayoutInflater.from(context);
            this.data = data;
            this.signals = signals;
        }
        @Override
        public int getCount() {
            return data.length;
        }
        @Override
        public String getItem(int position) {
            return data[position];
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Reuses a row through its ViewHolder tag, then picks one of five icons from the signal
         * magnitude.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.isc_wifi_select, parent, false);
                vh.text = (TextView) convertView.findViewById(R.id.tv_wifi_name);
                vh.picture = (ImageView) convertView.findViewById(R.id.iv_wifi_strong);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.text.setText(data[position]);
            // Buckets: up to 50 uses icon 04, 51–60 uses 03, 61–70 uses 02, 71–80 uses 01, and
            // above 80 uses 00. For example, 65 falls in the 61–70 bucket and gets wifi_icon_02.
            if (signals[position] <= 50) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_04);
            } else if (signals[position] > 50 && signals[position] <= 60) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_03);
            } else if (signals[position] > 60 && signals[position] <= 70) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_02);
            } else if (signals[position] > 70 && signals[position] <= 80) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_01);
            } else if (signals[position] > 80) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_00);
            }
            return convertView;
        }

        /**
         * Caches the row's name and icon views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            TextView text;
            ImageView picture;
        }
    }

    /**
     * Cancelling the failure dialog closes the screen, the same as the exit button.
     */
    @Override
    public void onCancelled(int requestCode) {
        finish();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Retry re-sends the initial comm1003 query.
        setup();
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {

    }
}
