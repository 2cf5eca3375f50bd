/*
 * Callbacks giving alias settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface AliasListener {

	public void aliasGetParamsResult(long account, String result);

	public void setAliasParamsResult(long account, int result);
}
