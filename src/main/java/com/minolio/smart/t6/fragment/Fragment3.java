package com.minolio.smart.t6.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.minolio.smart.t2.R;
import com.minolio.smart.t6.LanguageSet;
import com.minolio.smart.t6.SmsSet;
import com.minolio.smart.t6.SysPassSet;
import com.minolio.smart.t6.TelSet;

/**
 * Page 3 of the host screen: numbers the panel reports to, the app PIN and the language.
 */
public class Fragment3 extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.t6_page_3, container, false);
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
                c = SmsSet.class;
                break;
            case R.id.layout2:
                c = TelSet.class;
                break;
            case R.id.layout3:
                c = SysPassSet.class;
                break;
            default:
                c = LanguageSet.class;
                break;
        }
        startActivity(new Intent(getActivity(), c));
    }
}
