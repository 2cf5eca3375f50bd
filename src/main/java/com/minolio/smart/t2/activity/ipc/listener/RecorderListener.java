/*
 * Callbacks during record playback: the current position, plus audio bytes with their size.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface RecorderListener {
	public void callBack_RecordPlayPos(long account, int position);

	public void callBackAudioData(long account, byte[] byAudioData, int nDataSize);
}
