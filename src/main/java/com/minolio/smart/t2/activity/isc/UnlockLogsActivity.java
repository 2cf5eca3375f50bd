/*
 * Shows unlock log entries for one lock, taken from the "_device" and "_part" intent extras, and
 * loads them a page at a time. userUnlockList sends a "comm23" request through IscHelper on a new
 * thread. unlockLogsHandler parses the sa_lock data into UserUnlockInfo entries, appends them to
 * itemList, which backs the adapter, and re-evaluates the footer. Tapping the footer requests the
 * next page, and a swipe refresh clears the adapter and returns to page 1.
 */
package com.minolio.smart.t2.activity.isc;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.adapter.UserAdapter;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.UserUnlockInfo;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户解锁日志
 *
 */
public class UnlockLogsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private UserAdapter adapter;
    /**
     * The backing list handed to UserAdapter. The handler appends to it and then notifies the
     * adapter.
     */
    private List<UserUnlockInfo> itemList = new ArrayList<UserUnlockInfo>();
    private SwipeRefreshLayout swipeView;
    private ListView listView;
    private View footerView;
    /**
     * Static, so it holds the device of the most recently created instance.
     */
    public static  Device mDevice;
    private static String TAG = "UnlockLogsActivity";
    private Parts parts;//开锁
    /**
     * Holds only the entries from the latest successful reply.
     */
    private List<UserUnlockInfo> list;
    // 页数
    private int currPage = 1;
    //开锁总数
    private int unlockCount;

    /**
     * Only result "0" is processed. Each successful reply replaces list with a fresh one. The
     * spinner stops whatever the outcome.
     */
    private Handler unlockLogsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeView.setRefreshing(false);
            String result = (String)msg.obj;
            Log.e("====开锁信息=====", "" + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if ("0".equals(obj.getString("result"))) {
                        JSONObject lockObj = obj.getJSONObject("sa_lock");
                        if (lockObj != null) {
                            try {
                                // A non-numeric count returns early and leaves unlockCount and list as
                                // they were.
                                unlockCount = Integer.parseInt(lockObj.getString("count"));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // This is a substring test on the whole reply text. If it passes but
                            // sa_lock has no "data" array, getJSONArray throws and the catch below
                            // ends handling.
                            if(result.contains("data")) {
                                list = new ArrayList<UserUnlockInfo>();
                                JSONArray array =lockObj.getJSONArray("data");
                                for (int i=0; i<array.length();i++){
                                    JSONObject object =array.getJSONObject(i);
                                    UserUnlockInfo info= new UserUnlockInfo();
                                    // optString yields an empty string for a missing key, so
                                    // entries lacking u_type, index or name are still added.
                                    info.setUnlockType(object.optString("u_type"));
                                    Log.e(TAG,object.optString("u_type"));
                                    info.setUnlockIndex(object.optString("index"));
                                    Log.e(TAG,object.optString("index"));
                                    info.setUnlockName(object.optString("name"));
                                    Log.e(TAG,object.optString("name"));
                                    list.add(info);
                                }
                                itemList.addAll(list);
                                adapter.notifyDataSetChanged();
                                // Removing the footer before updateFooter keeps it from being
                                // added twice while the count stays at 10 or more. With count 25,
                                // for example, each reply removes it and then adds it back.
                                listView.removeFooterView(footerView);
                                updateFooter();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener swipeListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Clearing the adapter drops the rows on screen, and setup then requests page 1.
            adapter.clear();
            adapter.notifyDataSetChanged();
            swipeView.setRefreshing(true);
            setup();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_record);
        swipeView = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeView.setColorSchemeColors(
                Color.parseColor("#ff00ddff"),
                Color.parseColor("#ffff8800"),
                Color.parseColor("#ffff4444"),
                Color.parseColor("#ff33b5e5"));
        swipeView.setOnRefreshListener(swipeListener);
        // One footer view is inflated here and reused for every add and remove.
        footerView = getLayoutInflater().inflate(R.layout.isc_listview_footer, listView, false);
        // Both extras are required, because userUnlockList dereferences the device and the part.
        mDevice = (Device) getIntent().getSerializableExtra("_device");//设备
        parts = (Parts) getIntent().getSerializableExtra("_part");//锁

        listView = (ListView) findViewById(R.id.list_record);
        adapter=new UserAdapter(this, itemList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // unlockCount is still 0 here, so this only removes the footer.
        updateFooter();
        userUnlockList(mDevice,parts);

    }


    /**
     * The footer is shown only when at least 10 entries are reported; unlockCount is 0 until a reply
     * sets it.
     */
    private void updateFooter() {
        if (unlockCount >= 10) {
            listView.addFooterView(footerView);
        } else {
            listView.removeFooterView(footerView);
        }
    }
    /**
     * Goes back to page 1, re-evaluates the footer and asks for page 1 again.
     */
    private void setup() {
        currPage = 1;
        swipeView.setRefreshing(true);
        listView.removeFooterView(footerView);
        updateFooter();
        userUnlockList(mDevice, parts);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the footer moves to the next page, re-evaluates the footer and asks for the page.
        if (footerView != null && view == footerView) {
            currPage++;
            listView.removeFooterView(footerView);
            updateFooter();
            userUnlockList(mDevice, parts);
        }
    }


    /**
     * Builds the request from the device id, the part's pId as lockid, and currPage, which is sent
     * as a number. Device type 1 maps to model "t2" and every other type to "t0".
     */
    private void userUnlockList(Device device,Parts parts) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm23");
            obj.put("deviceid",device.getDid());
            obj.put("modelid", device.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("lockid",""+parts.getpId());
            obj.put("page", currPage);
            Log.e("=====发送开锁信息====", obj.toString());

            new Thread(new IscHelper(
                    unlockLogsHandler,
                    obj.toString())).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
