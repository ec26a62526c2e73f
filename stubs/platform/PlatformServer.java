/*
 * Stand-in for the locator service platform, whose servers can't be had here: the GPS API
 * (/gpsonline/GPSAPI), the management platform (/synthReports/mobile_to_synth/...), the SMS-code
 * and feedback servers (/api/...), and the command gateway that passes orders on to the devices.
 * One in-process server on a free port of 127.0.0.1 speaks HTTP and the gateway's line protocol
 * on the same port (start() points the system property locator.server at it). Everything is
 * kept in memory: users come from the seed file admin-accounts.txt and from the app's own
 * registrations, vehicles from the app's own add requests, positions from the reports that a
 * run or a test feeds in (report(), or a REPORT line on the gateway, as a locator sends them),
 * and the gateway keeps the orders it receives per device.
 */
package platform;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class PlatformServer {
    private static final String SYNTH = "/synthReports/mobile_to_synth/";

    /** an account of the platform */
    public static class User {
        public int id;
        public String userName;
        public String userPwd;
        public int userType;
        public String clientID;
        public String uKey;
    }

    /** a vehicle (locator) of a user */
    public static class Vehicle {
        public int id;
        public String owner;
        public String carName;
        public String gprs;
        public String sim;
        public String clientID;
        public String vKey;
        public String sccj = "";
    }

    /** a position report of a locator */
    public static class Report {
        public double lat;
        public double lng;
        public String state;
        public String info;
        public long time;
    }

    /** an order the gateway received for a device */
    public static class Order {
        public String account;
        public String terminalId;
        public String carName;
        public String cmdId;
        public String xml;
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> exkeys = new HashMap<>();
    private final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    private final Map<String, List<Report>> reports = new HashMap<>();
    private final Map<String, List<Order>> orders = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> gatewayEvents = new ArrayList<>();
    private int nextId = 1000;
    private ServerSocket serverSocket;

    /** Starts the stand-in on a free port of 127.0.0.1 and sets locator.server to it. */
    public static PlatformServer start() throws IOException {
        PlatformServer server = new PlatformServer();
        for (String line : Files.readAllLines(Paths.get("stubs", "platform", "admin-accounts.txt"))) {
            String[] f = line.trim().split(",");
            if (f.length == 3 && !line.startsWith("#")) {
                server.createUser(f[0], f[1], 1, f[2]);
            }
        }
        server.serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(server::acceptLoop, "platform-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("locator.server", "127.0.0.1:" + server.serverSocket.getLocalPort());
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    // ---- what a run or a test feeds in, and reads back ----

    /** A locator reports its position, as it does over the gateway; the time is when it arrives. */
    public void report(String gprs, double lat, double lng, String state, String info) {
        report(gprs, lat, lng, state, info, System.currentTimeMillis());
    }

    /** A report the locator kept and sends late, with the time of its fix. */
    public synchronized void report(String gprs, double lat, double lng, String state, String info, long time) {
        Report r = new Report();
        r.lat = lat;
        r.lng = lng;
        r.state = state;
        r.info = info;
        r.time = time;
        reports.computeIfAbsent(gprs, k -> new ArrayList<>()).add(r);
    }

    public synchronized List<Order> orders(String terminalId) {
        return new ArrayList<>(orders.getOrDefault(terminalId, new ArrayList<>()));
    }

    /** gateway events in order: "LOGIN account", "LOGOUT account", "HEARTBEAT account" */
    public synchronized List<String> gatewayEvents() {
        return new ArrayList<>(gatewayEvents);
    }

    public synchronized List<Vehicle> vehicles(String owner) {
        List<Vehicle> list = new ArrayList<>();
        for (Vehicle v : vehicles.values()) {
            if (v.owner.equals(owner)) {
                list.add(v);
            }
        }
        return list;
    }

    public synchronized User user(String userName) {
        return users.get(userName);
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- connections: HTTP or the gateway's lines, told apart by the first line ----

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "platform-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String first = readLine(in);
            if (first == null) {
                return;
            }
            if (first.matches("^(GET|POST|PUT|DELETE|HEAD) \\S+ HTTP/1\\.[01]$")) {
                serveHttp(first, in, out);
            } else {
                serveGateway(first, in, out);
            }
        } catch (IOException ignored) {
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            buf.write(c);
        }
        if (c == -1 && buf.size() == 0) {
            return null;
        }
        return buf.toString("UTF-8").replaceAll("\r$", "");
    }

    private void serveHttp(String requestLine, InputStream in, OutputStream out) throws IOException {
        String target = requestLine.split(" ")[1];
        int contentLength = 0;
        String contentType = "";
        String header;
        while ((header = readLine(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            String name = header.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = header.substring(colon + 1).trim();
            if (name.equals("content-length")) {
                contentLength = Integer.parseInt(value);
            } else if (name.equals("content-type")) {
                contentType = value;
            }
        }
        byte[] body = new byte[contentLength];
        for (int read = 0; read < contentLength; ) {
            int n = in.read(body, read, contentLength - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new HashMap<>();
        if (q >= 0) {
            parseForm(target.substring(q + 1), params);
        }
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Object answer = answer(path, params);
        byte[] json = (answer == null ? "{\"msg\":\"not found\"}" : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + (answer == null ? "404 Not Found" : "200 OK") + "\r\n"
                + "Content-Type: application/json;charset=UTF-8\r\n"
                + "Content-Length: " + json.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(json);
        out.flush();
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private synchronized Object answer(String path, Map<String, String> p) {
        if (path.equals("/gpsonline/GPSAPI")) {
            return gpsApi(p);
        }
        if (path.equals("/api/account/scode.do")) {
            return sendSmsCode(p.get("phone"));
        }
        if (path.equals("/api/feedback/save.do")) {
            String content = p.get("content");
            if (content == null || content.isEmpty()) {
                return map("ret", 1, "msg", "反馈内容不能为空");
            }
            feedback.add(content);
            return map("ret", 0, "msg", "感谢您的反馈");
        }
        if (!path.startsWith(SYNTH)) {
            return null;
        }
        String action = path.substring(SYNTH.length());
        if (action.equals("zdyloginAction_autologin.action")) {
            User u = users.get(String.valueOf(p.get("puser.userName")));
            if (u == null || !u.userPwd.equals(p.get("puser.userPwd"))) {
                return map("flag", false, "msg", "用户名或密码错误");
            }
            String exkey = UUID.randomUUID().toString().replace("-", "");
            exkeys.put(exkey, u.userName);
            return map("flag", true, "exkey", exkey, "jsessionid", UUID.randomUUID().toString(), "msg", "登录成功",
                    "data", list(map("id", u.id, "name", u.userName, "userType", u.userType, "ip", "127.0.0.1")));
        }
        User u = users.get(exkeys.get(p.get("exkey")));
        if (u == null) {
            return map("flag", false, "msg", "未登录或登录已过期，请登录");
        }
        String table = p.get("tableName");
        switch (action) {
            case "zdyloginAction_editPassword.action":
                if (!u.userPwd.equals(p.get("puser.userPwd"))) {
                    return map("flag", false, "msg", "原密码错误");
                }
                String pwd = p.get("newPwd1");
                if (pwd == null || pwd.isEmpty() || !pwd.equals(p.get("newPwd2"))) {
                    return map("flag", false, "msg", "两次新密码不一致");
                }
                u.userPwd = pwd;
                return map("flag", true, "msg", "修改成功");
            case "mobileTosynthAction_find.action":
                List<Object> rows = new ArrayList<>();
                if ("vehicle".equals(table)) {
                    for (Vehicle v : vehicles(u.userName)) {
                        rows.add(vehicleJson(v));
                    }
                } else if (!"group".equals(table)) {
                    return map("flag", false, "msg", "表名不存在");
                }
                int total = rows.size();
                int offset = intParam(p, "pager.offset", 0);
                int size = intParam(p, "pageSize", total);
                rows = new ArrayList<>(rows.subList(Math.min(offset, total), Math.min(total, offset + size)));
                return map("flag", true, "data", rows, "totalCount", total);
            case "mobileTosynthAction_add.action":
                if ("user".equals(table)) {
                    String name = p.get("u.userName");
                    if (name == null || name.isEmpty() || p.get("u.userPwd") == null || p.get("u.userPwd").isEmpty()) {
                        return map("flag", false, "msg", "用户名和密码不能为空");
                    }
                    if (!p.get("u.userPwd").equals(p.get("u.rePwd"))) {
                        return map("flag", false, "msg", "两次密码不一致");
                    }
                    if (users.containsKey(name)) {
                        return map("flag", false, "msg", "用户名已存在");
                    }
                    User created = createUser(name, p.get("u.userPwd"), intParam(p, "u.userType", 2), p.get("u.clientID"));
                    return map("flag", true, "msg", "添加成功", "id", created.id);
                }
                if ("vehicle".equals(table)) {
                    String gprs = p.get("vehicel.gprs");
                    if (gprs == null || gprs.isEmpty()) {
                        return map("flag", false, "msg", "设备序列号不能为空");
                    }
                    for (Vehicle other : vehicles.values()) {
                        if (other.gprs.equals(gprs)) {
                            return map("flag", false, "msg", "该设备已被添加");
                        }
                    }
                    Vehicle v = new Vehicle();
                    v.id = nextId++;
                    v.owner = u.userName;
                    v.gprs = gprs;
                    v.carName = p.getOrDefault("vehicel.carName", gprs);
                    v.sim = p.getOrDefault("vehicel.sim", "");
                    v.clientID = p.getOrDefault("vehicel.clientID", u.clientID);
                    v.vKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    vehicles.put(v.id, v);
                    return map("flag", true, "msg", "添加成功", "id", v.id);
                }
                return map("flag", false, "msg", "表名不存在");
            case "mobileTosynthAction_update.action":
            case "mobileTosynthAction_del.action":
                Vehicle v = vehicles.get(intParam(p, "vehicel.id", -1));
                if (!"vehicle".equals(table) || v == null || !v.owner.equals(u.userName)) {
                    return map("flag", false, "msg", "车辆不存在");
                }
                if (action.startsWith("mobileTosynthAction_del")) {
                    vehicles.remove(v.id);
                    return map("flag", true, "msg", "删除成功");
                }
                v.carName = p.getOrDefault("vehicel.carName", v.carName);
                v.sim = p.getOrDefault("vehicel.sim", v.sim);
                v.sccj = p.getOrDefault("sccj", v.sccj);
                return map("flag", true, "msg", "修改成功");
            default:
                return null;
        }
    }

    private Object gpsApi(Map<String, String> p) {
        String method = String.valueOf(p.get("method"));
        switch (method) {
            case "loginSystem": {
                User u = users.get(p.get("name"));
                if (p.get("name") == null || p.get("pwd") == null) {
                    return map("success", false, "errorType", 3);
                }
                if (u == null || !u.userPwd.equals(p.get("pwd"))) {
                    return map("success", false, "errorType", 5);
                }
                return map("success", true, "uid", u.id, "uKey", u.uKey, "userType", u.userType, "creater", 1);
            }
            case "vLoginSystem":
                for (Vehicle v : vehicles.values()) {
                    if (v.carName.equals(p.get("name"))) {
                        return map("success", true, "vid", v.id, "vKey", v.vKey);
                    }
                }
                return map("success", false, "errorType", 5);
            case "loadLocation":
            case "loadHistory": {
                Vehicle v = vehicles.get(intParam(p, "vid", -1));
                if (v == null || !v.vKey.equals(p.get("vKey"))) {
                    return map("success", false, "errorType", 6);
                }
                List<Report> list = reports.getOrDefault(v.gprs, new ArrayList<>());
                if (method.equals("loadLocation")) {
                    Report last = list.isEmpty() ? new Report() : list.get(list.size() - 1);
                    return map("success", true, "locs", list(map("id", v.id, "lat", last.lat, "lng", last.lng,
                            "lat_xz", 0.0, "lng_xz", 0.0, "baidu_lat_xz", 0.0, "baidu_lng_xz", 0.0,
                            "info", last.info == null ? "" : last.info, "state", last.state == null ? "" : last.state,
                            "mobile", v.sim, "recvtime", last.time)));
                }
                long from = Long.parseLong(p.getOrDefault("bTime", "0"));
                long to = Long.parseLong(p.getOrDefault("eTime", String.valueOf(Long.MAX_VALUE)));
                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                List<Object> history = new ArrayList<>();
                for (Report r : list) {
                    if (r.time >= from && r.time <= to) {
                        history.add(map("id", v.id, "lat", r.lat, "lng", r.lng, "lat_xz", 0.0, "lng_xz", 0.0,
                                "dir", 0, "posinfo", r.info, "state", r.state,
                                "recvt", fmt.format(new Date(r.time)), "gpst", fmt.format(new Date(r.time))));
                    }
                }
                return map("success", true, "history", history);
            }
            default:
                return map("success", false, "errorType", 1);
        }
    }

    private Object sendSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return map("ret", 1, "msg", "手机号码格式不正确");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return map("ret", 0, "code", code, "msg", "短信发送成功");
    }

    private User createUser(String name, String pwd, int type, String clientID) {
        User u = new User();
        u.id = nextId++;
        u.userName = name;
        u.userPwd = pwd;
        u.userType = type;
        u.clientID = clientID;
        u.uKey = UUID.randomUUID().toString().replace("-", "");
        users.put(name, u);
        return u;
    }

    private static Map<String, Object> vehicleJson(Vehicle v) {
        return map("id", v.id, "carName", v.carName, "name", v.carName, "gprs", v.gprs, "sim", v.sim,
                "clientID", v.clientID, "vKey", v.vKey, "sccj", v.sccj);
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object... items) {
        List<Object> l = new ArrayList<>();
        for (Object o : items) {
            l.add(o);
        }
        return l;
    }

    // ---- the gateway: one line per message, fields separated by tabs, one reply line each ----

    private void serveGateway(String first, InputStream in, OutputStream out) throws IOException {
        String account = null;
        for (String line = first; line != null; line = readLine(in)) {
            String[] f = line.split("\t", -1);
            String reply;
            synchronized (this) {
                switch (f[0]) {
                    case "LOGIN":
                        User u = f.length == 3 ? users.get(f[1]) : null;
                        if (u != null && u.userPwd.equals(f[2])) {
                            account = u.userName;
                            gatewayEvents.add("LOGIN " + account);
                            reply = "LOGIN\tOK";
                        } else {
                            reply = "LOGIN\tFAIL";
                        }
                        break;
                    case "HEARTBEAT":
                        gatewayEvents.add("HEARTBEAT " + account);
                        reply = "HEARTBEAT\tOK";
                        break;
                    case "ORDER":
                        if (account == null || f.length != 5) {
                            reply = "ORDER\tFAIL";
                            break;
                        }
                        Order o = new Order();
                        o.account = account;
                        o.terminalId = f[1];
                        o.carName = f[2];
                        o.cmdId = f[3];
                        o.xml = f[4];
                        orders.computeIfAbsent(o.terminalId, k -> new ArrayList<>()).add(o);
                        reply = "ORDER\tOK";
                        break;
                    case "LOGOUT":
                        gatewayEvents.add("LOGOUT " + account);
                        account = null;
                        reply = "LOGOUT\tOK";
                        break;
                    case "REPORT":
                        reply = "REPORT\tFAIL";
                        if (f.length == 6) {
                            report(f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4], f[5]);
                            reply = "REPORT\tOK";
                        }
                        break;
                    default:
                        reply = "UNKNOWN";
                }
            }
            out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
