// Stand-in for the hosts' web server, relay and SOAP push server, as the app calls them: one HTTP
// server on a loopback port serving /api/Smart/AccessServer, /dqry (GET state line and POST
// command), /api/Smart/AlarmLog, /api/Smart/PushAppClient, /api/Smart/AppVersion (and the file it
// names) and the SOAP 1.2 service /WebPush.asmx (GetAlarmList, DelAlarmInfo). Everything is answered
// from the AlarmHost objects it serves and the state kept here. Written from the app's requests and
// parsers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A single root handler passes every request to serve, which picks a reply by path and method; any
 * JSONException thrown on the way becomes a 500 reply carrying the exception text. Push state
 * lives in the clients map. For each MAC it has not seen before, PushAppClient records the id of
 * the row at index 0 of that host's log, or 0 for an empty or unknown host. takePushes then walks
 * each log from its end toward index 0. It turns every row whose id is above the stored mark into
 * a payload and raises the mark, so a second call returns only rows written in between. The relay
 * address and download link come from the bound socket, so they work only after start().
 */
public class SmartServer {

    private final Map<String, AlarmHost> hosts = new LinkedHashMap<>();
    /** client id -> (host MAC -> id of the newest log row already handed over). */
    private final Map<String, Map<String, Integer>> clients = new LinkedHashMap<>();
    private int versionCode = 1;
    private String versionName = "1.0";
    private String versionInfo = "";
    private String versionInfoUsa = "";
    private HttpServer server;
    private ExecutorService executor;

    public SmartServer(AlarmHost... hosts) {
        for (AlarmHost h : hosts) {
            addHost(h);
        }
    }

    public synchronized void addHost(AlarmHost host) {
        hosts.put(host.getId(), host);
    }

    /** The app version /api/Smart/AppVersion offers (1, "1.0" until set). */
    public synchronized void setAppVersion(int code, String name, String info, String infoUsa) {
        versionCode = code;
        versionName = name;
        versionInfo = info;
        versionInfoUsa = infoUsa;
    }

