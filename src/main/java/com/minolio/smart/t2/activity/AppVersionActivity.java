/*
 * Two settings screens. The outer activity shows the app description, parsed as HTML, in a
 * scrollable text view. The nested IpcSetActivity binds three check boxes to boolean keys in
 * T2App's shared preferences. Both add a back arrow to the base toolbar and finish when it is
 * tapped.
 */
package com.minolio.smart.t2.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.T2App;

public class AppVersionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_version);
        initToolbar();
        TextView text = (TextView) findViewById(R.id.text);
        // The movement method lets the text view scroll its own content when the description is
        // longer than the view.
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(Html.fromHtml(getString(R.string.app_desc)));
    }

    @Override
    protected void initToolbar() {
        // The base call must come first, because it sets the support action bar that the next line
        // uses.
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
        // After finish, the item is still passed to the superclass, and its return value is the
        // one reported.
        return super.onOptionsItemSelected(item);
    }

    public static class IpcSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

        private CheckBox cb1, cb2, cb3;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.app_set_ipc);
            initToolbar();

            // Listeners are attached before the stored values are applied, so a setChecked below
            // that changes a box's state fires onCheckedChanged and writes that same value back to
            // preferences.
            cb1 = (CheckBox) findViewById(R.id.cb_1);
            cb1.setOnCheckedChangeListener(this);
            cb2 = (CheckBox) findViewById(R.id.cb_2);
            cb2.setOnCheckedChangeListener(this);
            cb3 = (CheckBox) findViewById(R.id.cb_3);
            cb3.setOnCheckedChangeListener(this);

            // A key that was never written reads as true, so with no saved values all three boxes
            // start checked.
            cb1.setChecked(T2App.sp.getBoolean("_ipc_1", true));
            cb2.setChecked(T2App.sp.getBoolean("_ipc_2", true));
            cb3.setChecked(T2App.sp.getBoolean("_ipc_3", true));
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
                    // commit writes synchronously on the UI thread, and each box owns exactly one
                    // key.
                    T2App.sp.edit().putBoolean("_ipc_1", isChecked).commit();
                    break;

                case R.id.cb_2:
                    T2App.sp.edit().putBoolean("_ipc_2", isChecked).commit();
                    break;

                case R.id.cb_3:
                    T2App.sp.edit().putBoolean("_ipc_3", isChecked).commit();
                    break;
            }
        }
    }
}
