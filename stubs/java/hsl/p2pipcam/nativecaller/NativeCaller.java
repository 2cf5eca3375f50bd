// Stand-in for the IP-camera SDK's NativeCaller (static entry points into its native P2P
// library), with the members this app calls. The cameras are those of LanCameras (the data file
// hsl/p2pipcam/cameras.json); answers go, by method name and from the library's event thread, to
// the object given to DeviceSDK.setCallback and to the search object given to SetSearchCallBack.
// Written from this app's calls, not from the SDK's code.
package hsl.p2pipcam.nativecaller;

public class NativeCaller {
	/** Milliseconds a session stays "connecting" (event 0) before it reports how it went. */
	private static final long CONNECT_TIME = 300;

	public static void InitLib(String server) {
		LanCameras.cameras();
	}

	/** A new session for the camera with this DID; its id (> 0), or 0 without a DID. */
	public static long CreateInstance(String user, String pwd, String host, int port, String did, int netType) {
		if (did == null || did.trim().length() == 0)
			return 0;
		return LanCameras.open(user, pwd, did);
	}

	/**
	 * Connects the session: CallBack_Event(id, 0), then 100 when its DID is a camera's and the
	 * user and password are one of that camera's accounts, 2 when they aren't, 6 for an unknown
	 * DID.
	 */
	public static void Start(long userId) {
		final Session s = LanCameras.session(userId);
		if (s == null)
			return;
		LanCameras.post(() -> {
			LanCameras.call(LanCameras.callback, "CallBack_Event", s.id, 0L);
			try {
				Thread.sleep(CONNECT_TIME);
			} catch (InterruptedException e) {
				return;
			}
			Camera camera = LanCameras.find(s.did);
			long status;
			if (camera == null) {
				status = 6;
			} else if (camera.accepts(s.user, s.pwd)) {
				s.camera = camera;
				s.connected = true;
				status = 100;
			} else {
				status = 2;
			}
			LanCameras.call(LanCameras.callback, "CallBack_Event", s.id, status);
		});
	}

	public static void SearchDeviceInit() {
		LanCameras.searchOpen = true;
	}

	public static void SetSearchCallBack(Object callback) {
		LanCameras.searchCallback = callback;
	}

	/** Reports each camera on the LAN to the search object's CallBack_SearchDevice(json). */
	public static void SearchDevice() {
		if (!LanCameras.searchOpen)
			return;
		LanCameras.post(() -> {
			for (Camera camera : LanCameras.cameras())
				LanCameras.call(LanCameras.searchCallback, "CallBack_SearchDevice", camera.searchRecord());
		});
	}

	public static void SearchDeviceUninit() {
		LanCameras.searchOpen = false;
		LanCameras.searchCallback = null;
	}

	/**
	 * Answers CallBack_GetParam(id, code, json) with the camera's current values, or, for 9998,
	 * CallBack_SnapShot(id, jpeg, length). Codes the camera doesn't know get no answer.
	 */
	public static void GetParam(long userId, final int code) {
		final Session s = LanCameras.connected(userId);
		if (s == null)
			return;
		LanCameras.post(() -> {
			if (code == 9998) {
				byte[] jpeg = s.camera.snapshot();
				LanCameras.call(LanCameras.callback, "CallBack_SnapShot", s.id, jpeg, jpeg.length);
				return;
			}
			String json = s.camera.get(code);
			if (json != null)
				LanCameras.call(LanCameras.callback, "CallBack_GetParam", s.id, (long) code, json);
		});
	}

	/** Applies the setting and answers CallBack_SetParam(id, code, result), 1 when done. */
	public static void SetParam(long userId, final int code, final String json) {
		final Session s = LanCameras.connected(userId);
		if (s == null)
			return;
		LanCameras.post(() -> {
			int result = s.camera.set(code, json);
			LanCameras.call(LanCameras.callback, "CallBack_SetParam", s.id, (long) code, result);
		});
	}

	public static void PtzControl(long userId, int command) {
		Session s = LanCameras.connected(userId);
		if (s != null)
			s.camera.ptz(command);
	}

	/** Writes the session's stream to path (YUV4MPEG2, width x height at fps) until StopRecord. */
	public static int StartRecord(long userId, String path, int width, int height, int fps) {
		Session s = LanCameras.connected(userId);
		return s != null && s.startRecord(path, width, height, fps) ? 1 : 0;
	}

	public static void StopRecord(long userId) {
		Session s = LanCameras.session(userId);
		if (s != null)
			s.stopRecord();
	}
}
