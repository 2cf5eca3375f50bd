package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.EmailListener;
import com.minolio.smart.t2.bean.MailModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcEmailActivity extends BaseActivity implements EmailListener{
    private Spinner spSsl;
    private EditText etUser;
    private EditText etPwd;

    private EditText etSender;
    private EditText etServer;
    private EditText etPort;

    private EditText etReceiver1;
    private EditText etReceiver2;
    private EditText etReceiver3;
    private EditText etReceiver4;

    private CheckBox cbVerify;
    private ProgressDialog progressDialog;

    private MailModel mailModel;
    /**
     * Device id from the intent, or 0 when the extra is absent; it is used for both the get and
     * the set request.
     */
    private long userId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        userId = getIntent().getLongExtra("_userId", 0);
        setContentView(R.layout.ipc_email);
        initToolbar();
        // initView creates progressDialog, which is shown right after, so it must run first.
        initView();
        BridgeService.setEmailListener(this);
        progressDialog.setMessage(getString(R.string.load_ing));
        progressDialog.show();
        NativeCaller.GetParam(userId, IpcParams.GET_PARAM_MAIL);
    }

    private void initView() {
        // The layout's title view is set to the activity title.
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(getTitle());
        etSender = (EditText) findViewById(R.id.et_sender);
        etServer = (EditText) findViewById(R.id.et_server);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etPort = (EditText) findViewById(R.id.et_port);
        etUser = (EditText) findViewById(R.id.et_user);
        spSsl = (Spinner) findViewById(R.id.sp_ssl);
        etReceiver1 = (EditText) findViewById(R.id.et_receiver1);
        etReceiver2 = (EditText) findViewById(R.id.et_receiver2);
        etReceiver3 = (EditText) findViewById(R.id.et_receiver3);
        etReceiver4 = (EditText) findViewById(R.id.et_receiver4);
        cbVerify = (CheckBox) findViewById(R.id.cb_verify);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // Toggling the box enables or disables the user and password fields and clears both each
        // time. Unchecking therefore sends empty credentials on the next save.
        cbVerify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                etUser.setEnabled(isChecked);
                etPwd.setEnabled(isChecked);
                etUser.setText("");
                etPwd.setText("");
            }
        });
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
        // Nothing to save until a load has filled mailModel.
        if (mailModel == null) {
            return;
        }
        // Any parse failure, including an empty field, leaves port at 0, and the save still goes
        // ahead.
        int port = 0;
        try {
            port = Integer.parseInt(etPort.getText().toString());
        } catch (Exception e) {

        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("port", port);
            obj.put("pwd", etPwd.getText().toString());
            obj.put("receiver1", etReceiver1.getText().toString());
            obj.put("receiver2", etReceiver2.getText().toString());
            obj.put("receiver3", etReceiver3.getText().toString());
            obj.put("receiver4", etReceiver4.getText().toString());
            obj.put("sender", etSender.getText().toString());
            obj.put("server", etServer.getText().toString());
            // smtpupload has no field on this form, so the value from the last load is sent back
            // unchanged.
            obj.put("smtpupload", mailModel.getSmtpUpload());
            // The spinner position is sent as the ssl code directly. The handler uses the code as
            // the position directly too, so the two stay in step.
            obj.put("ssl", spSsl.getSelectedItemPosition());
            obj.put("user", etUser.getText().toString());
            progressDialog.setMessage(getString(R.string.set_email_ing));
            progressDialog.show();
            // The loading dialog stays up until setEmailParamsResult arrives.
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_MAIL, obj.toString());
        } catch (JSONException e) {

        }
    }

    /**
     * This handler only fills fields, because the loading dialog is already closed in
     * emailGetParamsResult before the message is posted. The checkbox is not set from the load.
     */
    private Handler handler = new Handler() {
        // The handler is bound to the looper of the thread that builds the activity, the main
        // thread, so these view updates happen there whichever thread posts the message.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (mailModel != null) {
                    etSender.setText(mailModel.getSender());
                    etServer.setText(mailModel.getSmtpServer());
                    etPwd.setText(mailModel.getSmtpPasswd());
                    etPort.setText(mailModel.getSmtpPort() + "");
                    etUser.setText(mailModel.getSmtpUser());
                    // The ssl code from the device is used as the spinner index unchanged.
                    spSsl.setSelection(mailModel.getSsl());
                    etReceiver1.setText(mailModel.getReceiver1());
                    etReceiver2.setText(mailModel.getReceiver2());
                    etReceiver3.setText(mailModel.getReceiver3());
                    etReceiver4.setText(mailModel.getReceiver4());
                }
            }
        }

    };


    @Override
    public void emailGetParamsResult(long userId, String param) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        // Any missing or mistyped key discards the whole model, so the fields keep their
        // contents.
        try {
            JSONObject obj = new JSONObject(param);
            mailModel = new MailModel();
            mailModel.setSmtpPort(obj.getInt("port"));
            mailModel.setSmtpPasswd(obj.getString("pwd"));
            mailModel.setReceiver1(obj.getString("receiver1"));
            mailModel.setReceiver2(obj.getString("receiver2"));
            mailModel.setReceiver3(obj.getString("receiver3"));
            mailModel.setReceiver4(obj.getString("receiver4"));
            mailModel.setSender(obj.getString("sender"));
            mailModel.setSmtpServer(obj.getString("server"));
            mailModel.setSmtpUpload(obj.getInt("smtpupload"));
            mailModel.setSsl(obj.getInt("ssl"));
            mailModel.setSmtpUser(obj.getString("user"));
        } catch (JSONException e) {
            mailModel = null;
        }
        // Posted even after a failed parse; the handler then finds mailModel null and changes
        // nothing.
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setEmailParamsResult(long userId, final int result) {
        // The dialog and toast work is moved to the UI thread. A result of 1 shows setting_ok, and
        // any other value shows setting_err.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (result == 1){
                    UIHelper.toastShort(IpcEmailActivity.this,R.string.setting_ok);
                }else{
                    UIHelper.toastShort(IpcEmailActivity.this,R.string.setting_err);
                }
            }
        });
    }

}
