/*
 * Callbacks giving DDNS settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface DdnsListener {

	public void DdnsGetParamsResult(long account, String result);

	public void setDdnsParamsResult(long account, int result);
}
