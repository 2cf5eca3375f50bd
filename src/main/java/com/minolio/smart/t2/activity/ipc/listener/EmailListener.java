/*
 * Callbacks giving email settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface EmailListener {

	public void emailGetParamsResult(long account, String result);

	public void setEmailParamsResult(long account, int result);
}
