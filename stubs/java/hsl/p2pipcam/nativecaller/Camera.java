// Stand-in (part of the IP-camera SDK stand-in, not the SDK itself): one camera on the LAN, as
// read from cameras.json. It keeps its name, accounts and settings per GET param code, its clock,
// its pan/tilt position, patrols and presets, and draws its picture (YUV420 planar) from that
// state: a tiled scene seen through the pan/tilt view, with brightness, contrast, flip and IR LED
// (grey picture) applied and a bar sweeping across to show it is live.
package hsl.p2pipcam.nativecaller;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Camera {
	/** Pan range 0..360 degrees, tilt 0..90 degrees, moved at 30 degrees a second. */
	private static final double PAN_MAX = 360, TILT_MAX = 90, SPEED = 30;

	final String did;
	private String name;
	private final String ip;
	private final int port;
	private final String mac;
	private final int type;
	/** Settings by GET code: 8195 accounts, 8197, 8199, 8201, 8211, 8214, 8216, 8225, 8229, 9987. */
	private final Map<Integer, JSONObject> settings = new HashMap<Integer, JSONObject>();
	private final JSONObject factoryPicture;
	private final JSONArray networks;
	/** 8230 params that change nothing 8229 returns (6 and 13 at stream start), kept by number. */
	private final Map<Integer, Integer> otherParams = new HashMap<Integer, Integer>();
	/** Camera clock minus this machine's clock, in seconds (set by 8213 with "now" > 0). */
	private long clockOffset;

	private double pan = PAN_MAX / 2, tilt = TILT_MAX / 2;
	private double panSpeed, tiltSpeed;
	private boolean panPatrol, tiltPatrol;
	private long moved = System.currentTimeMillis();
	private final double[][] presets = new double[16][];
	private final int hue;

	Camera(JSONObject cam, JSONObject factory, JSONArray networks) throws JSONException {
		did = cam.getString("DeviceID");
		name = cam.getString("DeviceName");
		ip = cam.getString("IP");
		port = cam.getInt("Port");
		mac = cam.getString("Mac");
		type = cam.getInt("DeviceType");
		this.networks = networks;
		Iterator<String> codes = factory.keys();
		while (codes.hasNext()) {
			String code = codes.next();
			settings.put(Integer.valueOf(code), new JSONObject(factory.getJSONObject(code).toString()));
		}
		settings.put(8195, new JSONObject(cam.getJSONObject("accounts").toString()));
		JSONObject own = cam.optJSONObject("settings");
		if (own != null) {
			codes = own.keys();
			while (codes.hasNext()) {
				String code = codes.next();
				JSONObject values = own.getJSONObject(code);
				JSONObject kept = settings.get(Integer.valueOf(code));
				Iterator<String> keys = values.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					kept.put(key, values.get(key));
				}
			}
		}
		factoryPicture = new JSONObject(settings.get(8229).toString());
		hue = Math.abs(did.hashCode() % 360);
	}

	/** The record the LAN search reports. */
	synchronized String searchRecord() {
		try {
			return new JSONObject().put("DeviceID", did).put("DeviceName", name).put("IP", ip)
					.put("Port", port).put("Mac", mac).put("DeviceType", type).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** True when user and password are one of its accounts (an empty user name is no account). */
	synchronized boolean accepts(String user, String pwd) {
		JSONObject accounts = settings.get(8195);
		for (int i = 1; i <= 3; i++) {
			String u = accounts.optString("user" + i);
			if (u.length() > 0 && u.equals(user) && accounts.optString("pwd" + i).equals(pwd == null ? "" : pwd))
				return true;
		}
		return false;
	}

	/** The answer to GET code, or null for a code the camera doesn't know. */
	synchronized String get(int code) {
		if (code == 8212)
			return networks.toString();
		JSONObject kept = settings.get(code);
		if (kept == null)
			return null;
		if (code == 8214) {
			try {
				return new JSONObject(kept.toString())
						.put("now", System.currentTimeMillis() / 1000 + clockOffset).toString();
			} catch (JSONException e) {
				return null;
			}
		}
		return kept.toString();
	}

	synchronized void leaveOut(int code, String key) {
		settings.get(code).remove(key);
	}

	/** Applies SET code with its JSON and returns the result the camera reports (1 = done). */
	synchronized int set(int code, String json) {
		try {
			if (code == 8228) { // format the SD card
				JSONObject sd = settings.get(8225);
				if (sd.getInt("sdcard_status") == 0)
					return 0;
				sd.put("sdcard_remainsize", sd.getInt("sdcard_totalsize"));
				return 1;
			}
			if (json == null)
				return 0;
			JSONObject obj = new JSONObject(json);
			switch (code) {
			case 9986: // the camera's name
				String alias = obj.getString("alias");
				if (alias.trim().length() == 0)
					return 0;
				name = alias;
				return 1;
			case 8230:
				return setPicture(obj.getInt("param"), obj.getInt("value"));
			case 8210:
				return store(8211, obj);
			case 8194: // an admin without a name would lock everyone out
				if (obj.optString("user3").length() == 0)
					return 0;
				return store(8195, obj);
			case 8196:
				return store(8197, obj);
			case 8198:
				return store(8199, obj);
			case 8200:
				return store(8201, obj);
			case 8213:
				long now = obj.optLong("now");
				if (now > 0)
					clockOffset = now - System.currentTimeMillis() / 1000;
				return store(8214, obj);
			case 8215:
				return store(8216, obj);
			case 8226:
				return store(8225, obj);
			case 9988:
				return store(9987, obj);
			default:
				return 0;
			}
		} catch (JSONException e) {
			return 0;
		}
	}

	/** Stores, of the SET payload, the keys its GET code returns; the card's own figures stay. */
	private int store(int getCode, JSONObject obj) throws JSONException {
		JSONObject kept = settings.get(getCode);
		Iterator<String> keys = kept.keys();
		JSONObject next = new JSONObject(kept.toString());
		while (keys.hasNext()) {
			String key = keys.next();
			if (obj.has(key) && !key.startsWith("sdcard_"))
				next.put(key, obj.get(key));
		}
		settings.put(getCode, next);
		return 1;
	}

	private int setPicture(int param, int value) throws JSONException {
		JSONObject pic = settings.get(8229);
		switch (param) {
		case 1:
			pic.put("vbright", Math.max(0, Math.min(255, value)));
			break;
		case 2:
			pic.put("vcontrast", Math.max(0, Math.min(255, value)));
			break;
		case 5:
			pic.put("flip", value & 3);
			break;
		case 7:
			settings.put(8229, new JSONObject(factoryPicture.toString()));
			break;
		case 20:
			pic.put("ircut", value == 0 ? 0 : 1);
			break;
		default:
			otherParams.put(param, value);
			break;
		}
		return 1;
	}

	/**
	 * Pan/tilt: 0/2/4/6 start up/down/left/right, 1/3/5/7 stop (1 stops both), 25 centre, 26/27 and
	 * 28/29 vertical and horizontal patrol on/off, 30+2k stores preset k, 31+2k goes to it.
	 */
	synchronized void ptz(int cmd) {
		move();
		switch (cmd) {
		case 0: tiltSpeed = -SPEED; tiltPatrol = false; break;
		case 2: tiltSpeed = SPEED; tiltPatrol = false; break;
		case 4: panSpeed = -SPEED; panPatrol = false; break;
		case 6: panSpeed = SPEED; panPatrol = false; break;
		case 1: panSpeed = tiltSpeed = 0; panPatrol = tiltPatrol = false; break;
		case 3: tiltSpeed = 0; break;
		case 5: case 7: panSpeed = 0; break;
		case 25: pan = PAN_MAX / 2; tilt = TILT_MAX / 2; break;
		case 26: tiltPatrol = true; tiltSpeed = SPEED; break;
		case 27: tiltPatrol = false; tiltSpeed = 0; break;
		case 28: panPatrol = true; panSpeed = SPEED; break;
		case 29: panPatrol = false; panSpeed = 0; break;
		default:
			if (cmd >= 30 && cmd <= 61) {
				int k = (cmd - 30) / 2;
				if (cmd % 2 == 0) {
					presets[k] = new double[]{pan, tilt};
				} else if (presets[k] != null) {
					panSpeed = tiltSpeed = 0;
					panPatrol = tiltPatrol = false;
					pan = presets[k][0];
					tilt = presets[k][1];
				}
			}
			break;
		}
	}

	/** Brings the position up to now; a patrol turns at the ends, a move stops there. */
	private void move() {
		long now = System.currentTimeMillis();
		double dt = (now - moved) / 1000.0;
		moved = now;
		pan += panSpeed * dt;
		if (pan < 0 || pan > PAN_MAX) {
			pan = Math.max(0, Math.min(PAN_MAX, pan));
			panSpeed = panPatrol ? -panSpeed : 0;
		}
		tilt += tiltSpeed * dt;
		if (tilt < 0 || tilt > TILT_MAX) {
			tilt = Math.max(0, Math.min(TILT_MAX, tilt));
			tiltSpeed = tiltPatrol ? -tiltSpeed : 0;
		}
	}

	/** The current picture, w x h (even), as YUV420 planar: Y, then U and V at half size. */
	synchronized byte[] frame(int w, int h) {
		move();
		JSONObject pic = settings.get(8229);
		int bright = pic.optInt("vbright", 128) - 128;
		int contrast = pic.optInt("vcontrast", 128);
		int flip = pic.optInt("flip");
		boolean grey = pic.optInt("ircut") == 1;
		byte[] yuv = new byte[w * h * 3 / 2];
		double scale = 320.0 / w; // scene units per pixel: every size shows the same view
		double left = pan * 4, top = tilt * 4;
		int bar = (int) (System.currentTimeMillis() / 20 % w);
		int uBase = w * h, vBase = uBase + w * h / 4;
		for (int y = 0; y < h; y++) {
			int sy = (flip & 1) != 0 ? h - 1 - y : y;
			for (int x = 0; x < w; x++) {
				int sx = (flip & 2) != 0 ? w - 1 - x : x;
				int col = (int) ((left + sx * scale) / 40);
				int row = (int) ((top + sy * scale) / 40);
				int luma = x == bar || x == bar + 1 ? 235 : ((col + row) & 1) == 0 ? 80 : 170;
				luma = (luma - 128) * contrast / 128 + 128 + bright;
				yuv[y * w + x] = (byte) Math.max(16, Math.min(235, luma));
				if ((x & 1) == 0 && (y & 1) == 0) {
					int c = (y / 2) * (w / 2) + x / 2;
					double angle = Math.toRadians(hue + col * 47);
					yuv[uBase + c] = (byte) (grey ? 128 : 128 + (int) (70 * Math.cos(angle)));
					yuv[vBase + c] = (byte) (grey ? 128 : 128 + (int) (70 * Math.sin(angle)));
				}
			}
		}
		return yuv;
	}

	/** A JPEG of the current picture, 640 x 480. */
	byte[] snapshot() {
		int w = 640, h = 480;
		int[] argb = new int[w * h];
		DeviceSDK.yuv420ToArgb(frame(w, h), w, h, argb);
		Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		return out.toByteArray();
	}
}
