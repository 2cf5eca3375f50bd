// Stand-in for the IP-camera SDK's DeviceSDK (static entry points into its native media
// library), with the members this app calls: the callback object, live video to a render object,
// audio, talk, pan/tilt and the YUV420 to RGB565 conversion. It plays the sessions NativeCaller
// opened (see LanCameras). Video goes to the render object's writeSample(byte[] yuv420, int width,
// int height), called by name as the native library does.
// Written from this app's calls, not from the SDK's code.
package hsl.p2pipcam.nativecaller;

public class DeviceSDK {

	public static void initialize(String server) {
		LanCameras.cameras();
	}

	/** The object the library calls back (CallBack_Event, CallBack_GetParam, ... by name). */
	public static void setCallback(Object callback) {
		LanCameras.callback = callback;
	}

	/** Nothing to detect: the cameras are on this machine. */
	public static void networkDetect() {
	}

	public static void unInitSearchDevice() {
		NativeCaller.SearchDeviceUninit();
	}

	public static void setRender(long userId, Object render) {
		Session s = LanCameras.session(userId);
		if (s != null)
			s.render = render;
	}

	/** Feeds frames of the sub stream (0 640x480, 1 320x240, 2 160x120) to the render. */
	public static void startPlayStream(long userId, int streamId, int subStream) {
		Session s = LanCameras.connected(userId);
		if (s != null)
			s.startStream(subStream);
	}

	public static void stopPlayStream(long userId) {
		Session s = LanCameras.session(userId);
		if (s != null)
			s.stopStream();
	}

	public static void setDeviceParam(long userId, int code, String json) {
		NativeCaller.SetParam(userId, code, json);
	}

	/** Sends the camera's sound as callBackAudioData(id, pcm, length) until stopPlayAudio. */
	public static void startPlayAudio(long userId, int channel) {
		Session s = LanCameras.connected(userId);
		if (s != null)
			s.startAudio();
	}

	public static void stopPlayAudio(long userId) {
		Session s = LanCameras.session(userId);
		if (s != null)
			s.stopAudio();
	}

	public static void startTalk(long userId) {
		Session s = LanCameras.connected(userId);
		if (s != null)
			s.talking = true;
	}

	public static void stopTalk(long userId) {
		Session s = LanCameras.session(userId);
		if (s != null)
			s.talking = false;
	}

	/** The camera takes the talk data (counted) between startTalk and stopTalk. */
	public static void SendTalkData(long userId, byte[] data, int size) {
		Session s = LanCameras.connected(userId);
		if (s != null && s.talking && data != null) {
			synchronized (s) {
				s.talkBytes += Math.min(size, data.length);
			}
		}
	}

	public static void ptzControl(long userId, int command) {
		NativeCaller.PtzControl(userId, command);
	}

	/**
	 * Converts a YUV420 planar frame (Y, then U and V at half size, BT.601) to RGB565, two bytes a
	 * pixel in the byte order Bitmap.copyPixelsFromBuffer reads (low byte first).
	 */
	public static void YUV420ToRGB565(byte[] yuv, byte[] rgb, int width, int height) {
		if (yuv == null || rgb == null || yuv.length < width * height * 3 / 2 || rgb.length < width * height * 2)
			return;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int c = rgb(yuv, width, height, x, y);
				int v = (c >> 8 & 0xf800) | (c >> 5 & 0x07e0) | (c >> 3 & 0x001f);
				int i = 2 * (y * width + x);
				rgb[i] = (byte) v;
				rgb[i + 1] = (byte) (v >> 8);
			}
		}
	}

	/** The same conversion to opaque ARGB pixels. */
	static void yuv420ToArgb(byte[] yuv, int width, int height, int[] argb) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				argb[y * width + x] = 0xff000000 | rgb(yuv, width, height, x, y);
	}

	/** The pixel at x, y as 0xRRGGBB. */
	private static int rgb(byte[] yuv, int width, int height, int x, int y) {
		int chroma = (y / 2) * (width / 2) + x / 2;
		int c = (yuv[y * width + x] & 0xff) - 16;
		int d = (yuv[width * height + chroma] & 0xff) - 128;
		int e = (yuv[width * height * 5 / 4 + chroma] & 0xff) - 128;
		int r = clamp((298 * c + 409 * e + 128) >> 8);
		int g = clamp((298 * c - 100 * d - 208 * e + 128) >> 8);
		int b = clamp((298 * c + 516 * d + 128) >> 8);
		return r << 16 | g << 8 | b;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
