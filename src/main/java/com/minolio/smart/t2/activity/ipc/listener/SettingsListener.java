package com.minolio.smart.t2.activity.ipc.listener;

/**
 * Receives generic parameter get and set results keyed by a command code, plus record file listings.
 */
public interface SettingsListener {

	public void callBack_getParam(long account, long command, String result);

	public void callBack_setParam(long account, long command, int status);

	public void recordFileList(long account, int isLastPacket, String pFileName, String filesize, int isEnd);
}
