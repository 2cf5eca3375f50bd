/*
 * Main screen for one alarm host: a three-page pager with dot indicators, a title showing the host
 * name and a subtitle showing its phone number. onCreate resolves the host from the "alias" and
 * "mac" extras into the static mHost and opens the static mDb, which settings screens such as
 * ArmSet and LanguageSet read and write. It also creates the shared "sending" progress dialog and
 * registers handleHandler with L8App so that dissmissHandleDialog can close that dialog. It
 * registers an SMS receiver as well, which onDestroy unregisters. exit closes the database, clears
 * the host, and finishes this screen and any LoginActivity.
 */
package com.minolio.smart.t6;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.view.InputNumberDialog;
import com.minolio.smart.t6.bean.Host;
import com.minolio.smart.t6.core.SmsReceiver;
import com.minolio.smart.t6.db.AppDB;
import com.minolio.smart.t6.fragment.Fragment1;
import com.minolio.smart.t6.fragment.Fragment2;
import com.minolio.smart.t6.fragment.Fragment3;
import com.minolio.smart.t6.widget.ViewPager3D;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseMainActivity implements ViewPager.OnPageChangeListener, InputNumberDialog.NumberChangeInterface {

    private ViewPager3D mPager;

    private View p1, p2, p3;

    /**
     * Static so other screens can reach the current host without passing it around. It is null
     * after leftClick or exit, which makes initDb look the host up again.
     */
    public static Host mHost;

    public static AppDB mDb;
    private List<Fragment> list;

    public static ProgressDialog mProgressDialog;

    private SmsReceiver mSmsReceiver;

    private Handler handleHandler = new Handler() {
        // Reacts only to WHAT_HANDLE, and only while the dialog exists and is showing, so a
        // message arriving after exit is ignored.
        public void handleMessage(Message msg) {
            if (msg.what == L8App.WHAT_HANDLE && mProgressDialog != null
                    && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.t6_main);
        // Runs after setContentView because it writes the title and subtitle views.
        initDb();
        mPager = (ViewPager3D) findViewById(R.id.pager);
        mPager.setAdapter(new PageAdapter());
        mPager.setOnPageChangeListener(this);
        list = new ArrayList<>();
        list.add(new Fragment1());
        list.add(new Fragment2());
        list.add(new Fragment3());
        p1 = findViewById(R.id.p1);
        p2 = findViewById(R.id.p2);
        p3 = findViewById(R.id.p3);
        p1.setSelected(true);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.sys_hint);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(getString(R.string.send_ing));
        L8App l8App = (L8App) getApplication();
        l8App.setHandleDialogHandler(handleHandler);
        initReceiver();
        instance = this;
    }

    /**
     * Builds a host from the "alias" and "mac" extras. A host still held in mHost for this mac is
     * kept; otherwise it is looked up by mac, and inserted when not found. A changed alias renames it in
     * the database and in memory.
     */
    private void initDb() {
        Host tmpHost = new Host(getIntent().getStringExtra("alias"), null, getIntent()
                .getStringExtra("mac"));
        mDb = new AppDB(this);
        // A held host for a different mac is replaced by the database copy, which may be null.
        if (mHost == null || !tmpHost.getMac().equals(mHost.getMac())) {
            mHost = mDb.getHost(tmpHost.getMac());
        }
        if (mHost == null) {
            mDb.addHost(tmpHost);
            mHost = tmpHost;
        } else if (mHost != null) {
            // Assumes the held host has a name; the alias extra replaces that name when the two
            // differ.
            if (!mHost.getName().equals(tmpHost.getName())) {
                mDb.modName(tmpHost);
                mHost.setName(tmpHost.getName());
            }
        }
        ((TextView) findViewById(R.id.title)).setText(mHost.getName());
        // With no number stored the user is prompted; modNumber then fills the subtitle.
        if (TextUtils.isEmpty(mHost.getNumber())) {
            InputNumberDialog.show(this, this, null);
        } else {
            ((TextView) findViewById(R.id.sub)).setText(mHost.getNumber());
        }
    }

    private void initReceiver() {
        mSmsReceiver = new SmsReceiver();
        // A single receiver handles incoming SMS and both custom actions, and onDestroy
        // unregisters it.
        IntentFilter iF = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        iF.addAction("handle_send_action");
        iF.addAction("handle_delivery_action");
        registerReceiver(mSmsReceiver, iF);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSmsReceiver != null) {
            unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
    }

    /**
     * Serves the three fragments built in onCreate; getCount is fixed at 3 to match the size of
     * list.
     */
    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    public void leftClick(View v) {
        // Clearing the static host makes the next MainActivity reload it in initDb.
        mHost = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        finish();
    }

    public void rightClick(View v) {
        // Pre-fills the dialog with the current number, and the answer arrives in modNumber.
        InputNumberDialog.show(this, this, mHost.getNumber());
    }

    public static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Called by LanguageSet before the app relaunches.
     */
    public void exit() {
        if (mDb != null) {
            mDb.close();
        }
        mHost = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        finish();
        if (LoginActivity.getInstance() != null) {
            LoginActivity.getInstance().finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Selects exactly the one indicator dot that matches the page; any other position leaves
        // the dots unchanged.
        switch (position) {
            case 0:
                p1.setSelected(true);
                p2.setSelected(false);
                p3.setSelected(false);
                break;

            case 1:
                p1.setSelected(false);
                p2.setSelected(true);
                p3.setSelected(false);
                break;

            case 2:
                p1.setSelected(false);
                p2.setSelected(false);
                p3.setSelected(true);
                break;
        }
    }

    @Override
    public void modNumber(String number) {
        // The number is set on the shared host first, so both the database update and the subtitle
        // use the new value.
        mHost.setNumber(number);
        mDb.modNumber(mHost);
        ((TextView) findViewById(R.id.sub)).setText(mHost.getNumber());
    }

}
