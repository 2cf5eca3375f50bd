package com.minolio.smart.t2.activity.ipc.listener;

/**
 * Receives device search results delivered as one XML string.
 */
public interface DeviceSearchListener {
	public void CallBack_SearchDevice(String xml);
}
