package com.minolio.smart.t2.activity.ipc.listener;

/**
 * Receives device search results, one JSON object per call.
 */
public interface DeviceSearchListener {
	public void CallBack_SearchDevice(String json);
}
