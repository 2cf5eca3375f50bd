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
 * Page 2 of the host screen: the panel's alarm settings.
 */
public class Fragment2 extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t6_page_2, container, false);
        view.findViewById(R.id.layout1).setOnClickListener(this);
        view.findViewById(R.id.layout2).setOnClickListener(this);
        view.findViewById(R.id.layout3).setOnClickListener(this);
        view.findViewById(R.id.layout4).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Class<?> c;
        switch (v.getId()) {
            case R.id.layout1:
                c = ArmSet.class;
                break;
            case R.id.layout2:
                c = ZoneSet.class;
                break;
            case R.id.layout3:
                c = RfidSet.class;
                break;
            default:
                c = RingSet.class;
                break;
        }
        startActivity(new Intent(getActivity(), c));
    }
}
