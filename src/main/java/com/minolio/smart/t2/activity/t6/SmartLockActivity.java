/*
 * Hosts two tabs for a lock device, a user list and an unlock record list, and swaps them in one
 * container with radio buttons. onCreate reads the device from the "_device" extra into a static
 * field before initToolbar puts its alias in the title, then wires the buttons and adds the first
 * fragment. The record list starts when the intent has a "_hid" extra, the user list otherwise.
 * Switching shows the chosen fragment, adding it on first use, and hides the other, so an added
 * fragment stays in the container while hidden.
 */
package com.minolio.smart.t2.activity.t6;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.activity.isc.UnlockRecordFragment;
import com.minolio.smart.t2.activity.isc.UserListFragment;
import com.minolio.smart.t2.bean.Device;

public class SmartLockActivity extends BaseActivity {

    /**
     * Public and static, so other classes can read the device loaded by the latest onCreate; each
     * new instance overwrites it.
     */
    public static Device mDevice;
    private RadioGroup radioGroup;
    private RadioButton rb_user, rb_record;

    private UserListFragment userFragment;
    private UnlockRecordFragment recordFragment;

    private FragmentManager fragmentManager;

    /**
     * A click switches fragments unless the clicked button's selected state is already set; any
     * other id falls through the switch and does nothing.
     */
    private View.OnClickListener rbFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_user:
                    if (!rb_user.isSelected()) {
                        selectUserFragment();
                    }
                    break;
                case R.id.rb_record:
                    if (!rb_record.isSelected()) {
                        selectRecordFragment();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_smart_lock);

        // Has to run before initToolbar, which reads mDevice's alias for the title.
        mDevice = (Device) getIntent().getSerializableExtra("_device");

        initToolbar();
        initView();
        setup();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.group_lock);
        rb_user = (RadioButton) findViewById(R.id.rb_user);
        rb_record = (RadioButton) findViewById(R.id.rb_record);

        rb_user.setOnClickListener(rbFragmentListener);
        rb_record.setOnClickListener(rbFragmentListener);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
        mToolbarTitle.setText(mDevice.getAlias());
    }

    private void setup() {
        fragmentManager = getSupportFragmentManager();

        userFragment = new UserListFragment();
        recordFragment = new UnlockRecordFragment();
        // After a recreate the fragment manager has restored the fragments added before: they are
        // kept in place of the new ones, and none is added a second time.
        for (Fragment f : fragmentManager.getFragments()) {
            if (f instanceof UserListFragment) {
                userFragment = (UserListFragment) f;
            } else if (f instanceof UnlockRecordFragment) {
                recordFragment = (UnlockRecordFragment) f;
            }
        }
        // Both fragments are new only on a first start, and then the intent extras decide which
        // one goes in first.
        if (userFragment.isAdded() || recordFragment.isAdded()) {
            return;
        }
        if (!getIntent().hasExtra("_hid")) {
            fragmentManager.beginTransaction().add(R.id.container, userFragment).commitAllowingStateLoss();
        } else {
            // Checks the record button so the radio group matches the record fragment that is
            // added first.
            radioGroup.check(R.id.rb_record);
            fragmentManager.beginTransaction().add(R.id.container, recordFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Shows the user list and hides the record list in one transaction. getFragments decides
     * between show and add, so the first switch adds the fragment and later switches only change
     * visibility.
     */
    private void selectUserFragment() {
        if (userFragment == null) {
            userFragment = new UserListFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().contains(userFragment)) {
            ft.show(userFragment);
        } else {
            ft.add(R.id.container, userFragment);
        }
        if (recordFragment != null) {
            ft.hide(recordFragment);
        }
        // commitAllowingStateLoss lets the switch commit even after the activity's state was
        // saved, at the cost that the change can be lost if the activity is restored from that
        // saved state.
        ft.commitAllowingStateLoss();
    }

    /**
     * Mirrors selectUserFragment with the roles swapped: starting on users, the first tap on
     * records adds the record list and hides the user list; a tap back on users then shows that
     * list again without adding it again.
     */
    private void selectRecordFragment() {
        if (recordFragment == null) {
            recordFragment = new UnlockRecordFragment();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments().contains(recordFragment)) {
            ft.show(recordFragment);
        } else {
            ft.add(R.id.container, recordFragment);
        }
        if (userFragment != null) {
            ft.hide(userFragment);
        }
        ft.commitAllowingStateLoss();
    }

}
