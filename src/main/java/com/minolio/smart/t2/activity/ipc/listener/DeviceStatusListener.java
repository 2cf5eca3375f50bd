/*
 * Callback reporting a device's status as an integer, keyed by account number.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface DeviceStatusListener {
	public void receiveDeviceStatus(long account, int status);
}
