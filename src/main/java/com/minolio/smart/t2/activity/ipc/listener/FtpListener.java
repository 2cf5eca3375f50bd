/*
 * Callbacks giving FTP settings as text and a status code for each set.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface FtpListener {

	public void ftpGetParamsResult(long account, String result);

	public void setFtpParamsResult(long account, int result);
}
