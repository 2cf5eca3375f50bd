/*
 * Shows a pull-to-refresh list backed by an ArmLogsAdapter, using the same isc_record layout as
 * UnlockLogsActivity. Nothing here fetches or adds records, so a refresh can only empty the list.
 */
package com.minolio.smart.t2.activity.isc;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.adapter.ArmLogsAdapter;

public class UnlockRecordFragment extends Fragment {

    private ListView listView;
    private ArmLogsAdapter adapter;
    private SwipeRefreshLayout swipeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the view to container
        // itself.
        return inflater.inflate(R.layout.isc_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_record);
        adapter = new ArmLogsAdapter(getActivity());
        listView.setAdapter(adapter);
        // The swipe view is looked up after the adapter is set, and the refresh listener below
        // uses both.
        swipeView = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeView.setColorSchemeColors(
                Color.parseColor("#ff00ddff"),
                Color.parseColor("#ffff8800"),
                Color.parseColor("#ffff4444"),
                Color.parseColor("#ff33b5e5"));
        // A refresh only clears the adapter (nothing loads records into it), so the spinner is
        // stopped at once.
        swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeView.setRefreshing(false);
                adapter.clear();
            }
        });
    }
}
