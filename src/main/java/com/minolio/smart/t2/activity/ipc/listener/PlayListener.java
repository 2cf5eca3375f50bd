/*
 * Callbacks for a camera session, each keyed by account: settings text, video and audio buffers
 * with their lengths, and alarm notices and alarm codes as strings.
 */
package com.minolio.smart.t2.activity.ipc.listener;

public interface PlayListener {

	// 摄像机设置获取接口
	public void cameraGetParamsResult(long account, String result);

	// 视频播放回调接口
	public void callBackVideoData(long account, byte[] videoBuffer, int h264Data, int len);

	// 音频播放回调接口
	public void callBackAudioData(long account, byte[] buffer, int len);

	// 报警通知接口
	public void smartAlarmNotify(long account, String alarm);

	// 报警码获取接口
	public void smartAlarmCodeGetParamsResult(long account, String alarm);

}
