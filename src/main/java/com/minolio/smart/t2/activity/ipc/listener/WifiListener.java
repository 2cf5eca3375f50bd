package com.minolio.smart.t2.activity.ipc.listener;

/**
 * Set results carry the command code; the current wifi and the scan list arrive as strings.
 */
public interface WifiListener {
	public void setWifiParamsResult(long account, long command, int result);
	//获取当前wifi
	public void WifiGetParamsResult(long account, String result);
	//获取wifi列表
	public void WifiScanResult(long account, String result);
}