    /** Starts listening on 127.0.0.1 on a free port (see getPort()). */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "SmartServer");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (JSONException e) {
                    send(ex, 500, "text/plain", e.toString());
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    /** The port of the web, relay and push server (all three share it). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address it listens on (loopback), as the relay address it hands out. */
    public String getAddress() {
        return server.getAddress().getAddress().getHostAddress();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    private void serve(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
        String body = "POST".equals(ex.getRequestMethod()) ? read(ex.getRequestBody()) : "";
        String json = "application/json; charset=utf-8";
        if ("/api/Smart/AccessServer".equals(path)) {
            send(ex, 200, json, accessServer(q.get("macs")));
        } else if ("/dqry".equals(path) && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = parseForm(body);
            AlarmHost h = host(form.get("mac"));
            String reply = h == null || form.get("dataJson") == null ? null : h.answer(form.get("dataJson"));
            if (reply == null) {
                send(ex, 404, "text/plain", "no such host");
            } else {
                send(ex, 200, json, reply);
            }
        } else if ("/dqry".equals(path)) {
            AlarmHost h = host(q.get("mac"));
            // First field: -1 unknown host or wrong password, 0 disarmed, 1 armed, 2 stay.
            if (h == null || !h.getPassword().equals(q.get("pwd"))) {
                send(ex, 200, "text/plain", "-1," + q.get("mac"));
            } else {
                send(ex, 200, "text/plain", (h.getState() - 1) + "," + h.getId() + "," + h.getModel());
            }
        } else if ("/api/Smart/AlarmLog".equals(path)) {
            AlarmHost h = host(q.get("dvid"));
            JSONObject r = new JSONObject();
            if (h == null) {
                r.put("errcode", 1).put("data", "");
            } else {
                r.put("errcode", 0).put("data", new JSONObject().put("rows", h.logPage(page(q.get("page")))).toString());
            }
            send(ex, 200, json, r.toString());
        } else if ("/api/Smart/PushAppClient".equals(path)) {
            send(ex, 200, json, pushAppClient(body));
        } else if ("/api/Smart/AppVersion".equals(path)) {
            send(ex, 200, json, appVersion());
        } else if (path.startsWith("/download/")) {
            send(ex, 200, "application/vnd.android.package-archive", apkText());
        } else if ("/WebPush.asmx".equals(path)) {
            send(ex, 200, "application/soap+xml; charset=utf-8", soap(body));
        } else {
            send(ex, 404, "text/plain", "not found");
        }
    }

    private synchronized AlarmHost host(String mac) {
        return mac == null ? null : hosts.get(mac.toUpperCase(Locale.US));
    }

    /** Each known MAC with the relay address: this server. */
    private String accessServer(String macs) throws JSONException {
        JSONArray data = new JSONArray();
        for (String mac : (macs == null ? "" : macs).split(",")) {
            AlarmHost h = host(mac.trim());
            if (h != null) {
                data.put(new JSONObject().put("MAC", h.getId()).put("Ip", getAddress()).put("ControlPort", String.valueOf(getPort())));
            }
        }
        return new JSONObject().put("errcode", data.length() > 0 ? "0" : "1").put("data", data).toString();
    }

    /** Keeps the client id, its MACs and phone version (the body is the JSON of GeTuiParams). */
    private synchronized String pushAppClient(String body) throws JSONException {
        JSONObject o;
        try {
            o = new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject().put("errcode", 1).put("data", "bad request").toString();
        }
        String cid = o.optString("ClientId");
        Map<String, Integer> macs = clients.get(cid);
        if (macs == null) {
            macs = new LinkedHashMap<>();
            clients.put(cid, macs);
        }
        JSONArray ary = o.optJSONArray("Macs");
        for (int i = 0; ary != null && i < ary.length(); i++) {
            String mac = ary.optString(i).toUpperCase(Locale.US);
            if (!macs.containsKey(mac)) {
                AlarmHost h = hosts.get(mac);
                List<AlarmHost.LogRow> rows = h == null ? new ArrayList<AlarmHost.LogRow>() : h.getLogs();
                macs.put(mac, rows.isEmpty() ? 0 : rows.get(0).getId());
            }
        }
        return new JSONObject().put("errcode", 0).put("data", "").toString();
    }

    /** Client ids registered with PushAppClient and the host MACs each one asked for. */
    public synchronized Map<String, List<String>> getPushClients() {
        Map<String, List<String>> m = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Integer>> e : clients.entrySet()) {
            m.put(e.getKey(), new ArrayList<>(e.getValue().keySet()));
        }
        return m;
    }

    /**
     * The pushes due to a client: one payload per log row written since the last call (or since it
     * registered) on the hosts it registered, oldest first, as PushReceiver parses them
     * ({"type":1 alarm / 2 other,"title","content","deviceMac"}). Handing them to the phone is up
     * to the caller.
     */
    public synchronized List<String> takePushes(String clientId) throws JSONException {
        List<String> out = new ArrayList<>();
        Map<String, Integer> macs = clients.get(clientId);
        if (macs == null) {
            return out;
        }
        for (Map.Entry<String, Integer> e : macs.entrySet()) {
            AlarmHost h = hosts.get(e.getKey());
            if (h == null) {
                continue;
            }
            List<AlarmHost.LogRow> rows = h.getLogs();
            for (int i = rows.size() - 1; i >= 0; i--) {
                AlarmHost.LogRow row = rows.get(i);
                if (row.getId() > e.getValue()) {
                    out.add(new JSONObject().put("type", row.isAlarm() ? 1 : 2).put("title", row.getContent())
                            .put("content", (row.getPartsAlias().isEmpty() ? h.getId() : row.getPartsAlias()) + " " + row.getAlarmTime())
                            .put("deviceMac", h.getId()).toString());
                    e.setValue(row.getId());
                }
            }
        }
        return out;
    }

    private synchronized String appVersion() throws JSONException {
        return new JSONObject().put("versionCode", versionCode).put("versionName", versionName)
                .put("newVersionInfo", versionInfo).put("newVersionInfoUsa", versionInfoUsa)
                .put("downloadApkUrl", "http://" + getAddress() + ":" + getPort() + "/download/t2-" + versionName + ".apk").toString();
    }

    /** The served file: a small placeholder naming the version. */
    private synchronized String apkText() {
        return "t2 " + versionName + " (" + versionCode + ")\n";
    }

    /** SOAP 1.2: GetAlarmList(mac, PageIndex) and DelAlarmInfo(did, alarmId). */
    private String soap(String body) throws JSONException {
        String method = body.contains("<GetAlarmList") ? "GetAlarmList" : body.contains("<DelAlarmInfo") ? "DelAlarmInfo" : null;
        JSONObject r = new JSONObject();
        if ("GetAlarmList".equals(method)) {
            AlarmHost h = host(element(body, "mac"));
            if (h == null) {
                r.put("errcode", 1).put("data", "");
            } else {
                r.put("errcode", 0).put("data", new JSONObject().put("rows", h.logPage(page(element(body, "PageIndex")))).toString());
            }
        } else if ("DelAlarmInfo".equals(method)) {
            AlarmHost h = host(element(body, "did"));
            boolean done = false;
            try {
                done = h != null && h.deleteLog(Integer.parseInt(element(body, "alarmId")));
            } catch (NumberFormatException e) {
            }
            r.put("errcode", done ? 0 : 1);
        } else {
            return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                    + "<soap12:Body><soap12:Fault><soap12:Code><soap12:Value>soap12:Sender</soap12:Value></soap12:Code>"
                    + "<soap12:Reason><soap12:Text xml:lang=\"en\">Unknown method</soap12:Text></soap12:Reason></soap12:Fault>"
                    + "</soap12:Body></soap12:Envelope>";
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap12:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + r.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + method + "Result></" + method + "Response></soap12:Body></soap12:Envelope>";
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        if (!m.find()) {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    private static int page(String s) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }
}
