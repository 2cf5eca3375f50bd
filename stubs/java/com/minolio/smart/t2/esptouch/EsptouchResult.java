// Replacement for the smart-config (ESPTouch) library's result, whose classes this project doesn't
// hold; it implements the app's IEsptouchResult for this replacement's EsptouchTask.
// Outcome of one EsptouchTask run: success with the BSSID the device answered, failure (no answer
// in time), or cancelled by interrupt().
package com.minolio.smart.t2.esptouch;

public class EsptouchResult implements IEsptouchResult {

	private final boolean mIsSuc;
	private final boolean mIsCancelled;
	private final String mBssid;

	public EsptouchResult(boolean isSuc, boolean isCancelled, String bssid) {
		mIsSuc = isSuc;
		mIsCancelled = isCancelled;
		mBssid = bssid;
	}

	@Override
	public boolean isSuc() {
		return mIsSuc;
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	/**
	 * The device's BSSID as 12 upper-case hex digits, or null without an answer.
	 */
	@Override
	public String getBssid() {
		return mBssid;
	}
}
