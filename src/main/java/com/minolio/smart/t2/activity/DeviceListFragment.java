/*
 * Shows the saved devices in a pull-to-refresh list and sends each tap to the matching screen.
 * Security hosts (types 1 and 3) are logged into on a background IscHelper thread, whose JSON
 * reply comes back to iscHandler; cameras (type 2) open the play screen directly. The device list,
 * adapter and list view are static, so static helpers such as refreshDeviceAlias and modIpcUserid
 * can update rows from other classes. BridgeService pushes camera status changes into
 * receiveDeviceStatus, which posts the adapter update through runOnUiThread. onCreate must run
 * before onViewCreated, because the adapter is built from the list that onCreate loads.
 */
package com.minolio.smart.t2.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.eiibio.api.dialogs.IListDialogListener;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.ipc.IpcMsgActivity;
import com.minolio.smart.t2.activity.ipc.IpcPlayActivity;
import com.minolio.smart.t2.activity.ipc.listener.DeviceStatusListener;
import com.minolio.smart.t2.activity.isc.IscMainActivity;
import com.minolio.smart.t2.activity.isc.view.InputPassDialog;
import com.minolio.smart.t2.adapter.DeviceListAdapter;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.IscUtils;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.dao.DeviceDao;
import com.minolio.smart.t2.service.BridgeService;
import com.minolio.smart.t2.util.UIHelper;

