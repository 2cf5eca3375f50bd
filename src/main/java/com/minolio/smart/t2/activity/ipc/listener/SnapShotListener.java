/*
 * Callback handing over snapshot image bytes together with their size.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface SnapShotListener {
	public void snapImage(long account, byte[] buffer, int size);
}
