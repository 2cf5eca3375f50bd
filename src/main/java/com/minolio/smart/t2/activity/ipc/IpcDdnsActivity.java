package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.DdnsListener;
import com.minolio.smart.t2.bean.DdnsModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcDdnsActivity extends BaseActivity implements DdnsListener {

    private Spinner spNo;
    private EditText etUser;
    private EditText etPwd;
    private EditText etName;
    private EditText etIp;
    private EditText etPort;
    private ProgressDialog progressDialog;
    private DdnsModel ddnsModel = null;
    /**
     * Device id from the launching intent, or 0 when the extra is missing; it is passed to both
     * the get and the set request.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        userId = getIntent().getLongExtra("_userId", 0);
        setContentView(R.layout.ipc_ddns);
        initToolbar();
        // initView creates progressDialog, so it has to run before the dialog is configured and
        // shown below.
        initView();
        // The listener is registered before GetParam is issued, so the result callback reaches
        // this activity.
        BridgeService.setDdnsListener(this);
        progressDialog.setMessage(getString(R.string.load_ing));
        progressDialog.show();
        NativeCaller.GetParam(userId, IpcParams.GET_PARAM_DDNS);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        spNo = (Spinner) findViewById(R.id.sp_ddnsno);
        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etName = (EditText) findViewById(R.id.et_name);
        etIp = (EditText) findViewById(R.id.et_ip);
        etPort = (EditText) findViewById(R.id.et_port);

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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void toDo() {
        // Nothing to save until a load has filled ddnsModel.
        if (ddnsModel == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject();
            // Spinner positions and device service codes differ. Positions 0 to 5 pass through, 6
            // and 7 both become 5, and 8 or above gain 2, so position 8 is sent as service 10.
            int pos = spNo.getSelectedItemPosition();
            if (pos > 5 && pos < 8) {
                pos = 5;
            } else if (pos >= 8) {
                pos += 2;
            }
            obj.put("service", pos);
            // An empty or non-numeric port is sent as 0 and does not stop the save.
            int port = 0;
            try {
                port = Integer.parseInt(etPort.getText().toString());
            } catch (NumberFormatException e) {

            }
            obj.put("proxy_port", port);
            obj.put("user", etUser.getText().toString());
            obj.put("pwd", etPwd.getText().toString());
            obj.put("host", etName.getText().toString());
            obj.put("proxy_svr", etIp.getText().toString());
            // The form has no control for the status, so the value from the last load is sent back
            // unchanged.
            obj.put("ddns_status",ddnsModel.getDdnsStatus());
            progressDialog.setMessage(getString(R.string.set_ddns_ing));
            progressDialog.show();
            // The dialog stays up until setDdnsParamsResult reports back.
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_DDNS, obj.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * The handler is built together with the activity, on the main thread's looper, so
     * handleMessage can touch the views whichever thread posts to it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Closes the loading dialog for every message, whether or not the parse succeeded.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (msg.what == 0) {
                if (ddnsModel != null) {
                    int pos = ddnsModel.getDdnsservice();
                    if (pos > 5 && pos < 8) {
                        pos = 5;
                    } else if (pos >= 8) {
                        pos -= 2;
                    }
                    spNo.setSelection(pos);
                    etUser.setText(ddnsModel.getDdnsUserName());
                    etName.setText(ddnsModel.getHostname());
                    etPort.setText(ddnsModel.getDdnsPort() + "");
                    etPwd.setText(ddnsModel.getDdnsPwd());
                    etIp.setText(ddnsModel.getDdnsServer());
                }
            }
        }

    };

    @Override
    public void DdnsGetParamsResult(long userId, String param) {
        try {
            JSONObject obj = new JSONObject(param);
            ddnsModel = new DdnsModel();
            ddnsModel.setDdnsservice(obj.getInt("service"));
            ddnsModel.setDdnsUserName(obj.getString("user"));
            ddnsModel.setDdnsPwd(obj.getString("pwd"));
            ddnsModel.setHostname(obj.getString("host"));
            ddnsModel.setDdnsServer(obj.getString("proxy_svr"));
            ddnsModel.setDdnsPort(obj.getInt("proxy_port"));
            ddnsModel.setDdnsStatus(obj.getInt("ddns_status"));
        } catch (JSONException e) {
            ddnsModel = null;
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setDdnsParamsResult(long userId, final int result) {
        // The dialog and toast work is moved to the UI thread. A result of 1 shows setting_ok, and
        // any other value shows setting_err.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if(result == 1){
                    UIHelper.toastShort(IpcDdnsActivity.this,R.string.setting_ok);
                }else{
                    UIHelper.toastShort(IpcDdnsActivity.this,R.string.setting_err);
                }
            }
        });
    }

}
