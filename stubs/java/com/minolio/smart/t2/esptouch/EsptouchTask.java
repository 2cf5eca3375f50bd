// Replacement for the smart-config (ESPTouch) library's task, whose classes this project doesn't hold;
// it implements the app's IEsptouchTask. The request/answer format below is this
// replacement's own, agreed with standin.SmartConfigDevice, not the library's.
// Smart config: hands the Wi-Fi SSID and password to a device waiting on the LAN and waits for its
// answer with its BSSID.
// Request, a UDP broadcast to port 10010, repeated every 300 ms for at most 6 s:
// "SCFG", SSID length (1 byte), SSID (UTF-8), password length (1 byte), password (UTF-8), then
// one byte: the XOR of all bytes before it. Answer, to the sender: "SCOK" and the 6 bytes of the
// device's BSSID. A device answers only when the password lets it join the network.
package com.minolio.smart.t2.esptouch;

import android.content.Context;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

public class EsptouchTask implements IEsptouchTask {

	private static final int PORT = 10010;
	private static final int TIMEOUT = 6000;
	private static final int INTERVAL = 300;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String mApSsid;
	private final String mApPassword;
	private volatile boolean mIsCancelled;
	private boolean mIsExecuted;
	private volatile DatagramSocket mSocket;

	/**
	 * @param context not needed by this encoding; kept for the callers' signature
	 */
	public EsptouchTask(String apSsid, String apPassword, Context context) {
		mApSsid = apSsid;
		mApPassword = apPassword;
	}

	@Override
	public boolean execute() throws RuntimeException {
		return executeForResult().isSuc();
	}

	/**
	 * Runs once, off the main thread; interrupt() ends it with a cancelled result.
	 */
	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("EsptouchTask must not run on the main thread");
		}
		synchronized (this) {
			if (mIsExecuted) {
				throw new IllegalStateException("EsptouchTask runs only once");
			}
			mIsExecuted = true;
		}
		String bssid = null;
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			mSocket = socket;
			socket.setBroadcast(true);
			byte[] data = encode(mApSsid, mApPassword);
			DatagramPacket request = new DatagramPacket(data, data.length,
					InetAddress.getByName("255.255.255.255"), PORT);
			byte[] buf = new byte[64];
			long end = System.currentTimeMillis() + TIMEOUT;
			while (!mIsCancelled && bssid == null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				socket.send(request);
				socket.setSoTimeout((int) Math.min(INTERVAL, left));
				try {
					DatagramPacket answer = new DatagramPacket(buf, buf.length);
					socket.receive(answer);
					bssid = decode(answer.getData(), answer.getLength());
				} catch (SocketTimeoutException e) {
					// send again
				}
			}
		} catch (IOException e) {
			// closed by interrupt(), or no network: no device answered
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return new EsptouchResult(bssid != null && !mIsCancelled, mIsCancelled, bssid);
	}

	@Override
	public void interrupt() {
		mIsCancelled = true;
		DatagramSocket socket = mSocket;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public boolean isCancelled() {
		return mIsCancelled;
	}

	private static byte[] encode(String ssid, String password) {
		byte[] s = ssid.getBytes(UTF8);
		byte[] p = password.getBytes(UTF8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write('S');
		out.write('C');
		out.write('F');
		out.write('G');
		out.write(s.length);
		out.write(s, 0, s.length);
		out.write(p.length);
		out.write(p, 0, p.length);
		int x = 0;
		for (byte b : out.toByteArray()) {
			x ^= b;
		}
		out.write(x);
		return out.toByteArray();
	}

	/**
	 * "SCOK" + 6 bytes, as 12 upper-case hex digits; null for anything else.
	 */
	private static String decode(byte[] data, int length) {
		if (length != 10 || data[0] != 'S' || data[1] != 'C' || data[2] != 'O' || data[3] != 'K') {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 4; i < 10; i++) {
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
}
