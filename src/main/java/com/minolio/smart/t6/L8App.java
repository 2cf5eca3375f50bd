/*
 * Application object that exposes itself statically along with the "t2_t6" preferences. It relays
 * a WHAT_HANDLE (11) message to the handler registered last, which MainActivity uses to close its
 * progress dialog.
 */
package com.minolio.smart.t6;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;

public class L8App extends Application {

    public final static int WHAT_HANDLE = 11;

    public static L8App instance;
    public static SharedPreferences sp;

    public static L8App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("t2_t6", MODE_PRIVATE);
    }

    public Handler handleHandler;

    public void setHandleDialogHandler(Handler handler) {
        this.handleHandler = handler;
    }

    public void dissmissHandleDialog() {
        // Does nothing until a handler has been set.
        if (handleHandler != null) handleHandler.sendEmptyMessage(WHAT_HANDLE);
    }

}
