// Stand-in (part of the IP-camera SDK stand-in, not a class of the real SDK): the LAN the SDK's
// cameras are on. It reads the cameras from the data file hsl/p2pipcam/cameras.json on the class path,
// keeps the sessions (CreateInstance ids) and the callback objects, and calls those objects by
// method name, as the native library does, from its own event thread.
//
// Tests and the start use the public members: raiseAlarm makes a camera report an alarm,
// leaveOut makes a camera answer without one of a setting's keys, awaitCallbacks waits until
// the callbacks asked for so far have been made, and reset puts the cameras back to the data
// file's state.
package hsl.p2pipcam.nativecaller;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class LanCameras {
	private static final String TAG = "LanCameras";

	private static List<Camera> cameras;
	private static final Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();
	private static final AtomicLong nextId = new AtomicLong(1);
	private static final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "camera-events");
			t.setDaemon(true);
			return t;
		}
	});

	static volatile Object callback;
	static volatile Object searchCallback;
	static volatile boolean searchOpen;

	private LanCameras() {
	}

	/**
	 * Makes the camera with this DID report an alarm (nType as the SDK reports it: 32 motion,
	 * 33 GPIO input, 36 sound, others) to every session connected to it, as
	 * CallBack_AlarmMessage(id, nType) on the SDK callback object. Returns once delivered, with
	 * the number of sessions told.
	 */
	public static int raiseAlarm(final String did, final int nType) {
		try {
			return events.submit(() -> {
				int told = 0;
				for (Session s : sessions.values()) {
					if (s.connected && s.camera.did.equalsIgnoreCase(did)) {
						call(callback, "CallBack_AlarmMessage", s.id, nType);
						told++;
					}
				}
				return told;
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes the camera with this DID answer GET code without key, as a firmware without that setting. */
	public static void leaveOut(String did, int code, String key) {
		find(did).leaveOut(code, key);
	}

	/** Waits until every callback asked for before this call (events, params, search) is made. */
	public static void awaitCallbacks() {
		try {
			events.submit(() -> {
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends every session and reloads the cameras from the data file (factory state). */
	public static void reset() {
		awaitCallbacks();
		for (Session s : sessions.values())
			s.close();
		sessions.clear();
		synchronized (LanCameras.class) {
			cameras = null;
		}
		cameras();
	}

	static synchronized List<Camera> cameras() {
		if (cameras == null) {
			List<Camera> list = new ArrayList<Camera>();
			try (InputStream in = LanCameras.class.getResourceAsStream("/hsl/p2pipcam/cameras.json")) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0)
					out.write(buf, 0, n);
				JSONObject data = new JSONObject(out.toString("UTF-8"));
				JSONArray cams = data.getJSONArray("cameras");
				for (int i = 0; i < cams.length(); i++)
					list.add(new Camera(cams.getJSONObject(i), data.getJSONObject("factory"),
							data.getJSONArray("wifi_networks")));
			} catch (Exception e) {
				throw new IllegalStateException("hsl/p2pipcam/cameras.json: " + e, e);
			}
			cameras = list;
		}
		return cameras;
	}

	static Camera find(String did) {
		for (Camera c : cameras())
			if (did != null && c.did.equalsIgnoreCase(did.trim()))
				return c;
		return null;
	}

	static long open(String user, String pwd, String did) {
		long id = nextId.getAndIncrement();
		sessions.put(id, new Session(id, user, pwd, did));
		return id;
	}

	static Session session(long id) {
		return sessions.get(id);
	}

	/** The session, when it is connected to its camera. */
	static Session connected(long id) {
		Session s = sessions.get(id);
		return s != null && s.connected ? s : null;
	}

	static void post(Runnable r) {
		events.execute(r);
	}

	/**
	 * Calls the public method of that name and argument count on target, as the native library
	 * calls back into Java. Nothing happens when target is null or has no such method.
	 */
	static void call(Object target, String name, Object... args) {
		if (target == null)
			return;
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				try {
					m.invoke(target, args);
				} catch (InvocationTargetException e) {
					Log.e(TAG, name + " threw", e.getCause());
				} catch (IllegalAccessException | IllegalArgumentException e) {
					Log.e(TAG, name, e);
				}
				return;
			}
		}
	}
}
