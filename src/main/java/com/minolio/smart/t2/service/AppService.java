/*
 * A started service that offers no binding: onBind returns null, so clients cannot bind.
 */
package com.minolio.smart.t2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class AppService extends Service{
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
