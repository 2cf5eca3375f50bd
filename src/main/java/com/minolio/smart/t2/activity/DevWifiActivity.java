package com.minolio.smart.t2.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.util.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevWifiActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSsid;
    private ProgressDialog progressDialog;
    /**
     * Filled from the comm1000 reply; comm1000 itself and comm1001 both send whatever value it
     * holds at the time.
     */
    private String deviceId;
    private View layout;
    private TextView tvSsid2, tvSafe2;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_dev_wifi);
        initToolbar();
        tvSsid = (TextView) findViewById(R.id.tv_ssid);
        findViewById(R.id.btn_wifi).setOnClickListener(this);
        findViewById(R.id.to_wifi).setOnClickListener(this);
        // One dialog is reused for both requests, with its message swapped each time, and tapping
        // outside it cannot dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        layout = findViewById(R.id.layout);
        tvSsid2 = (TextView) findViewById(R.id.tv_ssid2);
        tvSafe2 = (TextView) findViewById(R.id.tv_safe2);
        etPwd = (EditText) findViewById(R.id.et_pwd);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reads the phone's current Wi-Fi on every resume, so the label updates after the user
        // returns from the system Wi-Fi picker.
        String ssid = WifiCore.getWifiInfo().getSSID();
        if (TextUtils.isEmpty(ssid)) {
            tvSsid.setText(R.string.no_conn_wifi);
        } else {
            // The SSID may come wrapped in double quotes; the quotes are stripped only when it
            // both starts and ends with one, so a quoted Home becomes Home.
            if (ssid.indexOf("\"") == 0 && ssid.lastIndexOf("\"") == ssid.length() - 1)
                tvSsid.setText(ssid.substring(1, ssid.lastIndexOf("\"")));
            else
                tvSsid.setText(ssid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wifi: {
                // The dialog stays up until a reply reaches getHandler, which dismisses it before
                // parsing.
                progressDialog.setMessage(getString(R.string.load_ing));
                progressDialog.show();
                String pwd = etPwd.getText().toString();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "comm1000");
                    jsonObject.put("deviceid", deviceId);
                    jsonObject.put("modelid", "t0");
                    jsonObject.put("userid", "");
                    jsonObject.put("phoneid", WifiCore.getMobileMac());
                    jsonObject.put("ssid", tvSsid2.getText().toString());
                    jsonObject.put("password", pwd);
                    new Thread(new IscHelper(getHandler, jsonObject.toString(), IscHelper.Model.UDP)).start();
                } catch (JSONException e) {
                }
            }
            break;

            case R.id.to_wifi:
                // Opens the system network picker by its intent action; onResume refreshes the
                // label on return.
                Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                break;
        }
    }

    /**
     * Handles the comm1000 reply. Nothing is shown unless result is "0"; a missing or empty data
     * array shows no dialog, and malformed JSON is dropped silently.
     */
    @SuppressLint("HandlerLeak")
    private Handler getHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Dismissed first so the spinner closes on any reply, including one that fails to
            // parse.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (msg.obj != null) {
                String content = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(content);
                    if ("0".equals(obj.getString("result"))) {
                        // The device's id (comm0's "deviceid"), for comm1001 and the add screen.
                        deviceId = obj.optString("deviceid", deviceId);
                        JSONArray ary = obj.optJSONArray("data");
                        if (ary != null) {
                            if (ary.length() != 0) {

                                String[] items = new String[ary.length()];
                                int[] num = new int[ary.length()];
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject item = ary.optJSONObject(i);
                                    // An rssi that does not parse as an integer counts as 0, which
                                    // falls in the strongest band in WifiAdapter. Only the
                                    // magnitude is kept, so "-65" becomes 65.
                                    int rssi = 0;
                                    try {
                                        rssi = Integer.parseInt(item.getString("rssi"));
                                    } catch (NumberFormatException e) {
                                    }
                                    num[i] = Math.abs(rssi);
                                    items[i] = item.getString("ssid");

                                }

                                // The list is built in code and used as the dialog's whole
                                // content; the dialog reference is final so the click listener can
                                // close it.
                                ListView listView = new ListView(DevWifiActivity.this);
                                WifiAdapter wifiAdapter = new WifiAdapter(DevWifiActivity.this, items, num);
                                listView.setAdapter(wifiAdapter);

                                final AlertDialog dialog = new AlertDialog.Builder(DevWifiActivity.this)
                                        .setTitle(R.string.choice_wifi)
                                        .setView(listView)
                                        .show();

                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // The picked name is read back from the row's text view
                                        // rather than from the items array.
                                        TextView text = (TextView) view.findViewById(R.id.tv_wifi_name);
                                        tvSsid2.setText(text.getText().toString());
                                        layout.setVisibility(View.VISIBLE);
                                        dialog.cancel();
                                    }
                                });

                            }
                        }

                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler setHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null)
                progressDialog.dismiss();

            // Success returns result code 10 with the device id to the caller. Any other result,
            // malformed JSON or a null reply shows a setting error.
            if (msg.obj != null) {
                String content = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(content);
                    // Success requires result "0"; a reply with no result field throws and lands
                    // in the catch below.
                    if ("0".equals(obj.getString("result"))) {
                        Intent data = new Intent();
                        data.putExtra("_deviceid", deviceId);
                        setResult(10, data);
                        finish();
                    } else {
                        UIHelper.toastShort(DevWifiActivity.this, R.string.setting_err);
                        // Non-zero results are logged under a fixed tag so the device's code can
                        // be read in logcat.
                        Log.d("*********************", obj.getString("result"));
                    }
                } catch (JSONException e) {
                    UIHelper.toastShort(DevWifiActivity.this, R.string.setting_err);
                    e.printStackTrace();
                }
            } else {
                Log.d("*********************", String.valueOf(msg.obj));
                UIHelper.toastShort(DevWifiActivity.this, R.string.setting_err);
            }
        }
    };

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

            case R.id.menu_ok:
                toDo();
                break;

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in order: a network must be picked, then the password must be non-empty. Only then is
     * comm1001 sent over UDP with the chosen SSID and password, with the progress dialog shown
     * until setHandler dismisses it.
     */
    public void toDo() {
        if (layout.getVisibility() != View.VISIBLE) {
            UIHelper.toastShort(DevWifiActivity.this, R.string.has_choice_wifi);
        } else {
            String pwd = etPwd.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                UIHelper.toastShort(DevWifiActivity.this, R.string.wifi_pwd_is_null);
            } else {
                progressDialog.setMessage(getString(R.string.set_wifi_ing));
                progressDialog.show();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("command", "comm1001");
                    jsonObject.put("deviceid", deviceId);
                    jsonObject.put("modelid", "t0");
                    jsonObject.put("userid", "");
                    jsonObject.put("phoneid", WifiCore.getMobileMac());
                    jsonObject.put("ssid", tvSsid2.getText().toString());
                    jsonObject.put("password", pwd);
                    new Thread(new IscHelper(setHandler, jsonObject.toString(), IscHelper.Model.UDP)).start();
                } catch (JSONException e) {
                }
            }
        }
    }


    /**
     * Lists network names, each with a signal icon; data and num are parallel arrays indexed by
     * list position.
     */
    private static class WifiAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private String[] data;
        private int[] num;

        private WifiAdapter(Context context, String[] data, int[] num) {
            inflater = LayoutInflater.from(context);
            this.data = data;
            this.num = num;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are inflated once and then recycled, with the holder cached in the view's tag
            // to skip repeated findViewById calls.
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

            // Picks one of five icons by 10-unit bands of the signal magnitude: 50 or less gives
            // wifi_icon_04, 51 to 60 gives 03, 61 to 70 gives 02, 71 to 80 gives 01, and above 80
            // gives 00. For example, an rssi of -65, stored as 65, shows wifi_icon_02. Every int
            // falls in one band, so each recycled row has its icon reset.
            if (num[position] <= 50) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_04);
            } else if (num[position] > 50 && num[position] <= 60) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_03);
            } else if (num[position] > 60 && num[position] <= 70) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_02);
            } else if (num[position] > 70 && num[position] <= 80) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_01);
            } else if (num[position] > 80) {
                vh.picture.setImageResource(R.mipmap.wifi_icon_00);
            }
            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView picture;
        }
    }

}
