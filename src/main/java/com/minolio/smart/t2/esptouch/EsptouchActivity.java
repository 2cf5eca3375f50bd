/*
 * Shares the phone's current Wi-Fi name and a typed password with nearby devices by running an
 * EsptouchTask inside a background AsyncTask. Each time the screen resumes it checks the Wi-Fi
 * link. If connected, it fills the SSID field with the surrounding quotes removed. If not, it
 * shows a dialog whose positive button opens the system Wi-Fi picker and whose other exits finish
 * the screen. The share button checks both fields, then either starts a task with the ripple
 * animation or, while the ripple runs, cancels the current task.
 */
package com.minolio.smart.t2.esptouch;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.eiibio.api.dialogs.ISimpleDialogCancelListener;
import cn.eiibio.api.dialogs.ISimpleDialogListener;
import cn.eiibio.api.dialogs.SimpleDialogFragment;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.view.RippleBackground;

import java.util.ArrayList;

/**
 * 智能配置连接界面
 *
 */
public class EsptouchActivity extends BaseActivity implements View.OnClickListener, ISimpleDialogListener, ISimpleDialogCancelListener {
    private static final String TAG = "esptouch";
    // views
    private EditText etSsid;
    private EditText etPwd;
    private TextView tvState;
    private RippleBackground rippleView;
    private ImageView foundDevice;
    /**
     * Built once in initDialog and reused by every doWifi call that finds no Wi-Fi, so each such
     * call shows a new dialog with the same settings.
     */
    private SimpleDialogFragment.SimpleDialogBuilder dialogBuilder;
    /**
     * Holds the last dialog shown so that a later resume with Wi-Fi connected can dismiss it.
     */
    private DialogFragment dialog;
    /**
     * Task for the current share attempt; it is assigned in the same step that starts the ripple,
     * so it is set whenever the ripple is running.
     */
    private EsptouchAsyncTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_smartconfig);
        initToolbar();
        etSsid = (EditText) findViewById(R.id.et_ssid);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvState = (TextView) findViewById(R.id.tv_state);
        rippleView = (RippleBackground) findViewById(R.id.content);
        foundDevice = (ImageView) findViewById(R.id.foundDevice);
        findViewById(R.id.btn_share).setOnClickListener(this);
        initDialog();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initDialog() {
        if (dialogBuilder == null) {
            dialogBuilder = SimpleDialogFragment.createBuilder(this, getSupportFragmentManager());
            // setCancelable(false) stops back presses and outside taps from closing the dialog,
            // leaving its buttons as the way out.
            dialogBuilder.setTitle(R.string.dialog_hint)
                    .setMessage(R.string.not_connect_wifi)
                    .setPositiveButtonText(R.string.connect)
                    .setNegativeButtonText(R.string.exit)
                    .setCancelable(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        doWifi();
    }

    private void doWifi() {
        if (WifiCore.isConnectWifi(this)) {
            // The isResumed check means only a dialog that is currently showing is dismissed.
            if (dialog != null && dialog.isResumed()) {
                dialog.dismiss();
            }
            WifiInfo wi = WifiCore.getWifiInfo();
            String ssid = wi.getSSID();
            // getSSID wraps names that decode as UTF-8 in double quotes. For example,
            // "\"HomeNet\"" becomes HomeNet, while an unquoted name passes through unchanged.
            if (ssid.startsWith("\"")) {
                ssid = ssid.substring(1);
            }
            if (ssid.endsWith("\"")) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            etSsid.setText(ssid);
        } else {
            // Runs on every resume without Wi-Fi, for example after returning from the picker
            // still disconnected, so the dialog appears again.
            dialog = dialogBuilder.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                String ssid = etSsid.getText().toString();
                // An empty field is marked with an error and no task starts.
                if (TextUtils.isEmpty(ssid)) {
                    etSsid.setError(getString(R.string.wifi_ssid_is_null));
                    break;
                }

                String pwd = etPwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    etPwd.setError(getString(R.string.wifi_pwd_is_null));
                    break;
                }
                // A tap while the ripple is running stops the ripple, hides the state text and
                // cancels the running task (its result is then dropped) instead of starting another.
                if (rippleView.isRippleAnimationRunning()) {
                    task.cancel(true);
                    // mEsptouchTask is only assigned inside doInBackground, so a tap that comes
                    // before that runs finds it null.
                    if (task.mEsptouchTask != null)
                        task.mEsptouchTask.interrupt();
                    rippleView.stopRippleAnimation();
                    tvState.setVisibility(View.INVISIBLE);
                    break;
                }
                // The ripple's running state is what the next tap checks to choose between
                // cancelling and starting.
                tvState.setVisibility(View.VISIBLE);
                rippleView.startRippleAnimation();
                task = new EsptouchAsyncTask();
                task.execute(ssid, pwd);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rippleView.stopRippleAnimation();
    }

    // Each task represents one connect action
    private class EsptouchAsyncTask extends AsyncTask<String, Void, IEsptouchResult> {
        /**
         * volatile because it is written on the background thread in doInBackground and read on
         * the UI thread in onClick.
         */
        private volatile IEsptouchTask mEsptouchTask;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected IEsptouchResult doInBackground(String... params) {
            // the 1st arg of params
            // is ssid
            String apSsid = params[0];
            // the 2nd arg of params
            // is password
            String apPassword = params[1];

            mEsptouchTask = new EsptouchTask(apSsid, apPassword, EsptouchActivity.this);

            // Blocks the background thread until the configuration run returns its result.
            IEsptouchResult result = mEsptouchTask.executeForResult();

            return result;
        }

        @Override
        protected void onPostExecute(IEsptouchResult result) {
            // Results the task flags as cancelled show nothing. After cancel(true), AsyncTask also
            // calls onCancelled instead of this method.
            if (!result.isCancelled()) {
                if (result.isSuc()) {
                    // On success the caller receives result code 9 and the screen closes;
                    // onDestroy then stops the ripple.
                    setResult(9);
                    finish();
                } else {
                    // On failure the ripple stops, so the next tap starts a new task instead of
                    // cancelling.
                    rippleView.stopRippleAnimation();
                }
                Toast.makeText(EsptouchActivity.this,
                        result.isSuc() ? R.string.share_success : R.string.share_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void foundDevice() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        ArrayList<Animator> animatorList = new ArrayList<>();
        // Both scale animators run together over 400 ms with easing, growing the image from 0 to
        // 1.2 and then settling at 1.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(foundDevice, "ScaleX", 0f, 1.2f, 1f);
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(foundDevice, "ScaleY", 0f, 1.2f, 1f);
        animatorList.add(scaleYAnimator);
        animatorSet.playTogether(animatorList);
        foundDevice.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Opens the system Wi-Fi picker; returning from it triggers onResume, which checks the
        // connection again.
        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        finish();
    }

    @Override
    public void onCancelled(int requestCode) {
        // Dismissing the dialog also closes the screen, as the negative and neutral buttons do.
        finish();
    }
}
