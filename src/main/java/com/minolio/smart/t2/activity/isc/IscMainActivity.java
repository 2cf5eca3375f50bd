/*
 * Runs the control screen for one device. A top radio group sends state requests 1, 2 or 3 and
 * shows the reported state. A bottom radio group switches between a parts-list fragment and a logs
 * fragment. Long-pressing a part opens list menus that delete it, rename it, or change its type,
 * mode or notification setting. Each request is a JSON object passed with a Handler to an
 * IscHelper run on a new Thread; the handlers read msg.obj as a JSON String whose "result" of "0"
 * counts as success. Fields such as requestedState, mStateParts, mItemParts, mItemOldParts and
 * newPwd carry context from a request to its reply.
 */
package com.minolio.smart.t2.activity.isc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.eiibio.api.dialogs.IListDialogListener;
import cn.eiibio.api.dialogs.ListDialogFragment;
import cn.eiibio.api.dialogs.ProgressDialogFragment;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.BlueToothActivity;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.activity.isc.view.ModPartsDialog;
import com.minolio.smart.t2.activity.isc.view.ModPassDialog;
import com.minolio.smart.t2.adapter.PartsListAdapter;
import com.minolio.smart.t2.adapter.SecOpsAdapter;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.UserUnlockInfo;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the parts adapter's callback (parts2ChangeState), as the list dialogs' listener
 * (onListItemSelected, onCancelled) and as the password dialog's callback (dialogModPass); the
 * View.OnClickListener method is empty, and the buttons use the two listener fields instead.
 */
public class IscMainActivity extends BaseActivity implements View.OnClickListener, PartsListAdapter.PartsControlListener, IListDialogListener, ModPassDialog.ModPassInterface {

    /**
     * Static and set from the "_device" extra in onCreate, so each new instance overwrites it;
     * this same reference is put as "_device" into every child intent and into the parts
     * fragment's bundle.
     */
    public static Device mDevice;

    private RadioGroup rGroup, rGroupBottom;
    private RadioButton rbArm, rbBypass, rbDisarm, rbParts, rbLogs;

    private PartsFragment secFragment;
    private LogsFragment logsFragment;
    private FragmentManager fragmentManager;
    private ListView popListView;

    private PopupWindow mPopupWindow;
    private View popView;

    /**
     * Held so the matching reply handler can dismiss the progress dialog; each handler dismisses
     * only when the dialog is still resumed.
     */
    private DialogFragment setPwdDialog, modPartsStateDialog, modPartsAliasDialog, modPartsTypeDialog, delPartsDialog, modDoorbellDialog;
    /**
     * One shared builder: setMessage changes the builder itself, so each caller sets its message
     * right before show(). The part-toggle and password dialogs build their own instead.
     */
    private ProgressDialogFragment.ProgressDialogBuilder mProgress;

    /**
     * These codes only pick the reply handler in modParts; any code other than STATE or ALIAS,
     * MODE included, goes to modPartsTypeHandler.
     */
    private final static int WHAT_PARTS_STATE = 101, WHAT_PARTS_ALIAS = 102, WHAT_PARTS_TYPE = 103, WHAT_PARTS_MODE = 104;

    /**
     * Read only by setStateHandler to choose the success toast; the request itself carries the
     * state as "sa_ctrl".
     */
    private int requestedState = 0;    // 1 撤防 2 设防 3 旁路

    /*** 长按选中的配件 */
    private Parts mItemParts;
    /**
     * Snapshot taken at long press, before any edit changes mItemParts; the alias and type
     * handlers put it back into the list when a change is refused.
     */
    private Parts mItemOldParts;
    private int mItemType;

