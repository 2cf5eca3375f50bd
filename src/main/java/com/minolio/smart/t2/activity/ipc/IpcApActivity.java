package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.ApListener;
import com.minolio.smart.t2.bean.ApModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcApActivity extends BaseActivity implements ApListener {

    /**
     * Spinner labels. The selected position, not the label, is sent as "encrypt", and a received
     * encrypt value selects the entry at that position; for example choosing "WPA2_PSK(AES)" sends
     * 4.
     */
    private static final String[] wifiSafes = {"WEP-NONE", "WEP", "WPA_PSK(AES)",
            "WPA_PSK(TKIP)", "WPA2_PSK(AES)", "WPA2_PSK(TKIP)"};

    private long userId;
    /**
     * Holds the last parsed reply and stays null until apGetParamsResult gets as far as creating
     * it.
     */
    private ApModel apModel;

    private Spinner spAuth;
    private EditText etSsid;
    private EditText etPwd;
    private EditText etIp;
    private EditText etMask;
    private EditText etStart;
    private EditText etEnd;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("_userId", 0);
        setContentView(R.layout.ipc_ap);
        initToolbar();
        initView();
        BridgeService.setApListener(this);
        // progressDialog exists at this point only because initView ran first.
        progressDialog.setMessage(getString(R.string.load_ing));
        progressDialog.show();
        // The listener is registered before this request so the reply reaches apGetParamsResult.
        NativeCaller.GetParam(userId, IpcParams.GET_PARAM_APWIFI);
    }

    private void initView() {
        spAuth = (Spinner) findViewById(R.id.sp_auth);
        spAuth.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wifiSafes));
        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etIp = (EditText) findViewById(R.id.et_ip);
        etMask = (EditText) findViewById(R.id.et_mask);
        etStart = (EditText) findViewById(R.id.et_startip);
        etEnd = (EditText) findViewById(R.id.et_endip);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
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
            // The position runs from 0 to 5 over wifiSafes; for example "WEP" at position 1 sends
            // 1.
            obj.put("encrypt", spAuth.getSelectedItemPosition());
            // Always 0 here, although a loaded reply's "port" is stored in apModel as the channel.
            obj.put("port", 0);
            obj.put("ssid", etSsid.getText().toString());
            obj.put("key", etPwd.getText().toString());
            obj.put("ipaddr", etIp.getText().toString());
            obj.put("mask", etMask.getText().toString());
            obj.put("startip", etStart.getText().toString());
            obj.put("endip", etEnd.getText().toString());
            progressDialog.setMessage(getString(R.string.set_ap_ing));
            progressDialog.show();
            // The dialog stays up until setApParamsResult cancels it. A JSONException from any put
            // skips both the show and the send.
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_APWIFI, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Created by the no-argument constructor while the activity is built, so handleMessage touches
     * the views on the main thread whatever thread delivered the reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // apModel is null when no reply has been parsed, and the received encrypt value is
            // used directly as a spinner position.
            if (msg.what == 0 && apModel != null) {
                spAuth.setSelection(apModel.getApencrypt());
                etSsid.setText(apModel.getApssid());
                etPwd.setText(apModel.getApSharekey());
                etIp.setText(apModel.getIpAddr());
                etMask.setText(apModel.getApmask());
                etStart.setText(apModel.getStartIp());
                etEnd.setText(apModel.getEndIp());
            }
        }
    };

    @Override
    public void apGetParamsResult(long userId, String params) {
        // Cancelled before parsing, so the loading dialog closes even when the reply is malformed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // A parse error is dropped. If it fails on the first line, apModel keeps its earlier
        // value; if it fails after the model is created, the form shows the fields set so far and
        // the rest at the model's defaults.
        try {
            JSONObject obj = new JSONObject(params);
            apModel = new ApModel();
            apModel.setApencrypt(obj.getInt("encrypt"));
            apModel.setApchannel(obj.getInt("port"));
            apModel.setApssid(obj.getString("ssid"));
            apModel.setApSharekey(obj.getString("key"));
            apModel.setIpAddr(obj.getString("ipaddr"));
            apModel.setApmask(obj.getString("mask"));
            apModel.setStartIp(obj.getString("startip"));
            apModel.setEndIp(obj.getString("endip"));
        } catch (JSONException e) {
        }
        // Sent after every reply, parsed or not, and handleMessage decides whether there is
        // anything to show.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setApParamsResult(long userId, long command, final int result) {
        // Posted to the UI thread because the dialog and the toast are touched here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (result == 1) {
                    UIHelper.toastShort(IpcApActivity.this, R.string.setting_ok);
                } else {
                    UIHelper.toastShort(IpcApActivity.this, R.string.setting_err);
                }
            }
        });
    }

}
