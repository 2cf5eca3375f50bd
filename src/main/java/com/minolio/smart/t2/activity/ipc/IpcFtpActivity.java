package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.FtpListener;
import com.minolio.smart.t2.bean.FtpModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcFtpActivity extends BaseActivity implements FtpListener {
    private EditText etUser;
    private EditText etPwd;
    private EditText etServer;
    private EditText etPort;
    private EditText etInterval;
    private ProgressDialog progressDialog;
    private FtpModel ftpModel;
    /**
     * Device id from the intent, or 0 when the extra is absent; it is used for both the get and
     * the set request.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        userId = getIntent().getLongExtra("_userId", 0);
        setContentView(R.layout.ipc_ftp);
        initToolbar();
        // initView creates progressDialog, so it must come before the dialog is shown.
        initView();
        BridgeService.setFtpListener(this);
        progressDialog.setMessage(getString(R.string.load_ing));
        progressDialog.show();
        NativeCaller.GetParam(userId, IpcParams.GET_PARAM_FTP);
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getTitle());
        etUser = (EditText) findViewById(R.id.et_user);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etServer = (EditText) findViewById(R.id.et_server);
        etPort = (EditText) findViewById(R.id.et_port);
        etInterval = (EditText) findViewById(R.id.et_interval);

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
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void toDo() {
        // Nothing to save until a load has filled ftpModel.
        if (ftpModel == null) {
            return;
        }
        int interval;
        // An empty or blank interval means 0. Text that is not an integer puts an error on the
        // field and stops the save.
        String strInterval = etInterval.getText().toString().trim();
        if (TextUtils.isEmpty(strInterval)) {
            interval = 0;
        } else {
            try {
                interval = Integer.parseInt(strInterval);
            } catch (NumberFormatException e) {
                etInterval.setError(getString(R.string.ftp_upload_interval_hint));
                return;
            }
        }
        // 0 passes; any other value must lie between 30 and 3600 inclusive. So 30 and 3600 pass,
        // while 29 or 3601 put an error on the field and stop the save.
        if (interval != 0 && (interval < 30 || interval > 3600)) {
            etInterval.setError(getString(R.string.ftp_upload_interval_hint));
            return;
        }

        // Unlike the interval, an empty or non-numeric port is rejected with an error on the
        // field. No range is checked, so any int passes.
        int port;
        try {
            port = Integer.parseInt(etPort.getText().toString());
        } catch (NumberFormatException e) {
            etPort.setError(getString(R.string.hint_port_error));
            return;
        }

        try {
            JSONObject obj = new JSONObject();
            // dir and mode have no fields on this form, so the loaded values are sent back
            // unchanged.
            obj.put("dir", ftpModel.getDir());
            obj.put("mode", ftpModel.getMode());
            obj.put("port", port);
            obj.put("pwd", etPwd.getText().toString());
            obj.put("server", etServer.getText().toString());
            obj.put("upload_interval", interval);
            obj.put("user", etUser.getText().toString());
            progressDialog.setMessage(getString(R.string.set_ap_ing));
            progressDialog.show();
            // The dialog stays up until setFtpParamsResult reports back.
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_FTP, obj.toString());
        } catch (JSONException e) {

        }
    }

    private Handler handler = new Handler() {
        // The handler is built with the activity on the main thread's looper, and it touches the
        // views only when ftpModel holds a parsed reply.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (ftpModel != null) {
                    etUser.setText(ftpModel.getUser());
                    etPwd.setText(ftpModel.getPasswd());
                    etServer.setText(ftpModel.getServer());
                    etPort.setText(ftpModel.getPort() + "");
                    etInterval.setText(ftpModel.getUpload_interval() + "");
                }
            }
        }
    };

    @Override
    public void ftpGetParamsResult(long userId, String param) {
        // The dialog is closed before parsing, so it goes away even when the reply is malformed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // Any missing or mistyped key discards the whole model, so the fields keep their
        // contents.
        try {
            JSONObject obj = new JSONObject(param);
            ftpModel = new FtpModel();
            ftpModel.setDir(obj.getString("dir"));
            ftpModel.setMode(obj.getInt("mode"));
            ftpModel.setPort(obj.getInt("port"));
            ftpModel.setPasswd(obj.getString("pwd"));
            ftpModel.setServer(obj.getString("server"));
            ftpModel.setUpload_interval(obj.getInt("upload_interval"));
            ftpModel.setUser(obj.getString("user"));

        } catch (JSONException e) {
            ftpModel = null;
        }
        // Posted whether or not parsing succeeded.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setFtpParamsResult(long userId, final int result) {
        // Once on the UI thread, the dialog is closed. A result of 1 shows setting_ok, and any
        // other value shows setting_err.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (result == 1) {
                    UIHelper.toastShort(IpcFtpActivity.this, R.string.setting_ok);
                } else {
                    UIHelper.toastShort(IpcFtpActivity.this, R.string.setting_err);
                }
            }
        });
    }

}
