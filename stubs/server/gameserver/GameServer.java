/*
 * A stand-in for the game's server, for the tests and the example. It is not the real server: it
 * runs on the JDK's built-in HTTP server (com.sun.net.httpserver), keeps everything in memory and
 * computes every answer from the request and that memory. It answers every key the SDK asks for
 * (see route() below and the README): game info, accounts and sessions, image and SMS codes,
 * binding, servers, play time and a billing stand-in that never takes money (every order stays
 * unpaid).
 *
 * In a test:   GameServer server = GameServer.start(18080);  ...  server.stop();
 * Alone:       java -cp <classes> gameserver.GameServer [port] [--env app_env.properties] [--token T]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class GameServer {

    public static final int DEFAULT_PORT = 18080;
    /** Where the SDK's settings live, relative to the working directory (the project root). */
    public static final String DEFAULT_ENV = "src/main/assets/app_env.properties";
    /** System property naming another app_env.properties. */
    public static final String ENV_PROPERTY = "gameserver.env";
    /** System property giving the token directly (wins over the file). */
    public static final String TOKEN_PROPERTY = "gameserver.token";

    /** Every API key the SDK's code looks up with SDKCore.getUrl, served at /api/KEY. */
    static final List<String> API_KEYS = Collections.unmodifiableList(Arrays.asList(
            "game_app_info", "game_recent_server", "game_recommend_server", "game_server_group_list",
            "game_server_list", "game_enter_game", "game_install_game", "game_duration", "game_pay_switch",
            "pay_wechat", "pay_wechat_mweb", "pay_ali",
            "user_login", "user_login_anonymity", "user_login_qq", "user_login_wx", "user_check_login",
            "user_image_code", "user_number_code", "user_bind_number_code", "user_bind_phone",
            "user_bind_id_card", "user_check_user", "user_bind_account", "user_update_password",
            "user_bind_mail", "user_bind_info", "user_sqes_check"));

    /** Every static_* key, served at /static/NAME. */
    static final List<String> PAGE_KEYS = Collections.unmodifiableList(Arrays.asList(
            "static_help", "static_find_pwd", "static_protocol", "static_protocol_hide",
            "static_recharge_help", "static_recharge_help_hide", "static_account", "static_gifts",
            "static_service", "static_sqes_list"));

    /** SDKValidateType values. */
    static final List<String> VALIDATE_TYPES = Collections.unmodifiableList(Arrays.asList(
            "LoginUsername", "LoginPhone", "LoginEmail", "checkUser", "updatePassword", "updateSqes",
            "PhoneBind", "EmailBind", "PhoneUnBind", "EmailUnBind", "IdCardBind"));

    /** Keys that need a logged-in user (uid + session). */
    static final Set<String> USER_KEYS = new HashSet<String>(Arrays.asList(
            "game_recent_server", "game_recommend_server", "game_server_group_list", "game_server_list",
            "game_enter_game", "game_install_game", "game_duration", "pay_wechat", "pay_wechat_mweb", "pay_ali",
            "user_bind_number_code", "user_bind_phone", "user_bind_id_card", "user_bind_account",
            "user_update_password", "user_bind_mail", "user_bind_info", "user_sqes_check"));

    // ------------------------------------------------------------------ plumbing

    final Object lock = new Object();
    final Random random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private final int port;
    private final String envPath;
    private String tokenOverride;
    private final Config config = new Config(lock);
    private final Api api = new Api(this);

    // ------------------------------------------------------------------ state (guarded by lock)

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Account> byUsername = new HashMap<String, Account>();
    final Map<String, Account> byPhone = new HashMap<String, Account>();
    final Map<String, Account> byEmail = new HashMap<String, Account>();
    final Map<String, Account> byQq = new HashMap<String, Account>();
    final Map<String, Account> byWx = new HashMap<String, Account>();
    final Map<String, Account> guestByDevice = new HashMap<String, Account>();
    int nextUid = 100001;

    /** deviceId|type -> image code. */
    final Map<String, String> imageCodes = new HashMap<String, String>();
    /** Devices where a password failed: Login* image codes are then required. */
    final Set<String> imageRequired = new HashSet<String>();
    /** phone -> last SMS code, email -> last mail code. */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    final Map<String, String> mailCodes = new HashMap<String, String>();
    /** "phone|yyyyMMdd" -> codes sent that day. */
    final Map<String, Integer> sendCounts = new HashMap<String, Integer>();
    int sendLimit = 5;
    /** "uid|type" -> code issued by user_sqes_check. */
    final Map<String, String> sqesCodes = new HashMap<String, String>();

    final Map<Integer, String> groups = new LinkedHashMap<Integer, String>();
    final Map<Integer, Zone> zones = new LinkedHashMap<Integer, Zone>();
    Integer recommendedSid;
    /** uid -> recent logins, newest first: {sid, logintime}. */
    final Map<String, LinkedList<Object[]>> recent = new HashMap<String, LinkedList<Object[]>>();
    /** uid -> {minutes left, yyyyMMdd}. */
    final Map<String, Object[]> minutes = new HashMap<String, Object[]>();
    int minorDailyMinutes = 60;

    final Map<String, Integer> paySwitch = new LinkedHashMap<String, Integer>();
    Integer discount;
    Integer payLimitCode;
    Integer payLimitUsable;
    final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    int orderSeq = 1;

    final List<RecordedRequest> requests = new ArrayList<RecordedRequest>();
    final List<Map<String, String>> adReports = new ArrayList<Map<String, String>>();
    final Map<String, Deque<Object[]>> failures = new HashMap<String, Deque<Object[]>>();

    private GameServer(int port, String envPath) throws IOException {
        this.envPath = envPath;
        resetState();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            private int n;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "gameserver-" + (++n));
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:18080. */
    public static GameServer start() {
        return start(DEFAULT_PORT);
    }

    /** Starts on 127.0.0.1:port (0 picks a free port), reading the token from the default settings file. */
    public static GameServer start(int port) {
        return start(port, System.getProperty(ENV_PROPERTY, DEFAULT_ENV));
    }

    /** Starts on 127.0.0.1:port with the given app_env.properties. */
    public static GameServer start(int port, String envPath) {
        try {
            return new GameServer(port, envPath);
        } catch (IOException e) {
            throw new IllegalStateException("game-server stand-in cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The address the url_gameinfo setting names. */
    public String gameInfoUrl() {
        return baseUrl() + "/game/app_info";
    }

    /** The address the url_ad setting names. */
    public String adUrl() {
        return baseUrl() + "/ad/report";
    }

    /** The address game_app_info hands out for a key, e.g. apiUrl("user_login"). */
    public String apiUrl(String key) {
        if ("game_app_info".equals(key)) return gameInfoUrl();
        if (key.startsWith("static_")) return baseUrl() + "/static/" + key.substring("static_".length());
        return baseUrl() + "/api/" + key;
    }

    Map<String, String> defaultApi() {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String k : API_KEYS) m.put(k, apiUrl(k));
        for (String k : PAGE_KEYS) m.put(k, apiUrl(k));
        return m;
    }

    // ------------------------------------------------------------------ token and signing

    /** game_Token used to check signs: the override, else the -Dgameserver.token value, else the settings file. */
    public String token() {
        synchronized (lock) {
            if (tokenOverride != null) return tokenOverride;
        }
        String t = System.getProperty(TOKEN_PROPERTY);
        if (t != null && t.trim().length() > 0) return t.trim();
        return env("game_Token");
    }

    public void setToken(String token) {
        synchronized (lock) {
            tokenOverride = token;
        }
    }

    String env(String key) {
        Properties p = envProperties();
        if (p == null) return null;
        for (String name : p.stringPropertyNames()) {
            if (name.trim().equalsIgnoreCase(key)) return p.getProperty(name).trim();
        }
        return null;
    }

    private Properties envCache;
    private long envStamp = -1;

    /** The settings file, read again when it changes (another process may write it after start). */
    private Properties envProperties() {
        File f = new File(envPath);
        if (!f.isFile()) return null;
        long stamp = f.lastModified() ^ (f.length() << 32);
        synchronized (lock) {
            if (envCache != null && stamp == envStamp) return envCache;
        }
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            p.load(r);
        } catch (IOException e) {
            return null;
        }
        synchronized (lock) {
            envCache = p;
            envStamp = stamp;
        }
        return p;
    }

    /**
     * The sign SignUtils.buildSign makes: md5 (lower-case hex) of the key-sorted
     * k=URLEncoder.encode(v, "utf-8") pairs joined by '&' (keys and values trimmed, blank values
     * and "sign" skipped) with the token appended directly.
     */
    public static String sign(Map<String, String> params, String token) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            String k = e.getKey() == null ? null : e.getKey().trim();
            String v = e.getValue() == null ? null : e.getValue().trim();
            if (k == null || k.isEmpty() || "sign".equals(k) || v == null || v.isEmpty()) continue;
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(k).append('=').append(URLEncoder.encode(v, "utf-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        sb.append(token);
        return md5(sb.toString());
    }

    static String md5(String text) {
        try {
            MessageDigest d = MessageDigest.getInstance("MD5");
            byte[] h = d.digest(text.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : h) out.append(String.format("%02x", b & 0xff));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Null when the request is signed right, else what is wrong. */
    String signProblem(Map<String, String> p) {
        String token = token();
        if (token == null || token.isEmpty()) {
            return "the server has no game_Token (is " + envPath + " there?)";
        }
        String sign = p.get("sign");
        if (sign == null || sign.trim().isEmpty()) return "sign is missing";
        if (!sign(p, token).equalsIgnoreCase(sign.trim())) return "sign does not match";
        String gid = env("game_id");
        String sent = p.get("gid");
        if (gid != null && sent != null && !gid.equals(sent.trim())) return "unknown game id " + sent;
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> params;
            try {
                params = parseQuery(ex.getRequestURI().getRawQuery());
                if ("POST".equals(method)) params.putAll(parseQuery(body(ex)));
            } catch (IllegalArgumentException bad) {
                send(ex, 400, "text/plain; charset=utf-8", "bad query string");
                return;
            }
            Route route = route(path);
            if (route == null) {
                record("unknown", path, params, 404, null, "not found");
                send(ex, 404, "text/plain; charset=utf-8", "not found");
                return;
            }
            if (!"GET".equals(method) && !"HEAD".equals(method) && !"POST".equals(method)) {
                record(route.key, path, params, 405, null, "method not allowed");
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed");
                return;
            }
            RecordedRequest rec = record(route.key, path, params, 0, null, null);
            rec.method = method;
            rec.query = ex.getRequestURI().getRawQuery();
            Object[] answer = route.kind == 'a' ? api.call(route.key, params)
                    : route.kind == 'd' ? api.adReport(params)
                    : api.page(route.key, route.arg, params);
            int status = (Integer) answer[0];
            String type = (String) answer[1];
            String body = (String) answer[2];
            rec.status = status;
            rec.retCode = (Integer) answer[3];
            rec.body = body;
            send(ex, status, type, body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static final class Route {
        final String key;
        final String arg;
        final char kind; // a = api, p = page, d = ad report

        Route(String key, String arg, char kind) {
            this.key = key;
            this.arg = arg;
            this.kind = kind;
        }
    }

    private Route route(String path) {
        if (path == null) return null;
        if (path.equals("/game/app_info")) return new Route("game_app_info", null, 'a');
        if (path.equals("/ad/report")) return new Route("ad_report", null, 'd');
        if (path.startsWith("/api/")) {
            String key = path.substring(5);
            if (API_KEYS.contains(key) && !"game_app_info".equals(key)) return new Route(key, null, 'a');
            return null;
        }
        if (path.startsWith("/static/")) {
            String key = "static_" + path.substring(8);
            return PAGE_KEYS.contains(key) ? new Route(key, null, 'p') : null;
        }
        if (path.equals("/pay/result")) return new Route("pay_result", null, 'p');
        if (path.equals("/pay/mweb")) return new Route("pay_mweb_page", null, 'p');
        if (path.equals("/pay/ali")) return new Route("pay_ali_page", null, 'p');
        if (path.startsWith("/play/") && path.length() > 6) return new Route("play", path.substring(6), 'p');
        return null;
    }

    private void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** A POST's form body (application/x-www-form-urlencoded), as text. */
    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return out;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private RecordedRequest record(String key, String path, Map<String, String> params, int status, Integer retCode, String body) {
        RecordedRequest r = new RecordedRequest(key, path, params);
        r.status = status;
        r.retCode = retCode;
        r.body = body;
        synchronized (lock) {
            requests.add(r);
        }
        return r;
    }

    // ------------------------------------------------------------------ helpers used by Api

    String newUid() {
        return String.valueOf(nextUid++);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private void resetState() {
        synchronized (lock) {
            accounts.clear();
            byUsername.clear();
            byPhone.clear();
            byEmail.clear();
            byQq.clear();
            byWx.clear();
            guestByDevice.clear();
            nextUid = 100001;
            imageCodes.clear();
            imageRequired.clear();
            smsCodes.clear();
            mailCodes.clear();
            sendCounts.clear();
            sendLimit = 5;
            sqesCodes.clear();
            groups.clear();
            zones.clear();
            groups.put(1, "Group 1 (S1-S3)");
            groups.put(2, "Group 2 (S4-S6)");
            addZoneLocked(1, "S1 Dawn", 1, Zone.NORMAL, "2024-01-10 10:00:00");
            addZoneLocked(2, "S2 Ember", 1, Zone.HOT, "2024-04-10 10:00:00");
            addZoneLocked(3, "S3 Frost", 1, Zone.NORMAL, "2024-07-10 10:00:00");
            addZoneLocked(4, "S4 Gale", 2, Zone.MAINTENANCE, "2024-10-10 10:00:00");
            addZoneLocked(5, "S5 Haze", 2, Zone.NEW, "2025-01-10 10:00:00");
            addZoneLocked(6, "S6 Iris", 2, Zone.NORMAL, "2025-03-10 10:00:00");
            recommendedSid = 2;
            recent.clear();
            minutes.clear();
            minorDailyMinutes = 60;
            paySwitch.clear();
            paySwitch.put("wechat", 1);
            paySwitch.put("wechat_mweb", 1);
            paySwitch.put("ali", 1);
            paySwitch.put("bank", 0);
            paySwitch.put("mobile", 0);
            discount = null;
            payLimitCode = null;
            payLimitUsable = null;
            orders.clear();
            orderSeq = 1;
            requests.clear();
            adReports.clear();
            failures.clear();
        }
    }

    private void addZoneLocked(int sid, String name, int groupId, int state, String openTime) {
        zones.put(sid, new Zone(sid, name, groupId, state, openTime));
    }

    // ================================================================== test hooks

    /** The game configuration game_app_info answers; changes apply to the next request. */
    public Config config() {
        return config;
    }

    /** Forgets everything (accounts, codes, orders, requests, config...) as after a fresh start. */
    public void reset() {
        resetState();
        config.reset();
        synchronized (lock) {
            tokenOverride = null;
        }
    }

    /** The next request for key (after its sign check) answers this code instead. */
    public void failNext(String key, int code) {
        failNext(key, code, "forced by test: " + code, null);
    }

    public void failNext(String key, int code, String msg) {
        failNext(key, code, msg, null);
    }

    /** As failNext(key, code) with a retMsg and a data value (null gives an empty object). */
    public void failNext(String key, int code, String msg, Object data) {
        synchronized (lock) {
            Deque<Object[]> q = failures.get(key);
            if (q == null) {
                q = new ArrayDeque<Object[]>();
                failures.put(key, q);
            }
            q.add(new Object[]{code, msg, data});
        }
    }

    /** Every request received so far, oldest first. */
    public List<RecordedRequest> requests() {
        synchronized (lock) {
            return new ArrayList<RecordedRequest>(requests);
        }
    }

    /** The requests for one key, e.g. requests("user_login"). */
    public List<RecordedRequest> requests(String key) {
        List<RecordedRequest> out = new ArrayList<RecordedRequest>();
        synchronized (lock) {
            for (RecordedRequest r : requests) if (r.key.equals(key)) out.add(r);
        }
        return out;
    }

    /** The newest request for a key, or null. */
    public RecordedRequest lastRequest(String key) {
        synchronized (lock) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).key.equals(key)) return requests.get(i);
            }
        }
        return null;
    }

    public void clearRequests() {
        synchronized (lock) {
            requests.clear();
        }
    }

    /** Parameters of every accepted ad report (url_ad). */
    public List<Map<String, String>> adReports() {
        synchronized (lock) {
            return new ArrayList<Map<String, String>>(adReports);
        }
    }

    /** The pending image code of a device for one SDKValidateType, or null. */
    public String lastImageCode(String deviceId, String type) {
        synchronized (lock) {
            return imageCodes.get(deviceId + "|" + type);
        }
    }

    public void requireImageCode(String deviceId, boolean required) {
        synchronized (lock) {
            if (required) imageRequired.add(deviceId);
            else imageRequired.remove(deviceId);
        }
    }

    /** The newest SMS code sent to a phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            return smsCodes.get(phone);
        }
    }

    public List<Account> accounts() {
        synchronized (lock) {
            return new ArrayList<Account>(accounts.values());
        }
    }

    public Account account(String uid) {
        synchronized (lock) {
            return accounts.get(uid);
        }
    }

    /** The account with this username, phone or email, or null. */
    public Account accountByName(String name) {
        if (name == null) return null;
        synchronized (lock) {
            Account a = byUsername.get(name.toLowerCase());
            if (a == null) a = byPhone.get(name);
            if (a == null) a = byEmail.get(name.toLowerCase());
            return a;
        }
    }

    /** The guest account of a device, or null. */
    public Account guestAccount(String deviceId) {
        synchronized (lock) {
            return guestByDevice.get(deviceId);
        }
    }

    /** Makes a username account (as registering would). */
    public Account addAccount(String username, String password) {
        synchronized (lock) {
            if (byUsername.containsKey(username.toLowerCase())) throw new IllegalArgumentException("exists: " + username);
            return api.newAccount(Account.Kind.USERNAME, username, null, null, password);
        }
    }

    /** Makes an account with a verified phone (is_phone 1) and an optional password. */
    public Account addPhoneAccount(String phone, String password) {
        synchronized (lock) {
            if (byPhone.containsKey(phone)) throw new IllegalArgumentException("exists: " + phone);
            Account a = api.newAccount(Account.Kind.PHONE, null, phone, null, password);
            a.isPhone = 1;
            return a;
        }
    }

    /** Marks a phone as bound to an account (is_phone 1). */
    public void bindPhone(String uid, String phone) {
        synchronized (lock) {
            Account a = accounts.get(uid);
            if (a.phone != null) byPhone.remove(a.phone);
            a.phone = phone;
            a.isPhone = 1;
            byPhone.put(phone, a);
        }
    }

    /** Checks an identity as user_bind_id_card would: sets is_adult and age from the ID number. */
    public void setIdentity(String uid, String name, String idCard) {
        String problem = IdCard.problem(idCard);
        if (problem != null) throw new IllegalArgumentException(problem);
        synchronized (lock) {
            Account a = accounts.get(uid);
            a.realName = name;
            a.idCard = idCard.toUpperCase();
            a.isAdult = IdCard.age(a.idCard) >= 18 ? 1 : 0;
        }
    }

    /** The live session of an account, or null. */
    public String sessionOf(String uid) {
        synchronized (lock) {
            Account a = accounts.get(uid);
            return a == null ? null : a.session;
        }
    }

    /** Ends every session: the next call with uid+session answers 102. */
    public void expireSessions() {
        synchronized (lock) {
            for (Account a : accounts.values()) a.session = null;
        }
    }

    /** 0 normal, 1 hot, 2 new, 3 (or any other) maintenance. */
    public void setServerState(int sid, int state) {
        synchronized (lock) {
            zones.get(sid).state = state;
        }
    }

    /** The server game_recommend_server answers (when it is open); null picks the newest open one. */
    public void setRecommended(Integer sid) {
        synchronized (lock) {
            recommendedSid = sid;
        }
    }

    /** Sets the minutes of play left today for an account; it then reports duration even as an adult. */
    public void setMinutes(String uid, int n) {
        synchronized (lock) {
            minutes.put(uid, new Object[]{n, today()});
        }
    }

    /** Turns one pay type of game_pay_switch on (1) or off (0): wechat, wechat_mweb, ali, bank, mobile. */
    public void setPaySwitch(String type, int on) {
        synchronized (lock) {
            paySwitch.put(type, on);
        }
    }

    /** Discount game_pay_switch answers (e.g. 95), or null for none. */
    public void setDiscount(Integer percent) {
        synchronized (lock) {
            discount = percent;
        }
    }

    /** Makes game_pay_switch and pay_* answer 3020 or 3021 (with data {usable} in fen) until cleared. */
    public void payLimit(int code, Integer usable) {
        synchronized (lock) {
            payLimitCode = code;
            payLimitUsable = usable;
        }
    }

    public List<Order> orders() {
        synchronized (lock) {
            return new ArrayList<Order>(orders.values());
        }
    }

    public Order lastOrder() {
        synchronized (lock) {
            Order last = null;
            for (Order o : orders.values()) last = o;
            return last;
        }
    }

    // ================================================================== main

    public static void main(String[] args) throws InterruptedException {
        int port = DEFAULT_PORT;
        String env = System.getProperty(ENV_PROPERTY, DEFAULT_ENV);
        String token = null;
        for (int i = 0; i < args.length; i++) {
            if ("--env".equals(args[i]) && i + 1 < args.length) env = args[++i];
            else if ("--token".equals(args[i]) && i + 1 < args.length) token = args[++i];
            else port = Integer.parseInt(args[i]);
        }
        final GameServer server = start(port, env);
        if (token != null) server.setToken(token);
        System.out.println("Game-server stand-in listening on " + server.baseUrl());
        System.out.println("  url_gameinfo = " + server.gameInfoUrl());
        System.out.println("  url_ad       = " + server.adUrl());
        System.out.println("  settings     = " + new File(env).getAbsolutePath()
                + (server.token() == null ? " (no game_Token yet: signed requests answer -3)" : ""));
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
                done.countDown();
            }
        });
        done.await();
    }
}
