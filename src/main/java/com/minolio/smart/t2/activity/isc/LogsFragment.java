/*
 * Shows a device's alarm log page by page in a list with pull-to-refresh. setup resets to page 1
 * and starts LoadLogsTask, which fetches the page for IscMainActivity.mDevice in the background.
 * On the UI thread the task parses the rows into IscAlarm2 items and appends them to
 * ArmLogsAdapter. A footer row is restored only when a page holds at least 10 rows, and tapping it
 * loads the next page. Long-pressing a row asks for confirmation and then removes that row through
 * the adapter.
 */
package com.minolio.smart.t2.activity.isc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.adapter.ArmLogsAdapter;
import com.minolio.smart.t2.bean.Device;
import com.minolio.smart.t2.bean.IscAlarm2;
import com.minolio.smart.t2.core.WebServiceCore;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 报警日志
 *
 */
public class LogsFragment extends Fragment implements AdapterView.OnItemClickListener, WebServiceCore.AsyncListener,AdapterView.OnItemLongClickListener {
    /**
     * One-based page number sent with each fetch. setup resets it to 1, and a footer tap
     * increments it.
     */
    private int mPage = 1;
    /**
     * True when the hosting activity's intent carries a "_hid" extra.
     */
    private boolean isNotifi = false;
    private ListView listView;
    private ArmLogsAdapter adapter;
    Device device;
    private View footerView;
    private SwipeRefreshLayout swipeView;
    /**
     * Bound to the main thread; used to post footer changes.
     */
    private Handler mHandler = new Handler();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.isc_logs, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        isNotifi = getActivity().getIntent().hasExtra("_hid");
        if(isNotifi){
            String hid = getActivity().getIntent().getStringExtra("_hid");
        }
        footerView = getActivity().getLayoutInflater().inflate(R.layout.isc_listview_footer, listView, false);
        listView = (ListView) view.findViewById(R.id.list);
        // The footer is added before setAdapter so the list wraps the adapter to support footers,
        // which older Android versions require.
        listView.addFooterView(footerView);
        adapter = new ArmLogsAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeView.setColorSchemeColors(Color.parseColor("#ff00ddff"),
                Color.parseColor("#ffff8800"), Color.parseColor("#ffff4444"),
                Color.parseColor("#ff33b5e5"));
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(true);
                // The adapter is cleared first so the reloaded page 1 replaces the old rows
                // instead of being appended to them.
                adapter.clear();
                setup();
            }
        });
        setup();

    }

    private void setup() {
        mPage = 1;
        swipeView.setRefreshing(true);
        // The footer is removed while loading so it cannot trigger a second fetch; onPostExecute
        // decides whether to restore it.
        listView.removeFooterView(footerView);
        new LoadLogsTask().execute();



    }
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only a tap on the footer row does anything: it advances the page and loads the next
        // page.
        if (footerView != null && view == footerView) {
            mPage++;
            listView.removeFooterView(footerView);
            new LoadLogsTask().execute();
        }
    }
    /**
     * Stops the refresh spinner when the async call reports it has finished.
     */
    @Override public void onAsyncFinish() {

        swipeView.setRefreshing(false);
    }

    @Override public void onAsyncFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        listView.removeFooterView(footerView);
    }

    @Override public void onAsyncSuccess(int statusCode, Header[] headers, String responseString) {

    }

    @Override
    public void onAsyncStart() {

    }
    private class LoadLogsTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String... params) {
            // The device is taken from the static IscMainActivity.mDevice, not from the device
            // field.
            return WebServiceCore.getAlarmLogs(IscMainActivity.mDevice.getDid(), mPage,IscMainActivity.mDevice);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the spinner and adapter can be updated directly here.
            swipeView.setRefreshing(false);
            try {
                JSONObject jsonObject = new JSONObject(s);
                int errcode = jsonObject.getInt("errcode");
                // For a non-zero errcode nothing is added and the footer stays removed.
                if(errcode == 0){
                    String data = jsonObject.getString("data");
                    // "data" holds a JSON string, which is parsed again to reach "rows".
                    final JSONArray arr = new JSONObject(data).getJSONArray("rows");
                    List<IscAlarm2> list = new ArrayList<>();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A page of 10 or more rows suggests more may follow, so the footer
                            // returns. For example, 10 rows show it, while 7 rows leave it hidden.
                            if(arr.length() >= 10){
                                listView.addFooterView(footerView);
                            }else{
                                listView.removeFooterView(footerView);
                            }
                        }
                    });

                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject row = arr.getJSONObject(i);
                        IscAlarm2 iscAlarm = new IscAlarm2();
                        // If a row lacks any of these keys, getString throws, the catch skips
                        // addDatas, and none of that page's rows are shown.
                        iscAlarm.setAlarmTime(row.getString("AlarmTime"));
                        iscAlarm.setContent(row.getString("Content"));
                        iscAlarm.setDeviceParts(row.getString("DeviceParts"));
                        iscAlarm.setEventCode(row.getString("EventCode"));
                        iscAlarm.setFQ(row.getString("FQ"));
                        iscAlarm.setPartsAlias(row.getString("PartsAlias"));
                        list.add(iscAlarm);
                    }
                    adapter.addDatas(list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        IscAlarm2 item = adapter.getItem(position);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_hint)
                .setMessage(R.string.is_to_delete)
                .setPositiveButton(R.string.is_to_sure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // isC删除日志
                               adapter.deleteOneIscAlarm(position);
                            }
                        })
                .setNegativeButton(R.string.channel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
        return true;
    }
    /**
     * Listener for delete replies. On success it removes the list's selected view and refreshes
     * the list from the adapter; its other callbacks do nothing.
     */
    private WebServiceCore.AsyncListener delReqListener = new WebServiceCore.AsyncListener() {
        @Override
        public void onAsyncStart() {

        }

        @Override
        public void onAsyncFinish() {

        }

        @Override
        public void onAsyncFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

        }

        @Override
        public void onAsyncSuccess(int statusCode, Header[] headers, String responseString) {
            // 成功
            listView.removeView(listView.getSelectedView());
            adapter.notifyDataSetChanged();

        }
    };
}
