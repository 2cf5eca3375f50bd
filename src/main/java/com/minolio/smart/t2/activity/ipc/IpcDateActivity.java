/*
 * Shows and sets a camera's clock. onCreate loads the NTP server list, shows a loading dialog and
 * requests the current settings. dateGetParamsResult parses the reply into dateModel and signals
 * the main-thread handler, which fills in the time, the auto checkbox and both spinners. Two paths
 * send SET_PARAM_DATETIME and share the progress dialog: the confirm item sends the chosen server
 * and zone with NTP on, and tapping the layout sends the phone's time and offset with the loaded
 * NTP settings. setDateParamsResult closes the dialog and, on success, the screen.
 */
package com.minolio.smart.t2.activity.ipc;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.listener.DateListener;
import com.minolio.smart.t2.bean.DateModel;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcDateActivity extends BaseActivity implements DateListener {

    private static final int[] zoneSeconds = {39600, 36000, 32400, 28800, 25200, 21600, 18000, 14400,
            12600, 10800, 7200, 3600, 0, -3600, -7200, -10800, -12600, -14400, -16200, -18000,
            -19800, -21600, -25200, -28800, -32400, -34200, -36000, -39600, -43200};

    private long userId;
    /**
     * Null until a reply parses fully, and null again after a parse error; both handleMessage and
     * the layout click check it.
     */
    private DateModel dateModel = null;
    private String[] ntps;

    private Spinner spZone;
    private Spinner spNtp;
    private TextView tvTime;
    private CheckBox cbAuto;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("_userId", 0);
        setContentView(R.layout.ipc_date);
        // Loaded before the request so handleMessage can match the received server against it.
        ntps = getResources().getStringArray(R.array.date_servers);
        initToolbar();
        initView();
        BridgeService.setDateListener(this);
        progressDialog.setMessage(getString(R.string.load_ing));
        progressDialog.show();
        NativeCaller.GetParam(userId, IpcParams.GET_PARAM_DATETIME);
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle());
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        spZone = (Spinner) findViewById(R.id.sp_zone);
        spNtp = (Spinner) findViewById(R.id.sp_ntp);
        tvTime = (TextView) findViewById(R.id.tv_time);
        cbAuto = (CheckBox) findViewById(R.id.cb_auto);
        // 点击区域时用手机当前时间和时区设置设备时间
        findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to send until a load has filled dateModel.
                if (dateModel == null) {
                    return;
                }
                Calendar c = Calendar.getInstance();
                TimeZone zone = c.getTimeZone();
                try {
                    JSONObject obj = new JSONObject();
                    // Milliseconds divided down to whole seconds, truncating.
                    obj.put("now", c.getTimeInMillis() / 1000);
                    // The NTP fields are passed back unchanged from the loaded model, so this path
                    // changes only the time and the zone.
                    obj.put("ntp_enable", dateModel.getNtp_enable());
                    obj.put("ntp_svr", dateModel.getNtp_ser());
                    // getRawOffset is in milliseconds and leaves out daylight saving. It is turned
                    // into seconds and negated, so a raw offset of 28800000 ms sends -28800.
                    obj.put("timezone", 0 - zone.getRawOffset() / 1000);
                    progressDialog.setMessage(getString(R.string.set_suc_ing));
                    progressDialog.show();
                    NativeCaller.SetParam(userId, IpcParams.SET_PARAM_DATETIME, obj.toString());
                } catch (JSONException e) {
                }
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
        }
        return super.onOptionsItemSelected(item);
    }

    public void toDo() {
        try {
            JSONObject obj = new JSONObject();
            // This path sends no clock value (now is 0) and always turns NTP on, unlike the layout
            // click, which sends the phone's time.
            obj.put("now", 0);
            obj.put("ntp_enable", 1);
            // The selected positions index ntps and zoneSeconds directly, so each spinner's order
            // has to match its array.
            obj.put("ntp_svr", ntps[spNtp.getSelectedItemPosition()]);
            obj.put("timezone", zoneSeconds[spZone.getSelectedItemPosition()]);
            progressDialog.setMessage(getString(R.string.set_suc_ing));
            progressDialog.show();
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_DATETIME, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Built on the main thread like the activity, so the view updates below run there whatever
     * thread sent the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every message, so the loading dialog also closes when parsing failed
            // and nothing is shown.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            if (msg.what == 0 && dateModel != null) {
                // now is in seconds. 1000L makes the product a long, so a large count does not
                // wrap as int arithmetic would.
                tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dateModel.getNow() * 1000L)));
                cbAuto.setChecked(dateModel.getNtp_enable() == 1);
                int idx = 0;
                for (int i = 0; i < ntps.length; i++) {
                    // Matches case-insensitively, and an unknown server leaves position 0, the
                    // first entry.
                    if (dateModel.getNtp_ser().equalsIgnoreCase(ntps[i])) {
                        idx = i;
                        break;
                    }
                }
                spNtp.setSelection(idx);
                idx = 0;
                for (int i = 0; i < zoneSeconds.length; i++) {
                    // An offset with no exact match falls back to position 0, the 39600 entry.
                    if (zoneSeconds[i] == dateModel.getTz()) {
                        idx = i;
                        break;
                    }
                }
                spZone.setSelection(idx);
            }
        }
    };

    @Override
    public void dateGetParamsResult(long userId, String params) {
        try {
            JSONObject obj = new JSONObject(params);
            dateModel = new DateModel();
            dateModel.setNow(obj.getInt("now"));
            dateModel.setNtp_enable(obj.getInt("ntp_enable"));
            dateModel.setNtp_ser(obj.getString("ntp_svr"));
            dateModel.setTz(obj.getInt("timezone"));
        } catch (JSONException e) {
            // Cleared on failure so that neither handleMessage nor the layout click uses a partly
            // filled model.
            dateModel = null;
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void setDateParamsResult(long userId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (result == 1) {
                    UIHelper.toastShort(IpcDateActivity.this, R.string.setting_ok);
                    // Only success closes the screen; on failure it stays open for another try.
                    finish();
                } else {
                    UIHelper.toastShort(IpcDateActivity.this, R.string.setting_err);
                }
            }
        });
    }
}
