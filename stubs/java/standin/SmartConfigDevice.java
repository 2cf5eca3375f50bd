// Stand-in for a device waiting for smart config: it listens on UDP port 10010 for the app's
// EsptouchTask broadcast ("SCFG", SSID length, SSID, password length, password, XOR of the bytes
// before it) and, when the password is the one of the network it was given, keeps the SSID as its
// network and answers the sender "SCOK" + its 6-byte BSSID. Other passwords get no answer.
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

public class SmartConfigDevice {

    public static final int PORT = 10010;

    private final String bssid;
    private final String password;
    private String joinedSsid;
    private DatagramSocket socket;

    /**
     * @param bssid    12 hex digits (colons allowed): the device's BSSID it answers with
     * @param password the password of the Wi-Fi network it can join
     */
    public SmartConfigDevice(String bssid, String password) {
        this.bssid = bssid.replace(":", "").toUpperCase(Locale.US);
        this.password = password;
    }

    /** Binds UDP port 10010 on all local addresses (shared) and serves until stop(). */
    public synchronized void start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(PORT));
        final DatagramSocket s = socket;
        Thread t = new Thread("SmartConfigDevice-" + bssid) {
            @Override
            public void run() {
                byte[] buf = new byte[512];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        byte[] reply = receive(Arrays.copyOf(p.getData(), p.getLength()));
                        if (reply != null) {
                            s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed by stop(), or a send that failed: go on while open
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private synchronized byte[] receive(byte[] d) {
        if (d.length < 7 || d[0] != 'S' || d[1] != 'C' || d[2] != 'F' || d[3] != 'G') {
            return null;
        }
        int x = 0;
        for (int i = 0; i < d.length - 1; i++) {
            x ^= d[i];
        }
        int sl = d[4] & 0xff;
        if ((x & 0xff) != (d[d.length - 1] & 0xff) || 5 + sl >= d.length - 1) {
            return null;
        }
        int pl = d[5 + sl] & 0xff;
        if (6 + sl + pl != d.length - 1) {
            return null;
        }
        String ssid = new String(d, 5, sl, StandardCharsets.UTF_8);
        String pwd = new String(d, 6 + sl, pl, StandardCharsets.UTF_8);
        if (!password.equals(pwd)) {
            return null;
        }
        joinedSsid = ssid;
        byte[] reply = new byte[10];
        reply[0] = 'S';
        reply[1] = 'C';
        reply[2] = 'O';
        reply[3] = 'K';
        for (int i = 0; i < 6; i++) {
            reply[4 + i] = (byte) Integer.parseInt(bssid.substring(2 * i, 2 * i + 2), 16);
        }
        return reply;
    }

    /** The SSID it was configured with, null until a request carried the right password. */
    public synchronized String getJoinedSsid() { return joinedSsid; }
}
