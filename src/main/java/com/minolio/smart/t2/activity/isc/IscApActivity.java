/*
 * Reads the device's Wi-Fi SSID and password when the screen opens and lets the user change and
 * save them. Loading sends comm1004 and saving sends comm1005. Each request runs an IscHelper on a
 * new thread and replies to its own handler. If the load gets a null reply, a dialog that cannot
 * be cancelled offers to retry (setup again) or exit. The save closes the screen on a "0" result
 * and otherwise shows setting_err.
 */
package com.minolio.smart.t2.activity.isc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

public class IscApActivity extends BaseActivity implements ISimpleDialogListener, ISimpleDialogCancelListener {

    /**
     * Read from the launching intent before setup runs, since both requests use its did and type.
     */
    private Device mDevice;

    private EditText etSsid;
    private EditText etPwd;

    private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;
    private SimpleDialogFragment.SimpleDialogBuilder errorDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDevice = (Device) getIntent().getSerializableExtra("_device");
        setContentView(R.layout.isc_ap);

        initToolbar();

        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);

        // Shared by the load and save requests; each sets its own message before showing.
        progressDialogBuilder = ProgressDialogFragment.createBuilder(IscApActivity.this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(false);
        // Drives the retry path: the positive button calls setup again, and the negative button
        // exits.
        errorDialogBuilder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setCancelable(false).setTitle(R.string.dialog_hint).setMessage(R.string.load_err)
                .setPositiveButtonText(R.string.again).setNegativeButtonText(R.string.exit);
        // Called last, so the fields, builders and mDevice are all ready before the first reply
        // can arrive.
        setup();
    }

    /**
     * Also serves as the retry action from the error dialog, sending the same request again.
     */
    private void setup() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm1004");
            obj.put("deviceid", mDevice.getDid());
            obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());

            // Kept in reqDialog so reqHandler dismisses the dialog this call showed.
            reqDialog = progressDialogBuilder.setMessage(R.string.loading).show();
            new Thread(new IscHelper(reqHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    private DialogFragment reqDialog;
    private Handler reqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(reqDialog != null && reqDialog.isResumed()) {
                reqDialog.dismiss();
            }
            // Only a null reply opens the retry dialog. A reply whose result is not "0", or that
            // cannot be parsed, leaves the fields as they are with no message.
            if(msg.obj != null) {
                String data = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(data);
                    if("0".equals(obj.getString("result"))) {
                        etSsid.setText(obj.getString("ssid"));
                        etPwd.setText(obj.getString("password"));
                    }
                } catch (JSONException e) {}
            } else {
                if(errorDialogBuilder != null) {
                    // Shown allowing state loss, so it can still appear if the reply arrives after
                    // the activity's state has been saved.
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
        String ssid = etSsid.getText().toString();
        if(TextUtils.isEmpty(ssid)) {
            UIHelper.toastShort(this, R.string.wifi_ssid_is_null);
        } else {
            String pwd = etPwd.getText().toString();
            // The password must be exactly 8 characters. For example, "abc12345" passes and
            // "abc1234" is rejected.
            if(TextUtils.isEmpty(pwd) || pwd.length() != 8) {
                UIHelper.toastShort(this, R.string.wifi_pwd_is_8);
            } else {
                // The dialog is shown before the request is built, and setHandler dismisses it
                // when the reply comes.
                setDialog = progressDialogBuilder.setMessage(R.string.saveing).show();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("command", "comm1005");
                    obj.put("deviceid", mDevice.getDid());
                    obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                    obj.put("userid", "");
                    obj.put("phoneid", WifiCore.getMobileMac());
                    obj.put("ssid", ssid);
                    obj.put("password", pwd);
                    new Thread(new IscHelper(setHandler, obj.toString())).start();
                } catch (JSONException e) {}
            }
        }
    }

    private DialogFragment setDialog;
    private Handler setHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed allowing state loss without checking isResumed, unlike reqHandler, so it
            // closes even after the state has been saved.
            if(setDialog != null) {
                setDialog.dismissAllowingStateLoss();
            }

            // A null reply, an unparsable reply and a non-"0" result all show the same setting_err
            // toast and keep the screen open so the user can retry.
            if(msg.obj != null) {
                String data = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(data);
                    if("0".equals(obj.getString("result"))) {
                        finish();
                    } else {
                        UIHelper.toastShort(IscApActivity.this, R.string.setting_err);
                    }
                } catch (JSONException e) {
                    UIHelper.toastShort(IscApActivity.this, R.string.setting_err);
                }
            } else {
                UIHelper.toastShort(IscApActivity.this, R.string.setting_err);
            }
        }
    };

    @Override
    public void onCancelled(int requestCode) {
        finish();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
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
