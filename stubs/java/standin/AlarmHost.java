// Stand-in for the alarm/intercom host (models "t2" and "t0") that the app drives with JSON
// commands: UDP on port 10002 (answering each datagram to its sender) and, through SmartServer's
// /dqry, in-process. It keeps the password, the arm state, the parts, the settings, Wi-Fi, access
// point and lock users, and records each arm, disarm and alarm as a log row. Written from the
// app's own requests and parsers, not from any maker's firmware.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlarmHost {

    public static final int PORT = 10002;
    /** Parts per comm8 page (the app's Command.partsPageSize); lock users per comm23 page. */
    public static final int PAGE = 10;
    private static final int MAX_ZONES = 32;
    private static final int MAX_BELLS = 4;
    private static final int MAX_NAME = 32;

    private static final String[] SYS_KEYS = {"sa_sinretime", "sa_rtimes", "sa_delayexit", "sa_delayentry",
            "sa_redialtime", "sa_autoarm", "sa_autodisarm", "sa_autoarmdisarmctrl", "sa_rctone",
            "sa_armdisarmsmsinfor", "sa_acsmsinfor", "sa_language"};
    private static final String[] CMS_KEYS = {"sa_selfcheck", "sa_hostid", "sa_cmsip", "sa_cmsport", "sa_apn",
            "sa_apnuser", "sa_apnpwd"};
    /** Keys of the part object and their add / modify / delete commands, per kind. */
    private static final String[] KINDS = {"remote", "zone", "bell", "lock"};
    private static final String[][] KIND_CMDS = {{"comm10", "comm9", "comm11"}, {"comm13", "comm12", "comm14"},
            {"comm16", "comm15", "comm17"}, {"comm20", "comm19", "comm21"}};
    /** Result when a part of that kind is not found: remote_empty, defence_area_empty, doorbell_empty, parts_empty. */
    private static final String[] KIND_EMPTY = {"-5", "-6", "-9", "-11"};

    /** One registered part (remote, zone, bell or lock). */
    public static class Part {
        private String pid;
        private String name;
        private int type;
        private int mode;
        private int ctrl;

        Part(String pid, String name, int type, int mode, int ctrl) {
            this.pid = pid;
            this.name = name;
            this.type = type;
            this.mode = mode;
            this.ctrl = ctrl;
        }

        public String getPid() { return pid; }
        public String getName() { return name; }
        public int getType() { return type; }
        public int getMode() { return mode; }
        public int getCtrl() { return ctrl; }

        Part copy() { return new Part(pid, name, type, mode, ctrl); }
    }

    /** One row of the host's event log, with the keys of /api/Smart/AlarmLog. */
    public static class LogRow {
        private final int id;
        private final String alarmTime, content, deviceParts, eventCode, fq, partsAlias;

        LogRow(int id, String content, String deviceParts, String eventCode, String fq, String partsAlias) {
            this.id = id;
            this.alarmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            this.content = content;
            this.deviceParts = deviceParts;
            this.eventCode = eventCode;
            this.fq = fq;
            this.partsAlias = partsAlias;
        }

        public int getId() { return id; }
        public String getAlarmTime() { return alarmTime; }
        public String getContent() { return content; }
        public String getFQ() { return fq; }
        public String getPartsAlias() { return partsAlias; }
        /** True for an alarm, false for an arm, stay or disarm. */
        public boolean isAlarm() { return !deviceParts.isEmpty(); }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("AlarmId", String.valueOf(id)).put("AlarmTime", alarmTime)
                    .put("Content", content).put("DeviceParts", deviceParts).put("EventCode", eventCode)
                    .put("FQ", fq).put("PartsAlias", partsAlias);
        }
    }

    private final String id;
    private final String model;
    private String password;
    private final String address = "127.0.0.1";
    private int state = 1;
    private final List<Part> parts = new ArrayList<>();
    private final List<LogRow> logs = new ArrayList<>();
    private int nextLogId = 1;
    private final Map<String, String> sys = new LinkedHashMap<>();
    private final Map<String, String> cms = new LinkedHashMap<>();
    private final String version = "V1.0";
    private final String[] tele = {"", "", "", "", "", ""};
    private final String[] sms = {"", ""};
    private final Map<String, Integer> networks = new LinkedHashMap<>();
    private String wifiSsid = "";
    private String wifiPassword = "";
    private String apSsid;
    private String apPassword = "12345678";
    private final Map<String, List<String[]>> lockUsers = new LinkedHashMap<>();
    private final List<String> unlocks = new ArrayList<>();
    private int dmCount;
    private final List<String> refused = new ArrayList<>();
    private boolean modelChecked;

    private DatagramSocket socket;
    private Thread thread;

    /**
     * @param id       12 hex digits (the host's MAC), kept upper-case
     * @param model    "t2" or "t0"
     * @param password the host password (4 characters in the app)
     */
    public AlarmHost(String id, String model, String password) {
        if (!id.matches("[0-9A-Fa-f]{12}")) {
            throw new IllegalArgumentException("id must be 12 hex digits: " + id);
        }
        this.id = id.toUpperCase(Locale.US);
        this.model = model;
        this.password = password;
        this.apSsid = "ISC-" + this.id.substring(this.id.length() - 4);
        String[] sysValues = {"3", "5", "30", "30", "3", "22:0", "7:0", "0", "1", "0", "0", "0"};
        for (int i = 0; i < SYS_KEYS.length; i++) {
            sys.put(SYS_KEYS[i], sysValues[i]);
        }
        String[] cmsValues = {"0", this.id.substring(6), "0.0.0.0", "0", "", "", ""};
        for (int i = 0; i < CMS_KEYS.length; i++) {
            cms.put(CMS_KEYS[i], cmsValues[i]);
        }
    }

    /** A Wi-Fi network the host sees (comm1000), rssi in dBm (negative). */
    public synchronized void addNetwork(String ssid, int rssi) { networks.put(ssid, rssi); }

    /** Registers a part as if enrolled at the host; type 0 remote, 20 doorbell, 21 lock, else a zone. */
    public synchronized void addPart(int type, String pid, String name, int mode, int ctrl) {
        parts.add(new Part(pid.toUpperCase(Locale.US), name, type, mode, ctrl));
    }

    /** Enrols a user at a lock (comm23 lists them); uType 0-6 as the app's UserAdapter reads it. */
    public synchronized void addLockUser(String lockId, int uType, String index, String name) {
        List<String[]> users = lockUsers.get(lockId.toUpperCase(Locale.US));
        if (users == null) {
            users = new ArrayList<>();
            lockUsers.put(lockId.toUpperCase(Locale.US), users);
        }
        users.add(new String[]{String.valueOf(uType), index, name});
    }

    /** The host answers the next request with that command with an error result only (-8). */
    public synchronized void refuse(String command) { refused.add(command); }

    /** From now on the host answers a command for another model (its modelid) with an error result only (-8). */
    public synchronized void checkModel() { modelChecked = true; }

    /** Binds UDP port 10002 on all local addresses (shared, so several hosts can listen) and serves. */
    public synchronized void start() throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(PORT));
        final DatagramSocket s = socket;
        thread = new Thread("AlarmHost-" + id) {
            @Override
            public void run() {
                byte[] buf = new byte[4096];
                while (!s.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                        String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                        byte[] reply = answerUdp(text);
                        if (reply != null) {
                            s.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                        }
                    } catch (IOException e) {
                        // closed by stop(), or a send that failed: go on while open
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Answers a command given as JSON text with plain names (as /dqry carries it); null when the
     * command is for another host or is not JSON.
     */
    public String answer(String json) {
        try {
            JSONObject reply = handle(new JSONObject(json), false);
            return reply == null ? null : reply.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** UDP form: part names arrive as hex of UTF-16BE, comm8 answers them as raw UTF-16BE bytes. */
    private byte[] answerUdp(String text) {
        try {
            JSONObject req = new JSONObject(text);
            JSONObject reply = handle(req, true);
            if (reply == null) {
                return null;
            }
            if (reply.has("sa_parts")) {
                return partsBytes(reply);
            }
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null;
        }
    }

    private synchronized JSONObject handle(JSONObject req, boolean hexNames) throws JSONException {
        String cmd = req.optString("command");
        String did = req.optString("deviceid");
        if (!"comm0".equals(cmd) && !did.isEmpty() && !did.equalsIgnoreCase(id)) {
            return null;
        }
        JSONObject r = new JSONObject();
        if (refused.remove(cmd) || (modelChecked && !"comm0".equals(cmd) && !model.equals(req.optString("modelid")))) {
            return r.put("result", "-8");
        }
        switch (cmd) {
            case "comm0":
                return r.put("result", "0").put("deviceid", id).put("modelid", model).put("sa_ip", address);
            case "comm1":
                if (!password.equals(req.optString("password"))) {
                    return r.put("result", "-1");
                }
                return r.put("result", "0").put("deviceid", id).put("modelid", model).put("sa_ctrl", String.valueOf(state));
            case "comm2":
                if (hasAny(req, SYS_KEYS)) {
                    store(req, SYS_KEYS, sys);
                    return r.put("result", "0");
                }
                r.put("result", "0");
                putAll(r, sys);
                return r.put("sa_version", version);
            case "comm3":
                if (hasAny(req, CMS_KEYS)) {
                    store(req, CMS_KEYS, cms);
                    return r.put("result", "0");
                }
                r.put("result", "0");
                return putAll(r, cms);
            case "comm4":
                if (req.has("sa_tele") || req.has("sa_sms")) {
                    readTels(req.optJSONArray("sa_tele"), tele);
                    readTels(req.optJSONArray("sa_sms"), sms);
                    return r.put("result", "0");
                }
                return r.put("result", "0").put("sa_tele", tels(tele)).put("sa_sms", tels(sms));
            case "comm5":
                if (!password.equals(req.optString("old")) || req.optString("password").isEmpty()) {
                    return r.put("result", "-1");
                }
                password = req.optString("password");
                return r.put("result", "0");
            case "comm6":
                if (req.has("sa_ctrl")) {
                    int s = parseInt(req.optString("sa_ctrl"), 0);
                    if (s < 1 || s > 3) {
                        return r.put("result", "-8");
                    }
                    setState(s);
                }
                return r.put("result", "0").put("sa_ctrl", String.valueOf(state));
            case "comm8":
                return partsPage(parseInt(req.optString("page"), 1));
            case "comm18":
                dmCount++;
                return r.put("result", "0");
            case "comm22": {
                Part lock = find(req.optString("lockid"));
                if (lock == null || lock.type != 21 || !"1".equals(req.optString("unlock"))) {
                    return r.put("result", "-11");
                }
                unlocks.add(lock.pid);
                return r.put("result", "0");
            }
            case "comm23":
                return lockUsersPage(req.optString("lockid"), req.optInt("page", 1));
            case "comm1000": {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, Integer> e : networks.entrySet()) {
                    data.put(new JSONObject().put("ssid", e.getKey()).put("rssi", String.valueOf(e.getValue())));
                }
                return r.put("result", "0").put("deviceid", id).put("data", data);
            }
            case "comm1001":
                if (req.optString("ssid").isEmpty()) {
                    return r.put("result", "-8");
                }
                wifiSsid = req.optString("ssid");
                wifiPassword = req.optString("password");
                return r.put("result", "0");
            case "comm1003":
                return r.put("result", "0").put("ssid", wifiSsid);
            case "comm1004":
                return r.put("result", "0").put("ssid", apSsid).put("password", apPassword);
            case "comm1005":
                if (req.optString("ssid").isEmpty() || req.optString("password").length() < 8) {
                    return r.put("result", "-8");
                }
                apSsid = req.optString("ssid");
                apPassword = req.optString("password");
                return r.put("result", "0");
            default:
                for (int k = 0; k < KINDS.length; k++) {
                    int op = Arrays.asList(KIND_CMDS[k]).indexOf(cmd);
                    if (op >= 0) {
                        return r.put("result", partsCommand(k, op, req.optJSONObject("sa_" + KINDS[k]), hexNames));
                    }
                }
                return r.put("result", "-8");
        }
    }

    /** Add (op 0), modify (op 1) or delete (op 2) a part of kind k; returns the result code. */
    private String partsCommand(int k, int op, JSONObject o, boolean hexNames) {
        String kind = KINDS[k];
        if (o == null) {
            return "-8";
        }
        String pid = o.optString(kind + "id").toUpperCase(Locale.US);
        String name = o.optString(kind + "name");
        if (hexNames) {
            name = fromHex(name);
        }
        int type = parseInt(o.optString(kind + "type"), -1);
        int mode = parseInt(o.optString(kind + "mode"), -1);
        int ctrl = parseInt(o.optString(kind + "ctrl"), -1);
        if (name == null || !pid.matches("[0-9A-F]{6}") || (op < 2 && (type < 0 || mode < 0 || ctrl < 0))) {
            return "-8";
        }
        if (name.length() > MAX_NAME) {
            name = name.substring(0, MAX_NAME);
        }
        Part p = find(pid);
        if (op == 0) {
            if (p != null) {
                return "-7";
            }
            if (k == 1 && count(1) >= MAX_ZONES) {
                return "-3";
            }
            if (k == 2 && count(2) >= MAX_BELLS) {
                return "-10";
            }
            parts.add(new Part(pid, name, kindType(k, type), mode, ctrl));
            return "0";
        }
        if (p == null) {
            return KIND_EMPTY[k];
        }
        if (kindOf(p.type) != k) {
            return "-4";
        }
        if (op == 2) {
            parts.remove(p);
            return "0";
        }
        if (kindOf(kindType(k, type)) != k) {
            return "-8";
        }
        p.name = name;
        p.type = kindType(k, type);
        p.mode = mode;
        p.ctrl = ctrl;
        return "0";
    }

    /** Remotes are type 0, bells 20 and locks 21 whatever the request says; zones keep theirs. */
    private static int kindType(int k, int type) {
        return k == 0 ? 0 : k == 2 ? 20 : k == 3 ? 21 : type;
    }

    private static int kindOf(int type) {
        return type == 0 ? 0 : type == 20 ? 2 : type == 21 ? 3 : 1;
    }

    private int count(int k) {
        int n = 0;
        for (Part p : parts) {
            if (kindOf(p.type) == k) {
                n++;
            }
        }
        return n;
    }

    private Part find(String pid) {
        for (Part p : parts) {
            if (p.pid.equalsIgnoreCase(pid)) {
                return p;
            }
        }
        return null;
    }

    private JSONObject partsPage(int page) throws JSONException {
        if (parts.isEmpty()) {
            return new JSONObject().put("result", "-11");
        }
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE); i < parts.size() && i < page * PAGE; i++) {
            Part p = parts.get(i);
            data.put(new JSONObject().put("name", p.name).put("pid", p.pid).put("ctrl", String.valueOf(p.ctrl))
                    .put("mode", String.valueOf(p.mode)).put("type", String.valueOf(p.type)));
        }
        return new JSONObject().put("result", "0")
                .put("sa_parts", new JSONObject().put("count", String.valueOf(parts.size())).put("data", data));
    }

    /**
     * The comm8 reply as the app's IscHelper.parseResult reads it: compact JSON whose name values
     * are the raw UTF-16BE bytes of the name.
     */
    private static byte[] partsBytes(JSONObject reply) throws JSONException {
        JSONObject sa = reply.getJSONObject("sa_parts");
        JSONArray data = sa.getJSONArray("data");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ascii(out, "{\"result\":\"0\",\"sa_parts\":{\"count\":" + JSONObject.quote(sa.getString("count")) + ",\"data\":[");
        for (int i = 0; i < data.length(); i++) {
            JSONObject p = data.getJSONObject(i);
            ascii(out, (i > 0 ? "," : "") + "{\"name\":\"");
            byte[] name = rawName(p.getString("name"));
            out.write(name, 0, name.length);
            ascii(out, "\",\"pid\":" + JSONObject.quote(p.getString("pid")) + ",\"ctrl\":" + JSONObject.quote(p.getString("ctrl"))
                    + ",\"mode\":" + JSONObject.quote(p.getString("mode")) + ",\"type\":" + JSONObject.quote(p.getString("type")) + "}");
        }
        ascii(out, "]}}");
        return out.toByteArray();
    }

    /**
     * UTF-16BE of a name. A character that would end the value early (a 0x22 byte) or break the
     * JSON the app rebuilds (quote, backslash, control character) is sent as '?'.
     */
    private static byte[] rawName(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            boolean bad = c < 0x20 || c == '"' || c == '\\' || (c >> 8) == 0x22 || (c & 0xff) == 0x22;
            sb.append(bad ? '?' : c);
        }
        return sb.toString().getBytes(StandardCharsets.UTF_16BE);
    }

    private static void ascii(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }

    /** Hex of UTF-16BE (either letter case) back to text; null when it is not such hex. */
    private static String fromHex(String hex) {
        if (hex.length() % 4 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.UTF_16BE);
    }

    private JSONObject lockUsersPage(String lockId, int page) throws JSONException {
        Part lock = find(lockId);
        if (lock == null || lock.type != 21) {
            return new JSONObject().put("result", "-11");
        }
        List<String[]> users = lockUsers.get(lock.pid);
        if (users == null) {
            users = new ArrayList<>();
        }
        JSONArray data = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE); i < users.size() && i < page * PAGE; i++) {
            String[] u = users.get(i);
            data.put(new JSONObject().put("u_type", u[0]).put("index", u[1]).put("name", u[2]));
        }
        return new JSONObject().put("result", "0")
                .put("sa_lock", new JSONObject().put("count", String.valueOf(users.size())).put("data", data));
    }

    /** Arm (2), stay (3) or disarm (1); a change is recorded as a log row. */
    private void setState(int s) {
        if (s == state) {
            return;
        }
        state = s;
        String[] content = {"Disarm", "Arm", "Stay arm"};
        String[] code = {"1401", "3401", "3441"};
        addLog(content[s - 1], "", code[s - 1], "0", "");
    }

    /**
     * Raises an alarm on a registered part (a test or the start plays the sensor) and records it.
     *
     * @return the log row written
     */
    public synchronized LogRow raiseAlarm(String pid) {
        Part p = find(pid);
        if (p == null) {
            throw new IllegalArgumentException("no part " + pid);
        }
        String code = p.type == 3 ? "1111" : p.type == 4 ? "1151" : p.type == 0 ? "1120" : "1130";
        return addLog("Alarm", p.pid, code, String.valueOf(parts.indexOf(p) + 1), p.name);
    }

    private LogRow addLog(String content, String pid, String code, String fq, String alias) {
        LogRow row = new LogRow(nextLogId++, content, pid, code, fq, alias);
        logs.add(0, row);
        return row;
    }

    /** Log rows, newest first. */
    public synchronized List<LogRow> getLogs() { return new ArrayList<>(logs); }

    /** Deletes one log row; false when there is none with that id. */
    public synchronized boolean deleteLog(int logId) {
        for (LogRow row : logs) {
            if (row.id == logId) {
                return logs.remove(row);
            }
        }
        return false;
    }

    /** Page n (from 1) of the log rows as the JSON array of /api/Smart/AlarmLog's "rows". */
    public synchronized JSONArray logPage(int page) throws JSONException {
        JSONArray rows = new JSONArray();
        for (int i = Math.max(0, (page - 1) * PAGE); i < logs.size() && i < page * PAGE; i++) {
            rows.put(logs.get(i).toJson());
        }
        return rows;
    }

    private static boolean hasAny(JSONObject req, String[] keys) {
        for (String k : keys) {
            if (req.has(k)) {
                return true;
            }
        }
        return false;
    }

    private static void store(JSONObject req, String[] keys, Map<String, String> into) {
        for (String k : keys) {
            if (req.has(k)) {
                into.put(k, req.optString(k));
            }
        }
    }

    private static JSONObject putAll(JSONObject r, Map<String, String> values) throws JSONException {
        for (Map.Entry<String, String> e : values.entrySet()) {
            r.put(e.getKey(), e.getValue());
        }
        return r;
    }

    private static void readTels(JSONArray ary, String[] into) {
        for (int i = 0; ary != null && i < ary.length() && i < into.length; i++) {
            JSONObject o = ary.optJSONObject(i);
            into[i] = o == null ? "" : o.optString("tel");
        }
    }

    private static JSONArray tels(String[] values) throws JSONException {
        JSONArray ary = new JSONArray();
        for (String v : values) {
            ary.put(new JSONObject().put("tel", v));
        }
        return ary;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public String getId() { return id; }
    public String getModel() { return model; }
    public synchronized String getPassword() { return password; }
    /** sa_ctrl: 1 disarmed, 2 armed, 3 stay. */
    public synchronized int getState() { return state; }
    /** Copies of the parts, in the host's order. */
    public synchronized List<Part> getParts() {
        List<Part> list = new ArrayList<>();
        for (Part p : parts) {
            list.add(p.copy());
        }
        return list;
    }
    public synchronized Part getPart(String pid) {
        Part p = find(pid);
        return p == null ? null : p.copy();
    }
    /** System (comm2) or CMS (comm3) setting by its sa_ key. */
    public synchronized String getSetting(String key) { return sys.containsKey(key) ? sys.get(key) : cms.get(key); }
    public synchronized String[] getTele() { return tele.clone(); }
    public synchronized String[] getSms() { return sms.clone(); }
    public synchronized String getWifiSsid() { return wifiSsid; }
    public synchronized String getWifiPassword() { return wifiPassword; }
    public synchronized String getApSsid() { return apSsid; }
    public synchronized String getApPassword() { return apPassword; }
    /** Lock ids unlocked with comm22, in order. */
    public synchronized List<String> getUnlocks() { return new ArrayList<>(unlocks); }
    public synchronized int getDmCount() { return dmCount; }
}
