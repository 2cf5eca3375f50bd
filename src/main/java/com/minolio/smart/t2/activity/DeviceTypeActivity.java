/*
 * Lists device kinds that can be added. The first two entries open the host or camera add screen
 * for a result; the other two only show a not-online toast. When an add screen returns a device
 * extra, the current MainActivity is finished, a new one is started and this screen closes.
 * onCreate sets the static instance that getInstance returns.
 */
package com.minolio.smart.t2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.IpcAddActivity;
import com.minolio.smart.t2.activity.isc.IscAddActivity;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.util.UIHelper;

public class DeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate; getInstance returns this field as it stands.
     */
    private static DeviceTypeActivity instance;

    public static DeviceTypeActivity getInstance(int resultCode, Device device) {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_device_types);
        initToolbar();

        findViewById(R.id.text1).setOnClickListener(this);
        findViewById(R.id.text2).setOnClickListener(this);
        findViewById(R.id.text3).setOnClickListener(this);
        findViewById(R.id.text4).setOnClickListener(this);

        instance = this;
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

    @Override
    public void onClick(View view) {
        // Request code 9 links the add screens' results to onActivityResult.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.text1:

                intent = new Intent(this, IscAddActivity.class);
                break;
            case R.id.text2:

                intent = new Intent(this, IpcAddActivity.class);
                break;
            case R.id.text3:

                intent = null;
                break;
            case R.id.text4:
                intent = null;
                break;
        }
        if(intent == null){
            UIHelper.toastShort(this, R.string.not_on_line);
        }else
            startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either extra means a device was added; a result without one changes nothing.
        // MainActivity.getInstance() is dereferenced here, so it must not be null.
        if(requestCode == 9){
            if(data != null && data.hasExtra("_ipc_device")) {
                //通知更新
                MainActivity.getInstance().finish();
                // A new MainActivity takes the place of the finished one, then this screen closes.
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }else if(data != null && data.hasExtra("_isc_device")){
                //通知更新
                MainActivity.getInstance().finish();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }
}
