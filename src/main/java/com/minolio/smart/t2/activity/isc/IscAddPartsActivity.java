/*
 * Lets the user register a part with the device by entering, or scanning, a six-character id and
 * an alias. It builds a JSON request and hands it to an IscHelper on a new thread, which reports
 * back to addHandler on the UI thread. The type spinner's position picks one of four request
 * shapes: position 0, the last entry, the second-to-last entry, or any other position as a zone. A
 * scan through CaptureActivity fills the id and the type spinner. On a "0" result the Parts built
 * before sending is returned to the caller with result code 9, and the activity closes.
 */
package com.minolio.smart.t2.activity.isc;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import cn.eiibio.api.dialogs.ProgressDialogFragment;
import cn.eiibio.api.zxing.CaptureActivity;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class IscAddPartsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private Device mDevice;
    private Spinner spMode;
    private Spinner spType;
    private EditText etPid;
    private EditText etAlias;

    private ProgressDialogFragment.ProgressDialogBuilder progressDialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_add_parts);
        mDevice = (Device) getIntent().getSerializableExtra("_device");
        initToolbar();
        initView();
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

    private void initView() {
        findViewById(R.id.scan).setOnClickListener(this);
        spMode = (Spinner) findViewById(R.id.sp_mode);
        spType = (Spinner) findViewById(R.id.sp_type);
        spType.setOnItemSelectedListener(this);
        etPid = (EditText) findViewById(R.id.et_pid);
        etAlias = (EditText) findViewById(R.id.et_alias);

        progressDialogBuilder = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                .setCancelableOnTouchOutside(false);
    }

    /**
     * Fields are checked in order (alias first, then id), so only the first failing field shows an
     * error. The id is checked for length only, not for its characters.
     */
    public void toDo() {
        String alias = etAlias.getText().toString();
        if(TextUtils.isEmpty(alias)) {
            etAlias.setError(getString(R.string.input_parts_alias));
        } else {
            String pid = etPid.getText().toString();
            if(pid.length() != 6) {
                etPid.setError(getString(R.string.input_hex_6));
            } else {
                int typePosition = spType.getSelectedItemPosition();
                // Starts as the spinner position and is replaced by 20 or 21 for the last two
                // entries, so Parts and the request carry the same value.
                int type = typePosition;
                int modePosition = spMode.getSelectedItemPosition();
                try {
                    // Spinner positions are zero-based, so the first mode entry gives 1. Only the
                    // zone request sends it (the others send "0"), but Parts always records it.
                    int mode = modePosition + 1;
                    JSONObject obj = new JSONObject();
                    if (typePosition == 0) {
                        obj.put("command", "comm10");
                        obj.put("deviceid", mDevice.getDid());
                        // Only device type 1 gives "t2"; any other type gives "t0". The same rule
                        // is used in every branch.
                        obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                        obj.put("userid", "");
                        obj.put("phoneid", WifiCore.getMobileMac());
                        JSONObject partObj = new JSONObject();
                        partObj.put("remoteid", pid);
                        partObj.put("remotename", alias);
                        partObj.put("remotemode", "0");
                        partObj.put("remotetype", String.valueOf(type));
                        partObj.put("remotectrl", "1");
                        obj.put("sa_remote", partObj);
                    } else if (typePosition == spType.getAdapter().getCount() - 1) {
                        type = 20;
                        obj.put("command", "comm16");
                        obj.put("deviceid", mDevice.getDid());
                        obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                        obj.put("userid", "");
                        obj.put("phoneid", WifiCore.getMobileMac());
                        JSONObject partObj = new JSONObject();
                        partObj.put("bellid", pid);
                        partObj.put("bellname", alias);
                        partObj.put("bellmode", "0");
                        partObj.put("belltype", String.valueOf(type));
                        partObj.put("bellctrl", "1");
                        obj.put("sa_bell", partObj);
                    } else if (typePosition == spType.getAdapter().getCount() - 2) {
                        type = 21;
                        obj.put("command", "comm20");
                        obj.put("deviceid", mDevice.getDid());
                        obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                        obj.put("userid", "");
                        obj.put("phoneid", WifiCore.getMobileMac());
                        JSONObject partObj = new JSONObject();
                        partObj.put("lockid", pid);
                        partObj.put("lockname", alias);
                        partObj.put("lockmode", "0");
                        partObj.put("locktype", String.valueOf(type));
                        partObj.put("lockctrl", "1");
                        obj.put("sa_lock", partObj);
                    } else {
                        obj.put("command", "comm13");
                        obj.put("deviceid", mDevice.getDid());
                        obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                        obj.put("userid", "");
                        obj.put("phoneid", WifiCore.getMobileMac());
                        JSONObject partObj = new JSONObject();
                        partObj.put("zoneid", pid);
                        partObj.put("zonename", alias);
                        partObj.put("zonemode", String.valueOf(mode));
                        partObj.put("zonetype", String.valueOf(type));
                        partObj.put("zonectrl", "1");
                        obj.put("sa_zone", partObj);
                    }

                    // Built before sending and kept in a field, so addHandler can return it once
                    // the reply arrives.
                    addParts = new Parts(type, alias, pid, mode, 1);
                    // Kept in addDialog so addHandler can dismiss the same dialog.
                    addDialog = progressDialogBuilder.setMessage(R.string.add_parts_ing).show();
                    // The request runs off the UI thread. IscHelper is given addHandler, so its
                    // reply comes back as a Message handled on the main thread.
                    new Thread(new IscHelper(addHandler, obj.toString())).start();
                } catch (JSONException e) {
                }
            }
        }
    }

    private DialogFragment addDialog;

    private Parts addParts;
    /**
     * A null reply does nothing, with no message. A reply that cannot be parsed, or has no
     * "result", shows add_error. Only "0" counts as success.
     */
    private Handler  addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed only while resumed, so a dialog that is not in the resumed state is left
            // as it is.
            if(addDialog != null && addDialog.isResumed()) {
                addDialog.dismiss();
            }

            if(msg.obj != null) {
                String data = (String) msg.obj;
                try {
                    JSONObject obj = new JSONObject(data);
                    if("0".equals(obj.getString("result"))) {
                        UIHelper.toastShort(IscAddPartsActivity.this, R.string.add_success);
                        Intent resultData = new Intent();
                        resultData.putExtra("_parts", addParts);
                        // The caller gets result code 9 with the new part under "_parts".
                        setResult(9, resultData);
                        finish();
                    } else {
                        UIHelper.toastShort(IscAddPartsActivity.this, R.string.add_error);
                    }
                } catch (JSONException e) {
                    UIHelper.toastShort(IscAddPartsActivity.this, R.string.add_error);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan:
                Intent intent = new Intent(this, CaptureActivity.class);
                // Request code 8 is what onActivityResult matches, together with a result code of
                // 8.
                startActivityForResult(intent, 8);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 8. A matching result without "_isc4ipc" is ignored with no message.
        if(requestCode == 8 && resultCode == 8) {
            if(data.hasExtra("_isc4ipc")) {
                // Upper-casing lets lowercase prefixes match. For example, "s1a2b3c" becomes
                // "S1A2B3C", which gives type position 2 and id "1A2B3C".
                String code = data.getStringExtra("_isc4ipc").toUpperCase();
                if(code.length() == 7) {
                    // The first character of the scanned code selects the part type
                    int position;
                    switch (code.charAt(0)) {
                        case 'P':
                            position = 0;
                            break;
                        case 'O':
                            position = 7;
                            break;
                        case 'S':
                            position = 2;
                            break;
                        case 'G':
                            position = 3;
                            break;
                        case 'I':
                            position = 4;
                            break;
                        case 'R':
                            position = 5;
                            break;
                        case 'E':
                            position = 6;
                            break;
                        case 'D':
                            position = 1;
                            break;
                        default:
                            UIHelper.toastShort(this, R.string.zxing_error);
                            return;
                    }

                    // Setting the selection fires onItemSelected, so a scanned R code (position 5)
                    // also locks the mode spinner.
                    etPid.setText(code.substring(1));
                    spType.setSelection(position);

                } else {
                    UIHelper.toastShort(this, R.string.zxing_error);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if(i == 5) {
            spMode.setSelection(0);
            spMode.setEnabled(false);
        } else {
            spMode.setEnabled(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private class AddPartsTask extends AsyncTask<Parts, Void, byte[]> {

        private DialogFragment dialog;

        @Override
        protected void onPreExecute() {
            // This dialog is built with setCancelable(false), unlike the shared builder in
            // initView, which only stops dismissal by touching outside.
            dialog = ProgressDialogFragment.createBuilder(IscAddPartsActivity.this, getSupportFragmentManager())
                    .setMessage(R.string.add_parts_ing).setCancelable(false).show();
        }

        private Parts addParts;

        @Override
        protected byte[] doInBackground(Parts... parts) {
            return null;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            if (dialog != null && dialog.isResumed()) {
                dialog.dismiss();
            }
        }
    }
}
