/*
 * Base for settings screens with two buttons: the left one closes the screen, and the right one
 * sets a "sending" message on the progress dialog and hands off to the subclass's rightClick().
 * The most recently created screen is kept in a static instance together with a static progress
 * dialog, and finish clears both.
 */
package com.minolio.smart.t6;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.minolio.smart.t2.R;

public abstract class BaseOtherActivity extends BaseLocaleActivity {

    private static BaseOtherActivity instance;

    public static BaseOtherActivity getInstance() {
        return instance;
    }

    public static ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(R.string.sys_hint);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    public void leftClick(View v) {
        finish();
    }

    public void rightClick(View v) {
        mProgressDialog.setMessage(getString(R.string.send_ing));
        rightClick();
    }

    @Override
    public void finish() {
        super.finish();
        instance = null;
        // The dialog is null after an earlier finish, so a second call skips the dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public abstract void rightClick();

}
