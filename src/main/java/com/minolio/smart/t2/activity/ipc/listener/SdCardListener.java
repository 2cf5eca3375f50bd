/*
 * Callbacks for SD card settings: text on read, and status codes after a set or a format.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface SdCardListener {

	public void sdGetParamsResult(long account, String result);
	
	public void setSdParamsResult(long account, int result);

	public void setSdFormatParamsResult(long account, int result);
}