import hsl.p2pipcam.nativecaller.NativeCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListFragment extends Fragment implements DeviceStatusListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IListDialogListener {
    private final static String TAG = "DeviceListFragment";

    /**
     * Pull-to-refresh container. The scroll listener enables it only while the list shows its
     * first row.
     */
    private SwipeRefreshLayout swipeView;
    /**
     * Static, so each onViewCreated replaces it. viewShow switches it with emptyView.
     */
    private static ListView listView;
    private View emptyView;
    /**
     * Host that was tapped last. iscHandler reads it when the login reply arrives, and the
     * password dialog replaces it with the host being retried.
     */
    private Device mItemDevice;

    /**
     * Adapter position of the last long-pressed row, which onListItemSelected reads later.
     */
    private int longClickPos;

    /**
     * getInstance returns this field, and onCreate overwrites it with whichever instance the
     * system actually creates, so the most recently created fragment is the one handed out.
     */
    private static DeviceListFragment instance;

    /**
     * The instance methods and the static helpers share the adapter and the list. mDeviceList
     * stays null until onCreate loads it or a refresh method creates it.
     */
    private static DeviceListAdapter adapter;
    public static List<Device> mDeviceList;

    public static DeviceListFragment getInstance() {
        if (instance == null) {
            instance = new DeviceListFragment();
        }
        return instance;
    }

    public DeviceListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before the view exists, so onViewCreated can hand this list to the adapter.
        mDeviceList = DeviceDao.getAllDevice();

        instance = this;

        // Registers for the status callbacks that receiveDeviceStatus handles.
        BridgeService.setDeviceStatusListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_fragment_devicelist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);
        swipeView.setColorSchemeColors(
                // 填入颜色值即可
                Color.parseColor("#ff00ddff"),
                Color.parseColor("#ffff8800"),
                Color.parseColor("#ffff4444"),
                Color.parseColor("#ff33b5e5")
        );
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Reloads from the database and swaps the adapter's data. The spinner then stays
                // for a fixed 3000 ms, not until any completion event.
                mDeviceList = DeviceDao.getAllDevice();
                adapter.refreshData(mDeviceList);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 停止下拉刷新
                        swipeView.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        // The adapter built below reads the database again when the list from onCreate is null or
        // empty, and it gets iscOnlineHandler for host online reports.
        listView = (ListView) view.findViewById(R.id.list_view);
        // 监听ListView滚动位置
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 根据firstVisibleItem 是否是listview的第一项，做动态打开关闭swipelayout操作
                if (firstVisibleItem == 0) {
                    swipeView.setEnabled(true);
                } else {
                    swipeView.setEnabled(false);
                }
            }
        });


        // Adapter
        listView.setAdapter(adapter = new DeviceListAdapter(getActivity(), (mDeviceList != null && mDeviceList.size() != 0) ? mDeviceList : DeviceDao.getAllDevice(), iscOnlineHandler));
        // viewShow shows this placeholder instead of the list when there are no devices.
        emptyView = view.findViewById(R.id.empty_layout);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAllIpc();
        // Runs on every resume, so the placeholder matches the list as it stands when the screen
        // comes back.
        viewShow();
    }

    /**
     * Shows the placeholder when mDeviceList is null or has no entries, and shows the list
     * otherwise. It touches both views, so onViewCreated must have run first.
     */
    private void viewShow() {
        // view switch
        if (mDeviceList == null || mDeviceList.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the camera unless a device with the same id is already listed, then pushes the list to
     * the adapter if one exists. The refresh happens even when nothing was added.
     */
    public void refreshIpc(Device ipcDevice) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<Device>();
        }
        if (mDeviceList.size() != 0) {
            boolean isExist = false;
            for (int i = 0; i < mDeviceList.size(); i++) {
                // Ids are compared ignoring case, so "ab12" and "AB12" count as one device.
                if (mDeviceList.get(i).getDid().equalsIgnoreCase(ipcDevice.getDid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                mDeviceList.add(ipcDevice);
        } else {
            mDeviceList.add(ipcDevice);
        }
        if (adapter != null)
            adapter.refreshData(mDeviceList);

    }

    /**
     * Same de-duplication as refreshIpc, for a host. It also repeats the adapter refresh 500 ms
     * later, through a Handler bound to the calling thread.
     */
    public void refreshIsc(Device iscDevice) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<Device>();
        }
        if (mDeviceList.size() != 0) {
            boolean isExist = false;
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDeviceList.get(i).getDid().equalsIgnoreCase(iscDevice.getDid())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                mDeviceList.add(iscDevice);
        } else {
            mDeviceList.add(iscDevice);
        }
        if (adapter != null)
            adapter.refreshData(mDeviceList);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.refreshData(mDeviceList);
            }
        }, 500);
    }

    /**
     * Static, so other classes can rename a row in place without reloading the database. Every row
     * whose id matches (ignoring case) gets the alias, and the adapter is notified once per match.
     * Nothing happens when the list is null or empty.
     */
    public static void refreshDeviceAlias(String did,String alias){
        if (mDeviceList != null && mDeviceList.size() != 0) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                if (mDeviceList.get(i).getDid().equalsIgnoreCase(did)) {
                    mDeviceList.get(i).setAlias(alias);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void receiveDeviceStatus(long userid, int status) {
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getUserId() == userid) {
                mDeviceList.get(i).setState(status);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    public void refreshAllIpc() {
    }




    /**
     * Stores the user id on the first row whose id matches (ignoring case) and starts it with
     * NativeCaller.Start. Later duplicates and unknown ids are ignored, and nothing happens when
     * the list is null or empty.
     */
    public static void modIpcUserid(String did, long userId) {
        if (mDeviceList == null || mDeviceList.size() == 0)
            return;
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mDeviceList.get(i).getDid().equalsIgnoreCase(did)) {
                mDeviceList.get(i).setUserId(userId);
                NativeCaller.Start(userId);
                return;
            }
        }
    }


    //连接安防主机Handler
    private Handler iscHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog closes first on every reply, including null and unparsable ones.
            // A reply that comes after the user left the screen (no activity) is dropped.
            if (connDialog != null && connDialog.isResumed())
                connDialog.dismiss();
            if (msg.obj != null && getActivity() != null) {
                String result = (String) msg.obj;
                Log.e(TAG, "登录主机返回数据：" + result);
                Log.e(TAG, "result---" + result);
                try {
                    JSONObject obj = new JSONObject(result);

                    // "0" is a successful login. The sa_ctrl value becomes the row's state, or 0
                    // when it is missing or not a number: "2" gives 2, "x" gives 0. The host
                    // screen then opens with the device as an extra.
                    if ("0".equals(obj.getString("result"))) {
                        int state = 0;
                        try {
                            state = Integer.parseInt(obj.getString("sa_ctrl"));
                        } catch (Exception e) {
                        }
                        mItemDevice.setState(state);
                        adapter.refreshIsc(mItemDevice);
                        // The password is saved only after the host accepted it, so a wrong
                        // password typed into the retry dialog never reaches the database.
                        DeviceDao.modPwd(mItemDevice.getDid(), mItemDevice.getPass());
                        Intent intent = new Intent(getActivity(), IscMainActivity.class);
                        intent.putExtra("_device", mItemDevice);
                        startActivity(intent);
                    } else if ("-1".equals(obj.getString("result"))) {
                        InputPassDialog.show(getActivity(), new InputPassDialog.InputPassInterface() {
                            @Override
                            public void inputNewPass(final Device host, String newPass) {
                                try {
                                    // The dialog hands back the host, which becomes mItemDevice
                                    // with the new password, so a successful reply saves and opens
                                    // that host.
                                    mItemDevice = host;
                                    mItemDevice.setPass(newPass);
                                    JSONObject obj = new JSONObject();
                                    obj.put("command", "comm1");
                                    obj.put("deviceid", host.getDid());
                                    obj.put("modelid", host.getType() == 1 ? "t2" : "t0");
                                    obj.put("userid", "");
                                    obj.put("phoneid", WifiCore.getMobileMac());
                                    obj.put("password", newPass);
                                    // Replaces connDialog so that this handler closes the new
                                    // progress dialog when the retry reply arrives.
                                    connDialog = MainActivity.mProgress.setMessage(getString(R.string.connect_host_ing, host.getAlias())).show();
                                    new Thread(new IscHelper(iscHandler, obj.toString())).start();
                                } catch (JSONException e) {
                                }
                            }
                        }, mItemDevice);
                    } else {
                        // Any other result code is shown as a connection error.
                        UIHelper.toastLong(getActivity(), R.string.connected_err);
                    }
                } catch (JSONException e) {
                }
            }
        }
    };

    /**
     * Passed to the adapter. A Device in msg.obj is handed back to adapter.refreshIsc; other
     * messages are ignored.
     */
    private Handler iscOnlineHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && msg.obj instanceof Device) {
                Device d = (Device) msg.obj;
                adapter.refreshIsc(d);
            }
        }
    };

    /**
     * Progress dialog of the login in progress. onItemClick, the retry path, the 8-second timeout
     * and iscHandler all close or replace it.
     */
    private DialogFragment connDialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Remembered because iscHandler needs the tapped host when the reply arrives.
        final Device item = adapter.getItem(position);
        mItemDevice = item;
        Intent intent = null;
        switch (item.getType()) {
            case 1:
            case 3: {
                intent = null;
                IscHelper.mModel = null;
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("command", "comm1");
                    obj.put("deviceid", item.getDid());
                    // modelid is "t2" for type 1 and "t0" for type 3. userid is sent empty, and
                    // phoneid carries WifiCore.getMobileMac().
                    obj.put("modelid", item.getType() == 1 ? "t2" : "t0");
                    obj.put("userid", "");
                    obj.put("phoneid", WifiCore.getMobileMac());
                    obj.put("password", item.getPass());

                    // The request holds the host's password: only the host's id is logged.
                    Log.e("-----登录安防主机-----", item.getDid());
                    connDialog = MainActivity.mProgress.setMessage(getString(R.string.connect_host_ing, item.getAlias())).show();

                    //防止无响应
                    iscHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only a dialog still on a screen is closed, also while the app is in the background.
                            if (connDialog != null && connDialog.isAdded())
                                connDialog.dismissAllowingStateLoss();
                        }
                    }, 8000);
                    // IscHelper gets the JSON text and iscHandler, which receives its reply.
                    new Thread(new IscHelper(iscHandler, obj.toString())).start();
                } catch (JSONException e) {
                }
            }
            break;
            case 2: {
                // Cameras need no login here. The play screen gets the device id, user id and
                // alias.
                intent = new Intent(getActivity(), IpcPlayActivity.class);
                intent.putExtra("_did", item.getDid());
                intent.putExtra("_userId", item.getUserId());
                intent.putExtra("_alias", item.getAlias());
            }
            break;
        }
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Device item = adapter.getItem(position);
        longClickPos = position;
        String[] items = null;
        switch (item.getType()){
            case 1:
            case 3:
                items = new String[]{getString(R.string.delete_host), getString(R.string.updata_main_name),getString(R.string.copy_mark)};
                break;
            case 2:
                //IPC
                items =  new String[]{getString(R.string.delete_host), getString(R.string.updata_main_name),getString(R.string.my_msg)};
                break;
        }
        if (items != null) {
            // Created on each long press and used only by the rename dialog. Its text becomes the
            // new alias.
            final EditText et = new EditText(getActivity());
            new AlertDialog.Builder(getActivity()).setTitle(item.getAlias())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (item.getType() == 2) {
                                //IPC
                                if (i == 0) {
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.is_to_delete)
                                            .setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Deletes by database id, reloads the whole list and
                                                    // runs viewShow again, so the placeholder appears
                                                    // once the last device is removed.
                                                    DeviceDao.del(item.getId());
                                                    mDeviceList = DeviceDao.getAllDevice();
                                                    adapter.refreshData(mDeviceList);
                                                    viewShow();
                                                }
                                            }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else if (i == 1) {
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.input_host_name).setIcon(
                                            android.R.drawable.ic_dialog_info).setView(et).setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Writes the alias by device id and reloads from the
                                            // database. Whatever was typed is stored as is,
                                            // including empty text.
                                            DeviceDao.modAlias(item.getDid(), et.getText().toString());
                                            mDeviceList = DeviceDao.getAllDevice();
                                            adapter.refreshData(mDeviceList);
                                            viewShow();
                                        }
                                    }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }else if(i==2){
                                    Intent intent = new Intent(getActivity(), IpcMsgActivity.class);
                                    intent.putExtra("_did", item.getDid());
                                    intent.putExtra("_userId", item.getUserId());
                                    intent.putExtra("_alias", item.getAlias());
                                    startActivity(intent);
                                }
                            } else {
                                //安防主机
                                if (i == 0){
                                    // Host delete and rename work the same way as in the camera
                                    // branch above.
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.is_to_delete)
                                            .setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    DeviceDao.del(item.getId());
                                                    mDeviceList = DeviceDao.getAllDevice();
                                                    adapter.refreshData(mDeviceList);
                                                    viewShow();
                                                }
                                            }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else if (i == 1) {
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.input_host_name).setIcon(
                                            android.R.drawable.ic_dialog_info).setView(et).setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DeviceDao.modAlias(item.getDid(), et.getText().toString());
                                            mDeviceList = DeviceDao.getAllDevice();
                                            adapter.refreshData(mDeviceList);
                                            viewShow();
                                        }
                                    }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                } else if (i == 2) {
                                    // Converts the stored MAC to bytes with IscUtils and back to
                                    // text, so the copied string is in getMacString's format.
                                    String mac = IscUtils.getMacString(IscUtils.getMacBytes(item.getMac()));
                                    copy(mac, getContext());
                                    new AlertDialog.Builder(getActivity()).setTitle(R.string.copy_finish)
                                            .setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent();
                                                    // After the copy, confirming opens the launcher
                                                    // activity of a fixed external app, named by package
                                                    // and class. FLAG_ACTIVITY_NEW_TASK starts it in its
                                                    // own task.
                                                    ComponentName cmp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.LauncherUI");
                                                    intent.setAction(Intent.ACTION_MAIN);
                                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.setComponent(cmp);
                                                    startActivityForResult(intent, 0);
                                                }
                                            }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            }

                        }
                    }).show();
        }
        return true;
    }

    /**
     * Uses the older ClipboardManager.setText call on the trimmed text. Null content throws before
     * the clipboard is touched.
     */
    public static void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }

    @Override
    public void onListItemSelected(String value, final int number) {
        final Device item = adapter.getItem(longClickPos);
        if(item != null) {
            if (number == 0) { //删除
                new AlertDialog.Builder(getActivity()).setTitle(R.string.is_to_delete)
                        .setPositiveButton(R.string.is_to_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DeviceDao.del(item.getId());
                        mDeviceList = DeviceDao.getAllDevice();
                        adapter.refreshData(mDeviceList);
                    }
                }).setNegativeButton(R.string.channel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            } else if (number == 1) {
                Intent intent = new Intent(getActivity(), IpcMsgActivity.class);
                intent.putExtra("_did", item.getDid());
                intent.putExtra("_userId", item.getUserId());
                intent.putExtra("_alias", item.getAlias());
                startActivity(intent);
            }
        }

    }

    @Override
    public void onCancelled() {
        Log.i("a","a");
    }
}
