/*
 * Callbacks giving alarm settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface AlarmListener {

	public void alarmGetParamsResult(long account, String result);

	public void setAlarmParamsResult(long account, int result);
}
