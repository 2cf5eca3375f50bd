/*
 * Inflates one settings page and opens a screen for each tapped row. onCreateView registers this
 * fragment on the four ROWS views, and onClick finds the tapped id in ROWS and starts the screen
 * class at the same index in screens. Subclasses such as Fragment3 replace layout and screens in
 * their constructor, before onCreateView reads them.
 */
package com.minolio.smart.t6.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.ArmSet;
import com.minolio.smart.t6.RfidSet;
import com.minolio.smart.t6.RingSet;
import com.minolio.smart.t6.ZoneSet;

/**
 * Page 2 of the host screen: the panel's alarm settings. Each of its four rows opens a settings screen.
 */
public class Fragment2 extends Fragment implements View.OnClickListener {

    private static final int[] ROWS = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4};

    protected int layout = R.layout.t6_page_2;
    /**
     * Entry i must line up with ROWS[i].
     */
    protected Class<?>[] screens = {ArmSet.class, ZoneSet.class, RfidSet.class, RingSet.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        for (int row : ROWS) {
            view.findViewById(row).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < ROWS.length; i++) {
            if (ROWS[i] == v.getId()) {
                startActivity(new Intent(getActivity(), screens[i]));
            }
        }
    }
}
