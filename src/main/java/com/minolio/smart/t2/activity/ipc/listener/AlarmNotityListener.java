/*
 * Callback that hands over a snapshot image as an Android Bitmap.
 */
package com.minolio.smart.t2.activity.ipc.listener;

import android.graphics.Bitmap;

public interface AlarmNotityListener {

	public void callBack_SnapShot(Bitmap bitmap);
}
