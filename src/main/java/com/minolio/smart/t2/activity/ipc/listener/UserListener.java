/*
 * Callbacks giving user settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface UserListener {

	public void UserGetParamsResult(long account, String result);

	public void setUserParamsResult(long account, int result);
}