    /**
     * Built as a field, so it is created during construction on the main thread and handleMessage
     * runs there; the same holds for every Handler field below.
     */
    private Handler dmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only a "0" result shows a toast; a null reply, another result or unreadable JSON is
            // ignored.
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        UIHelper.toastLong(IscMainActivity.this, R.string.dm_ok);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Kept from dialogModPass until modPwdHandler runs, because the reply carries no password and
     * only a success may store it.
     */
    private String newPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_main);
        // Must be set before the three calls below, since initToolbar, initView and setup all
        // dereference mDevice.
        mDevice = (Device) getIntent().getSerializableExtra("_device");

        initToolbar();
        initView();
        setup();
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The title text is replaced only when the alias is non-empty; otherwise the layout's
        // title is left as it is.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
        if (!"".equals(mDevice) && mDevice != null) {
            if (!TextUtils.isEmpty(mDevice.getAlias()))
                mToolbarTitle.setText("" + mDevice.getAlias());
        }
        //===== 更改溢出菜单图标
        mToolbar.setOverflowIcon(getResources().getDrawable(R.mipmap.overflow));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_isc, menu);
        // Devices of type 3 get no menu_tel entry; the other types keep it.
        if (mDevice.getType() == 3) {
            menu.findItem(R.id.menu_tel).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that break leave a target here, and the shared block after the switch adds
        // "_device" and starts it without waiting for a result.
        Intent intent = null;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_add_parts:
                intent = new Intent(this, IscAddPartsActivity.class);
                intent.putExtra("_device", mDevice);
                // Request code 9 is paired with onActivityResult, which also requires result code
                // 9 before it adds the returned part.
                startActivityForResult(intent, 9);
                return true;
            case R.id.menu_sys:
                intent = new Intent(this, IscSysActivity.class);
                break;
            case R.id.menu_cms:
                intent = new Intent(this, IscCmsActivity.class);
                break;
            case R.id.menu_tel:
                intent = new Intent(this, IscTelActivity.class);
                break;
            case R.id.menu_wifi:
                intent = new Intent(this, IscWifiActivity.class);
                break;
            case R.id.menu_ap:
                intent = new Intent(this, IscApActivity.class);
                break;
            case R.id.menu_pass:
                // The activity is both the context and the ModPassInterface, so confirming the
                // dialog calls dialogModPass below.
                ModPassDialog.show(this, this, null);
                return true;
            case R.id.menu_dm:
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("command", "comm18");
                    obj.put("deviceid", mDevice.getDid());
                    // The model id is "t2" only for type 1; every other type, for example 3, sends
                    // "t0". The other builders in this class repeat this rule.
                    obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
                    obj.put("userid", "");
                    obj.put("phoneid", WifiCore.getMobileMac());

                    // The reply reaches dmHandler, which only shows a success toast.
                    new Thread(new IscHelper(dmHandler, obj.toString())).start();
                } catch (JSONException e) {
                }
                return true;
            case R.id.menu_qr:
                intent = new Intent(this, IscQRImageActivity.class);
                break;
        }
        if (intent != null) {
            intent.putExtra("_device", mDevice);
            startActivity(intent);
        }

        // Reached by the cases that break and by ids that match no case; the cases that return
        // true skip it.
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        rGroup = (RadioGroup) findViewById(R.id.group);
        rbArm = (RadioButton) findViewById(R.id.rb1);
        rbBypass = (RadioButton) findViewById(R.id.rb2);
        rbDisarm = (RadioButton) findViewById(R.id.rb3);
        // All three state buttons share one listener, which maps each button id to a state code.
        rbArm.setOnClickListener(rbStateListener);
        rbBypass.setOnClickListener(rbStateListener);
        rbDisarm.setOnClickListener(rbStateListener);

        // The device state codes map to the buttons out of order: 1 checks rbDisarm, 2 checks rbArm
        // and 3 checks rbBypass. rbStateListener and getHostStateAfter(int, boolean) use the same
        // mapping, so all three must change together.
        switch (mDevice.getState()) {
            case 1:
                rbDisarm.setChecked(true);
                break;
            case 2:
                rbArm.setChecked(true);
                break;
            case 3:
                rbBypass.setChecked(true);
                break;
        }

        rGroupBottom = (RadioGroup) findViewById(R.id.group_bottom);
        rbParts = (RadioButton) findViewById(R.id.rb4);
        rbLogs = (RadioButton) findViewById(R.id.rb5);
        // Both bottom buttons share one listener, which swaps the fragment in R.id.container.
        rbParts.setOnClickListener(rbFragmentListener);
        rbLogs.setOnClickListener(rbFragmentListener);

        // The pop view and its list are built here with SecOpsAdapter but are not attached to any
        // window in this class.
        popView = getLayoutInflater().inflate(R.layout.isc_pop, null);
        popListView = (ListView) popView.findViewById(R.id.list);
        popListView.setAdapter(new SecOpsAdapter(this));
        // Dialogs from this builder can be cancelled with back but not by touching outside them.
        mProgress = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager()).setCancelable(true).setCancelableOnTouchOutside(false);
    }

    private void setup() {
        Bundle bundle = new Bundle();
        // The key is "_mDevice", unlike the "_device" intent extra; the parts fragment must read
        // this key.
        bundle.putSerializable("_mDevice", mDevice);
        fragmentManager = getSupportFragmentManager();
        secFragment = new PartsFragment();
        secFragment.setArguments(bundle);
        logsFragment = new LogsFragment();
        // After a recreate the fragment manager has restored the fragments added before: they are
        // kept in place of the new ones, and none is added a second time.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof PartsFragment) {
                secFragment = (PartsFragment) f;
            } else if (f instanceof LogsFragment) {
                logsFragment = (LogsFragment) f;
            }
        }
        // When a restored fragment is already attached, nothing is added and the checked bottom
        // button is not set again here.
        if (secFragment.isAdded() || logsFragment.isAdded()) {
            return;
        }

        // A "_hid" extra opens the screen on the logs tab with rbLogs checked. Without it, the parts
        // list is shown first. Only secFragment receives the device bundle.
        if (!getIntent().hasExtra("_hid")) {
            // commitAllowingStateLoss lets the transaction go through even after state has been
            // saved, at the cost that it may not survive a later restore.
            fragmentManager.beginTransaction().add(R.id.container, secFragment).commitAllowingStateLoss();
        } else {
            rGroupBottom.check(R.id.rb5);
            fragmentManager.beginTransaction().add(R.id.container, logsFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends the same "comm6" command as setStateReq but without "sa_ctrl"; getStateHandler then
     * shows the reported state without a toast.
     */
    public void getStateReq() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm6");
            obj.put("deviceid", mDevice.getDid());
            obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());

            new Thread(new IscHelper(getStateHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    private void setStateReq(int state) {
        // The tapped button's label is switched to its in-progress text before the request is
        // built, and getHostStateAfter() restores it on any reply.
        setHostStateBefore(state);

        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm6");
            obj.put("deviceid", mDevice.getDid());
            obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("sa_ctrl", String.valueOf(state));
            // requestedState is stored before the worker thread starts because setStateHandler reads
            // it to pick the toast. A second tap before the reply overwrites it.
            this.requestedState = state;

            new Thread(new IscHelper(setStateHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    /**
     * Only a "0" result changes the view; another result, unreadable JSON or a null reply leaves
     * the buttons as they are.
     */
    private Handler getStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        // Stays 0 when "sa_ctrl" is not a number; getHostStateAfter(0, false) then
                        // re-enables the buttons without checking any of them.
                        int state = 0;
                        try {
                            state = Integer.parseInt(obj.getString("sa_ctrl"));
                        } catch (NumberFormatException e) {
                        }
                        getHostStateAfter(state, false);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Every path through this handler calls getHostStateAfter(), so the buttons disabled by
     * rbStateListener are enabled again whatever the reply holds.
     */
    private Handler setStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);

                    // A result other than "0" is a refused command: the failure is shown and the
                    // host's own state is asked for again, so the radio shows what the host has.
                    if (!"0".equals(obj.getString("result"))) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.setting_err);
                        getHostStateAfter();
                        getStateReq();
                    } else if (requestedState == 1) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.do_disarming_ok);
                        getHostStateAfter();
                    } else if (requestedState == 2) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.do_arming_ok);
                        getHostStateAfter();
                    } else if (requestedState == 3) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.do_bypass_ok);
                        getHostStateAfter();
                    } else {
                        getHostStateAfter();
                    }

                } catch (JSONException e) {
                    // Unreadable JSON re-enables the buttons but shows no toast and asks for no
                    // fresh state.
                    getHostStateAfter();
                }
            } else {
                // No reply: the failure is shown and the buttons are enabled again.
                UIHelper.toastShort(IscMainActivity.this, R.string.setting_err);
                getHostStateAfter();
            }
        }
    };

    /**
     * Disables all three buttons first, so a single request is in flight until its reply. Example:
     * tapping rb2 (rbBypass) sends state 3, so rbBypass reads bypass_ing and a "0" reply shows
     * do_bypass_ok.
     */
    private View.OnClickListener rbStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getHostStateBefore();
            int state = 0;
            switch (v.getId()) {
                case R.id.rb1:
                    state = 2;
                    break;
                case R.id.rb2:
                    state = 3;
                    break;
                case R.id.rb3:
                    state = 1;
                    break;
                default:
                    return;
            }
            setStateReq(state);
        }
    };

    /**
     * isSelected is the view's selected flag, not its checked state; the swap runs whenever that
     * flag is false.
     */
    private View.OnClickListener rbFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb4:
                    if (!rbParts.isSelected()) {
                        selectSecFragment();
                    }
                    break;
                case R.id.rb5:
                    if (!rbLogs.isSelected()) {
                        selectLogsFragment();
                    }
                    break;
            }
        }
    };

    /**
     * Both tabs share R.id.container: the wanted fragment is shown if the manager already holds
     * it, added otherwise, and the other is hidden. Hiding keeps each fragment's state instead of
     * replacing it.
     */
    private void selectSecFragment() {
        if (secFragment == null) {
            // A fragment made here gets no arguments, unlike the one from setup, which carries the
            // "_mDevice" bundle.
            secFragment = new PartsFragment();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().contains(secFragment)) {
            ft.show(secFragment);
        } else {
            ft.add(R.id.container, secFragment);
        }
        if (logsFragment != null) {
            ft.hide(logsFragment);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Mirror of selectSecFragment with the roles of the two fragments swapped.
     */
    private void selectLogsFragment() {
        if (logsFragment == null) {
            logsFragment = new LogsFragment();
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().contains(logsFragment)) {
            ft.show(logsFragment);
        } else {
            ft.add(R.id.container, logsFragment);
        }
        if (secFragment != null) {
            ft.hide(secFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Both codes must be 9; data is read without a null check, and the "_parts" part is handed to
     * the parts fragment to append.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9 && resultCode == 9) {
            Parts parts = (Parts) data.getSerializableExtra("_parts");
            secFragment.addParts(parts);
        }
    }

    /**
     * Paired with getHostStateAfter(): every state request starts here and each reply path of
     * setStateHandler re-enables the buttons.
     */
    private void getHostStateBefore() {
        rbArm.setEnabled(false);
        rbBypass.setEnabled(false);
        rbDisarm.setEnabled(false);
    }

    /**
     * Restores all three labels, since setHostStateBefore may have changed any one of them to its
     * in-progress text.
     */
    private void getHostStateAfter() {
        rbArm.setEnabled(true);
        rbBypass.setEnabled(true);
        rbDisarm.setEnabled(true);

        rbArm.setText(R.string.arming);
        rbBypass.setText(R.string.bypass);
        rbDisarm.setText(R.string.disarming);
    }

    /**
     * Changes only the label of the requested state's button; a state outside 1 to 3 leaves all
     * labels unchanged.
     */
    private void setHostStateBefore(int state) {
        switch (state) {
            case 1:
                rbDisarm.setText(R.string.disarming_ing);
                break;
            case 2:
                rbArm.setText(R.string.arming_ing);
                break;
            case 3:
                rbBypass.setText(R.string.bypass_ing);
                break;
        }
    }

    /**
     * Resets labels and re-enables buttons first, then checks the button for the reported state.
     * The toast appears only when showToast is true and the state is 1, 2 or 3. Any other value
     * leaves stateText empty.
     */
    private void getHostStateAfter(int state, boolean showToast) {
        String stateText = "";
        getHostStateAfter();
        switch (state) {
            case 1:
                rGroup.check(R.id.rb3);
                stateText = getString(R.string.do_disarming_ok);
                break;
            case 2:
                rGroup.check(R.id.rb1);
                stateText = getString(R.string.do_arming_ok);
                break;
            case 3:
                rGroup.check(R.id.rb2);
                stateText = getString(R.string.do_bypass_ok);
                break;
        }
        if (showToast) {
            if (!TextUtils.isEmpty(stateText)) {
                UIHelper.toastShort(this, stateText);
            }
        }
    }

    /**
     * Type 1 toggles the part on the host, and type 2 opens BlueToothActivity for it; other types
     * do nothing. The reply is handled on the main thread only after this method returns, so
     * modPartsStateDialog is set before modPartsStateHandler reads it.
     */
    @Override
    public void parts2ChangeState(Parts parts, int type) {
        if (type == 1) {
            mStateParts = parts;
            modParts(parts, WHAT_PARTS_STATE, true);
            modPartsStateDialog = ProgressDialogFragment.createBuilder(this, getSupportFragmentManager())
                    .setCancelableOnTouchOutside(false)
                    .setMessage(parts.getState() == 0 ? R.string.open_parts : R.string.close_parts).show();
        }
        if (type == 2) {
            Intent intent = new Intent(this, BlueToothActivity.class);
            intent.putExtra("_device", mDevice);
            intent.putExtra("_part", parts);
            startActivity(intent);
        }
    }

    /**
     * The part object passed in from the adapter; modPartsStateHandler flips its state in place
     * and refreshes its row.
     */
    private Parts mStateParts;

    /**
     * Picks the builder and command from the part type: 0 uses getRemoteJson with "comm9", 20
     * getBellJson with "comm15", 21 getLockJson with "comm19", and any other type getZoneJson with
     * "comm12". isModState is passed through unchanged, and what only chooses the reply handler.
     */
    private void modParts(Parts parts, int what, boolean isModState) {
        try {
            JSONObject obj = null;
            if (parts.getType() == 0) {
                obj = Command.getRemoteJson(mDevice, parts, isModState);
                obj.put("command", "comm9");
            } else if (parts.getType() == 20) {
                obj = Command.getBellJson(mDevice, parts, isModState);
                obj.put("command", "comm15");
            } else if (parts.getType() == 21) {//锁
                obj = Command.getLockJson(mDevice, parts, isModState);
                obj.put("command", "comm19");
            } else {
                obj = Command.getZoneJson(mDevice, parts, isModState);
                obj.put("command", "comm12");
            }

            Handler handler = null;
            if (what == WHAT_PARTS_STATE) {
                handler = modPartsStateHandler;
            } else if (what == WHAT_PARTS_ALIAS) {
                handler = modPartsAliasHandler;
            } else {
                handler = modPartsTypeHandler;
            }
            new Thread(new IscHelper(handler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    /**
     * The dialog is dismissed before the reply is read, so it closes even on a null reply.
     */
    private Handler modPartsStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (modPartsStateDialog != null) {
                if (modPartsStateDialog.isResumed()) {
                    modPartsStateDialog.dismiss();
                }
            }

            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.control_ok);
                        // Success flips the state: 0 becomes 1, and any non-zero value, such as 1,
                        // becomes 0.
                        mStateParts.setState(mStateParts.getState() == 0 ? 1 : 0);
                    } else {
                        UIHelper.toastShort(IscMainActivity.this, R.string.control_err);
                        mStateParts.setState(mStateParts.getState());
                    }
                    secFragment.getAdapter().modParts(mStateParts);
                } catch (JSONException e) {
                }
            } else {
                // A null reply redraws the row with the state unchanged; unreadable JSON leaves
                // the row as it was.
                secFragment.getAdapter().modParts(mStateParts);
            }
        }
    };

    /**
     * modInterface has already put the new alias into mItemParts, so success redraws that object
     * and failure redraws the mItemOldParts snapshot.
     */
    private Handler modPartsAliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (modPartsAliasDialog != null) {
                if (modPartsAliasDialog.isResumed()) {
                    modPartsAliasDialog.dismiss();
                }
            }

            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        secFragment.getAdapter().modParts(mItemParts);
                    } else {
                        secFragment.getAdapter().modParts(mItemOldParts);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Remembers the long-pressed part for the later menu callbacks. The menu built depends on type:
     * 0 gives two actions, 20 adds a notification toggle, 21 adds a rename action, and anything
     * else adds type and mode changes.
     */
    public void listViewLongHandle(int type, Parts parts) {
        mItemParts = parts;
        // A new Parts built from the five fields, so later setAlias, setType and setMode calls on
        // mItemParts leave this snapshot as it was.
        mItemOldParts = new Parts(parts.getType(), parts.getAlias(), parts.getpId(), parts.getMode(), parts.getState());
        mItemType = type;
        String[] items;
        if (type == 0) {
            items = new String[]{getString(R.string.del_parts), getString(R.string.mod_desc)};
        } else if (type == 20) {//门铃
            String notiStr = null;
            // Mode 1 offers open_notifi and any other mode close_notifi; onListItemSelected then
            // sets mode 2 or 1 to match.
            if (parts.getMode() == 1) {
                notiStr = getString(R.string.open_notifi);
            } else {
                notiStr = getString(R.string.close_notifi);
            }
            items = new String[]{getString(R.string.del_parts), getString(R.string.mod_desc), notiStr};
        } else if (type == 21) {//锁
            items = new String[]{getString(R.string.del_parts), getString(R.string.mod_desc), getString(R.string.update_user_name)};
        } else {
            items = new String[]{getString(R.string.del_parts), getString(R.string.mod_desc), getString(R.string.mod_parts_type), getString(R.string.mod_parts_mode)};
        }
        // An empty alias falls back to the part id as the dialog title.
        String title = parts.getAlias();
        if (TextUtils.isEmpty(title)) {
            title = parts.getpId();
        }
        ListDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle(title).setItems(items).hideDefaultButton(true).show();
    }

    /**
     * Serves both type and mode changes. Unlike the alias handler, unreadable JSON also restores
     * the snapshot.
     */
    private Handler modPartsTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (modPartsAliasDialog != null) {
                if (modPartsAliasDialog.isResumed()) {
                    modPartsAliasDialog.dismiss();
                }
            }

            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        secFragment.getAdapter().modParts(mItemParts);
                    } else {
                        secFragment.getAdapter().modParts(mItemOldParts);
                    }
                } catch (JSONException e) {
                    secFragment.getAdapter().modParts(mItemOldParts);
                }
            }
        }
    };

    /**
     * Sets the alias on mItemParts and shows the progress dialog before the request starts, so
     * modPartsAliasHandler can dismiss that dialog and undo the change.
     */
    private ModPartsDialog.PartsModInterface modInterface = new ModPartsDialog.PartsModInterface() {
        @Override
        public void dialogModParts(Parts _parts, String _newAlias) {
            mItemParts.setAlias(_newAlias);
            modPartsAliasDialog = mProgress.setMessage(R.string.mod_ing).show();
            modParts(_parts, WHAT_PARTS_ALIAS, false);
        }
    };

    /**
     * Set just before the type or mode list is shown, so that the later pick, whose text matches
     * no menu label, is routed to the right change.
     */
    int dialogType = 0; // 0 是type, 1 是mode

    /**
     * Items are matched by their shown text, ignoring case, so the menu labels are tested first. A
     * pick from the type or mode arrays matches none of them and falls to the last branch.
     */
    @Override
    public void onListItemSelected(String value, int number) {
        if (value.equalsIgnoreCase(getString(R.string.del_parts))) {
            delPartsReq(mItemParts);
        } else if (value.equalsIgnoreCase(getString(R.string.mod_desc))) {
            ModPartsDialog.show(IscMainActivity.this, modInterface, mItemParts);
        } else if (value.equalsIgnoreCase(getString(R.string.mod_parts_type))) {
            dialogType = 0;
            ListDialogFragment.createBuilder(IscMainActivity.this, getSupportFragmentManager()).setTitle(mItemParts.getpId()).setItems(getResources().getStringArray(R.array.parts_sec_type)).hideDefaultButton(true).show();
        } else if (value.equalsIgnoreCase(getString(R.string.mod_parts_mode))) {
            dialogType = 1;
            ListDialogFragment.createBuilder(IscMainActivity.this, getSupportFragmentManager()).setTitle(mItemParts.getpId()).setItems(getResources().getStringArray(R.array.parts_modes)).hideDefaultButton(true).show();
        } else if (value.equalsIgnoreCase(getString(R.string.open_notifi))) {
            // The mode is changed before the request; modDoorbellHandler flips it back if the host
            // does not confirm.
            mItemParts.setMode(2);
            modDoorbell(mItemParts, true);
        } else if (value.equalsIgnoreCase(getString(R.string.close_notifi))) {
            mItemParts.setMode(1);
            modDoorbell(mItemParts, false);
        } else if (!value.equalsIgnoreCase(getString(R.string.update_user_name))) {
            if (dialogType == 0) {
                if (mItemParts.getType() != number + 1) {
                    mItemParts.setType(number + 1);
                    modParts(mItemParts, WHAT_PARTS_TYPE, false);
                }
            } else {
                if (mItemParts.getMode() != number + 1) {
                    mItemParts.setMode(number + 1);
                    modParts(mItemParts, WHAT_PARTS_MODE, false);
                }
            }
        }
    }

    /**
     * Only a "0" result keeps the new mode. Another result, unreadable JSON or a null reply flips
     * mode 1 and 2 back, so a failed open from 1 to 2 returns to 1, and each path redraws the row.
     */
    private Handler modDoorbellHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (modDoorbellDialog != null) {
                if (modDoorbellDialog.isResumed()) {
                    modDoorbellDialog.dismiss();
                }
            }
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        UIHelper.toastShort(IscMainActivity.this, R.string.control_ok);
                    } else {
                        UIHelper.toastShort(IscMainActivity.this, R.string.control_err);
                        mItemParts.setMode(mItemParts.getMode() == 1 ? 2 : 1);
                    }
                    secFragment.getAdapter().modParts(mItemParts);
                } catch (JSONException e) {
                    mItemParts.setMode(mItemParts.getMode() == 1 ? 2 : 1);
                    secFragment.getAdapter().modParts(mItemParts);
                }
            } else {
                mItemParts.setMode(mItemParts.getMode() == 1 ? 2 : 1);
                secFragment.getAdapter().modParts(mItemParts);
            }
        }
    };

    /**
     * The progress dialog is shown before the request; "comm15" with getBellJson matches the
     * doorbell branch of modParts, here with isModState false.
     */
    private void modDoorbell(Parts parts, boolean toOpen) {
        modDoorbellDialog = mProgress.setMessage(toOpen ? R.string.open_notifi_ing : R.string.close_notifi_ing).show();
        try {
            JSONObject obj = Command.getBellJson(mDevice, parts, false);
            obj.put("command", "comm15");
            new Thread(new IscHelper(modDoorbellHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    /**
     * Shows a toast only on a "0" result; other replies are silent.
     */
    private Handler modNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        UIHelper.toastShort(IscMainActivity.this, "修改成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds "comm24" for a lock part: "lockid" is the part id, "u_type" and "index" come from
     * newly constructed UserUnlockInfo objects, and "name" from the item at position of a newly
     * constructed PartsListAdapter.
     */
    private void updateUserName(Device device, Parts parts, int position) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm24");
            obj.put("deviceid", device.getDid());
            obj.put("modelid", device.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("lockid", parts.getpId());
            obj.put("u_type", "" + new UserUnlockInfo().getUnlockType());
            obj.put("index", "" + new UserUnlockInfo().getUnlockIndex());
            obj.put("name", new PartsListAdapter().getItem(position).getAlias());

            new Thread(new IscHelper(modNameHandler, obj.toString())).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling a list dialog does nothing, so mItemParts and dialogType keep their last values.
     */
    @Override
    public void onCancelled() {

    }

    /**
     * Only a "0" result removes mItemParts from the adapter; any other outcome leaves the row in
     * place with no message.
     */
    private Handler delPartsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (delPartsDialog != null) {
                if (delPartsDialog.isResumed()) {
                    delPartsDialog.dismiss();
                }
            }
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        secFragment.getAdapter().delete(mItemParts);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Uses the same type dispatch as modParts with the delete commands: 0 gives "comm11", 20
     * "comm17", 21 "comm21" and any other type "comm14", always with isModState false.
     */
    private void delPartsReq(Parts parts) {
        delPartsDialog = mProgress.setMessage(R.string.delete_ing).show();
        try {
            JSONObject obj;
            if (parts.getType() == 0) {
                obj = Command.getRemoteJson(mDevice, parts, false);
                obj.put("command", "comm11");
            } else if (parts.getType() == 20) {
                obj = Command.getBellJson(mDevice, parts, false);
                obj.put("command", "comm17");
            } else if (parts.getType() == 21) {
                obj = Command.getLockJson(mDevice, parts, false);
                obj.put("command", "comm21");
            } else {
                obj = Command.getZoneJson(mDevice, parts, false);
                obj.put("command", "comm14");
            }

            new Thread(new IscHelper(delPartsHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    /**
     * The command is built from mDevice; the old and new passwords go in as "old" and "password".
     */
    @Override
    public void dialogModPass(Device _host, String _oldPass, String _newPass) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm5");
            obj.put("deviceid", mDevice.getDid());
            obj.put("modelid", mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("password", _newPass);
            obj.put("old", _oldPass);

            // Not cancelable, so the dialog stays until modPwdHandler dismisses it.
            setPwdDialog = ProgressDialogFragment.createBuilder(IscMainActivity.this, getSupportFragmentManager()).setCancelable(false).setMessage(R.string.mod_pwd_ing).show();
            newPwd = _newPass;

            new Thread(new IscHelper(modPwdHandler, obj.toString())).start();
        } catch (JSONException e) {

        }
    }

    /**
     * A "0" result stores newPwd in mDevice and through DeviceDao, and "-1" shows pass_error; any
     * other result only dismisses the dialog.
     */
    private Handler modPwdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (setPwdDialog != null) {
                if (setPwdDialog.isResumed()) {
                    setPwdDialog.dismiss();
                }
            }
            if (msg.obj != null) {
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        UIHelper.toastLong(IscMainActivity.this, R.string.mod_pass_ok);
                        // The in-memory device and the stored record are updated together, and
                        // only on a confirmed change.
                        mDevice.setPass(newPwd);
                        DeviceDao.modPwd(mDevice.getDid(), newPwd);
                    } else if ("-1".equals(obj.getString("result"))) {
                        UIHelper.toastLong(IscMainActivity.this, R.string.pass_error);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };
}
