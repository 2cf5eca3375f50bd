/*
 * One Esptouch configuration run, with interruption and a cancel check.
 */
package com.minolio.smart.t2.esptouch;

public interface IEsptouchTask {
	boolean execute() throws RuntimeException;

	IEsptouchResult executeForResult() throws RuntimeException;

	void interrupt();

	boolean isCancelled();
}
