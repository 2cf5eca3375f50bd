/*
 * Renames a camera. onCreate loads the stored Device for the intent's did and shows its alias. The
 * confirm item sends the edited text to the camera with NativeCaller.SetParam, and the camera's
 * answer arrives in setAliasParamsResult. Only a result of 1 writes the new alias to DeviceDao and
 * pushes it to DeviceListFragment, so the local copy changes only after the camera accepts it.
 */
package com.minolio.smart.t2.activity.ipc;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.DeviceListFragment;
import com.minolio.smart.t2.activity.ipc.listener.AliasListener;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.core.IpcParams;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import org.json.JSONException;
import org.json.JSONObject;

public class IpcAliasActivity extends BaseActivity implements AliasListener {

    private long userId;
    private String did;
    private String newAlias;
    private Device device;

    private EditText etAlias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getLongExtra("_userId", 0);
        did = getIntent().getStringExtra("_did");
        // initView reads device.getAlias(), so a device must be stored for this did before the
        // screen opens.
        device = DeviceDao.getDeviceByDid(did);
        setContentView(R.layout.ipc_alias);
        initToolbar();
        initView();
        // Registering here routes the SetParam reply to setAliasParamsResult.
        BridgeService.setAliasListener(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle());
        etAlias = (EditText) findViewById(R.id.et_alias);
        etAlias.setText(device.getAlias());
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
        // Both handled cases still pass the item on to the superclass, and the home case has
        // already called finish.
        return super.onOptionsItemSelected(item);
    }

    public void toDo() {
        try {
            JSONObject obj = new JSONObject();
            // Assigning inside put keeps newAlias equal to the exact string sent. If put throws,
            // nothing is sent and the exception is dropped.
            obj.put("alias", newAlias = etAlias.getText().toString());
            NativeCaller.SetParam(userId, IpcParams.SET_PARAM_ALIAS, obj.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * Left empty because the alias shown comes from DeviceDao, not from the camera.
     */
    @Override
    public void aliasGetParamsResult(long userId, String params) {
    }

    @Override
    public void setAliasParamsResult(long userId, final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity stays open in both branches, so the user can try again or leave
                // with the back arrow.
                if (result == 1) {
                    DeviceDao.modAlias(did, newAlias);
                    UIHelper.toastShort(IpcAliasActivity.this, R.string.setting_ok);
                    DeviceListFragment.refreshDeviceAlias(did, newAlias);
                } else {
                    UIHelper.toastShort(IpcAliasActivity.this, R.string.setting_err);
                }
            }
        });
    }

}
