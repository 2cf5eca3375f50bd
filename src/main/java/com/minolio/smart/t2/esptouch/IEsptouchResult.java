/*
 * Outcome of one Esptouch run: success, cancellation and BSSID.
 */
package com.minolio.smart.t2.esptouch;

public interface IEsptouchResult {

	public boolean isSuc();

	public boolean isCancelled();

	public String getBssid();
}
