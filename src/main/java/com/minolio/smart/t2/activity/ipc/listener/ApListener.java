package com.minolio.smart.t2.activity.ipc.listener;

/**
 * Receives AP parameter results; the set result also carries the command code.
 */
public interface ApListener {

	public void apGetParamsResult(long account, String result);

	public void setApParamsResult(long account, long command, int result);
}
