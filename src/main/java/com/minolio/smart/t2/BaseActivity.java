/*
 * Base screen whose initToolbar installs the layout's toolbar as the action bar, shows the
 * activity title in a separate text view, and sends toolbar menu clicks to onOptionsItemSelected.
 */
package com.minolio.smart.t2;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    protected Toolbar mToolbar;

    protected TextView mToolbarTitle;

    /**
     * Must run after setContentView, since both views are looked up in the inflated layout.
     */
    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarTitle = (TextView) findViewById(R.id.title);
        mToolbarTitle.setText(getTitle());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

}
