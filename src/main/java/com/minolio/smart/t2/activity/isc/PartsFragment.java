/*
 * Lists a device's parts in a pull-to-refresh list and loads them page by page. getAllPartsReq
 * builds a "comm8" JSON request and runs it through IscHelper on a new thread, passing
 * getPartsHandler. The handler parses each reply into Parts objects, adds them to the adapter, and
 * asks for the next page while the reported count exceeds the pages loaded so far. A refresh
 * clears the adapter, restarts at page 1 and, after a delay, asks the host activity for state. The
 * host must be IscMainActivity, because it is cast to that type for the adapter, long clicks and
 * the state request.
 */
package com.minolio.smart.t2.activity.isc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.BlueToothActivity;
import com.minolio.smart.t2.activity.isc.bean.Parts;
import com.minolio.smart.t2.adapter.PartsListAdapter;
import com.minolio.smart.t2.core.IscHelper;
import com.minolio.smart.t2.core.WifiCore;
import com.minolio.smart.t2.util.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartsFragment extends Fragment {

    private final static String TAG = "PartsFragment";
    private SwipeRefreshLayout swipeView;
    private PartsListAdapter adapter;
    private ListView listView;
    /**
     * Read from the "_mDevice" argument in onViewCreated and forwarded to BlueToothActivity. It is
     * static, so every instance shares the value written last. Requests use
     * IscMainActivity.mDevice instead.
     */
    public static Serializable mDevice;
    private LinearLayout pbLayout;
    /**
     * Set from each reply's count and compared with page size times currPage to decide whether
     * another page is fetched.
     */
    private int partsCount;//部件总数
    private List<Parts> partsList = new ArrayList<>();

    /**
     * The 1-based page of the latest request. Refresh resets it to 1, and the handler increments
     * it before each follow-up request.
     */
    private int currPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(TAG, "SecPartsFragment onCreateView");
        // Inflated without attaching, because the fragment manager adds the view to container
        // itself.
        return inflater.inflate(R.layout.isc_parts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipeView);

        swipeView.setColorSchemeColors(Color.parseColor("#ff00ddff"), Color.parseColor("#ffff8800"),
                Color.parseColor("#ffff4444"), Color.parseColor("#ff33b5e5"));
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the adapter first keeps stale rows off screen while page 1 reloads. The
                // progress layout stays visible until the handler hides it.
                adapter.clear();
                adapter.notifyDataSetChanged();
                swipeView.setRefreshing(true);
                pbLayout.setVisibility(View.VISIBLE);
                currPage = 1;
                getAllPartsReq(currPage);
                // The state request runs 1500 ms later on the main thread, if the fragment is still
                // in its activity; the cast requires the host activity to be IscMainActivity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            ((IscMainActivity) getActivity()).getStateReq();
                        }
                    }
                }, 1500);
            }
        });

        // Requires arguments holding "_mDevice". getArguments() returns null when none were set,
        // which would throw here.
        mDevice = getArguments().getSerializable("_mDevice");

        pbLayout = (LinearLayout) view.findViewById(R.id.layout);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is the top visible one, so
                // scrolling back up inside the list is not taken as a refresh gesture.
                if (firstVisibleItem == 0) {
                    swipeView.setEnabled(true);
                } else {
                    swipeView.setEnabled(false);
                }
            }
        });
        // The host activity is passed both as context and cast to IscMainActivity, so any other
        // host throws ClassCastException here.
        adapter = new PartsListAdapter(getActivity(), (IscMainActivity) getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(longClick);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Parts p = adapter.getItem(position);
                // Only type 21 opens a screen, with the part and device sent as "_part" and
                // "_device" extras. Taps on any other type do nothing.
                if (p.getType() == 21) {
                    Intent intent = new Intent(getActivity(), BlueToothActivity.class);
                    intent.putExtra("_device", mDevice);
                    intent.putExtra("_part", p);
                    startActivity(intent);
                }
            }
        });

        getAllPartsReq(currPage);
    }

    /**
     * Created without a Looper, so replies are handled on the thread that built the fragment. The
     * spinner and progress layout are hidden whatever the outcome, and a null reply, or one that
     * arrives after the fragment has left its activity, is ignored.
     */
    private Handler getPartsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeView.setRefreshing(false);
            pbLayout.setVisibility(View.GONE);
            if (msg.obj != null && getActivity() != null) {
                Log.e(TAG, msg.obj.toString());
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    if ("0".equals(obj.getString("result"))) {
                        JSONObject partsObj = obj.optJSONObject("sa_parts");
                        if (partsObj != null) {
                            try {
                                // A non-numeric count ends handling of this reply: nothing is
                                // added and no further page is requested.
                                partsCount = Integer.parseInt(partsObj.getString("count"));
                            } catch (NumberFormatException e) {
                                return;
                            }
                            JSONArray ary = partsObj.optJSONArray("data");
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject partObj = ary.optJSONObject(i);
                                Parts parts = new Parts();
                                // getString throws JSONException when name, pid, ctrl, mode or
                                // type is missing, and the outer catch then drops the rest of the
                                // reply. A ctrl, mode or type that is present but non-numeric only
                                // falls back to 0.
                                parts.setAlias(partObj.getString("name"));
                                parts.setpId(partObj.getString("pid"));
                                int state = 0;
                                try {
                                    state = Integer.parseInt(partObj.getString("ctrl"));
                                } catch (NumberFormatException e) {
                                }
                                parts.setState(state);
                                int mode = 0;
                                try {
                                    mode = Integer.parseInt(partObj.getString("mode"));
                                } catch (NumberFormatException e) {
                                }
                                parts.setMode(mode);
                                int type = 0;
                                try {
                                    type = Integer.parseInt(partObj.getString("type"));
                                } catch (NumberFormatException e) {
                                }
                                parts.setType(type);
                                partsList.add(parts);
                            }
                            adapter.addAll(partsList);
                            // For example, with count 45 and a page size of 20: after page 1, 45 >
                            // 20 requests page 2; after page 2, 45 > 40 requests page 3; after
                            // page 3, 45 > 60 fails and paging stops.
                            if (partsCount > Command.partsPageSize * currPage) {
                                getAllPartsReq(++currPage);
                            } else {
                                swipeView.setRefreshing(false);
                            }
                        }
                    } else if ("-1".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.pass_error);
                    } else if ("-2".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.remote_empty);
                    } else if ("-3".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.defence_area_full);
                    } else if ("-4".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.id_mismatching);
                    } else if ("-5".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.remote_empty);
                    } else if ("-6".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.defence_area_empty);
                    } else if ("-7".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.parts_registered);
                    } else if ("-8".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.data_format_error);
                    } else if ("-9".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.doorbell_empty);
                    } else if ("-10".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.dollbell_full);
                    } else if ("-11".equals(obj.getString("result"))) {
                        UIHelper.toastShort(getActivity(), R.string.parts_empty);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "出现异常");
                }
            }
        }
    };

    /**
     * 获取首页设备与部件信息
     *
     * @param page 第几页
     */
    private void getAllPartsReq(int page) {
        // A page of 1 or less starts a fresh list, so the first load and every refresh begin
        // empty, while higher pages append.
        if (page <= 1) {
            partsList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("command", "comm8");
            obj.put("deviceid", IscMainActivity.mDevice.getDid());
            // Device type 1 is sent as model "t2" and every other type as "t0". The page goes out
            // as a string.
            obj.put("modelid", IscMainActivity.mDevice.getType() == 1 ? "t2" : "t0");
            obj.put("userid", "");
            obj.put("phoneid", WifiCore.getMobileMac());
            obj.put("page", String.valueOf(page));
            Log.e(TAG, "发送结果 result = " + obj.toString());
            // IscHelper gets the handler and the request text and runs on its own thread. The
            // handler reads the reply as a String from msg.obj.
            new Thread(new IscHelper(getPartsHandler, obj.toString())).start();
        } catch (JSONException e) {
        }
    }

    /**
     * 长按监听
     */
    private AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener() {
        // Hands the part's type and the part itself to the host activity. Returning true consumes
        // the long press, so the item click listener does not also fire.
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ((IscMainActivity) getActivity()).listViewLongHandle(adapter.getItem(position).getType(), adapter.getItem(position));
            return true;
        }
    };

    /**
     * 单独添加条目添加到adapter
     */
    public void addParts(Parts parts) {
        // The adapter exists only after onViewCreated, so parts added before then are dropped.
        if (adapter != null) {
            adapter.add(parts);
        }
    }

    /**
     * 获取数据中心
     */
    public PartsListAdapter getAdapter() {
        // Returns null until onViewCreated has run.
        return adapter;
    }
}
