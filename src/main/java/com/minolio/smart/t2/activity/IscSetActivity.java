/*
 * Settings screen for push notifications through the igexin PushManager. cb1 shows and switches
 * the push service on or off. cb2 stores the "_isc_1" flag and sets or clears silent hours. A
 * hidden gesture, five taps on tv_server within five seconds, opens IscServerSetActivity.
 */
package com.minolio.smart.t2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.igexin.sdk.PushManager;
import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;

public class IscSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox cb1, cb2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_set_isc);
        initToolbar();
        cb1 = (CheckBox) findViewById(R.id.cb_1);
        cb1.setOnCheckedChangeListener(this);
        cb2 = (CheckBox) findViewById(R.id.cb_2);
        cb2.setOnCheckedChangeListener(this);
        // Listeners are attached before the saved states are applied, so a restored true value
        // fires onCheckedChanged. cb2 then commits the same flag and reapplies the silent time,
        // and cb1 calls turnOnPush.
        cb2.setChecked(T2App.sp.getBoolean("_isc_1", false));
        cb1.setChecked(PushManager.getInstance().isPushTurnedOn(this));
        
        // Five clicks within five seconds open the server settings
        findViewById(R.id.tv_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trace: taps at 0, 1, 2, 3 and 4 seconds reach a count of 5 inside the window and
                // open the server screen. A tap 6 seconds after the first restarts the count at 1
                // and makes that tap the new window start.
                tvServerClickNum ++;
                long clickTime = System.currentTimeMillis();
                if (tvServerClickNum == 1) {
                    firstClickTime = clickTime;
                }
                else {
                    if (clickTime - firstClickTime > 5000) {
                        tvServerClickNum = 1;
                        firstClickTime = clickTime;
                    }
                }
                if (tvServerClickNum == 5) {
                    // The count is cleared so the next sequence needs five fresh taps.
                    tvServerClickNum = 0;
                    
                    if ((clickTime - firstClickTime) <= 5000) {
                        startActivity(new Intent(IscSetActivity.this, IscServerSetActivity.class));
                    }
                }
            }
        });
    }

    /**
     * Gesture state shared by the anonymous click listener above and onResume.
     */
    private long firstClickTime;
    private int tvServerClickNum;

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the server screen, or any other resume, requires five new taps.
        tvServerClickNum = 0;
    }
    
    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_1:
                if (isChecked) {
                    PushManager.getInstance().turnOnPush(this);
                }
                else {
                    PushManager.getInstance().turnOffPush(this);
                }
                break;
            case R.id.cb_2:
                T2App.sp.edit().putBoolean("_isc_1", isChecked).commit();
                if (isChecked) {
                    // Passes 23 and 9 when checked and 0 and 0 when unchecked; the flag committed
                    // above lets onCreate restore the checkbox.
                    PushManager.getInstance().setSilentTime(this, 23, 9);
                }
                else {
                    PushManager.getInstance().setSilentTime(this, 0, 0);
                }
                break;
        }
    }
}
