/*
 * Callbacks giving a device's date settings as text and a status code for sets.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface DateListener {

	//时间设置返回
	public void setDateParamsResult(long account,int result);
	
	//时间设置获取返回
	public void dateGetParamsResult(long account,String result);	
}
