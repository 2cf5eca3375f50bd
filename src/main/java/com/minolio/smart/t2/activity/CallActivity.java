/*
 * Screen that only shows the call layout, with no toolbar setup or behavior of its own.
 */
package com.minolio.smart.t2.activity;

import android.os.Bundle;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;

public class CallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.isc_call_layout);
    }

}
