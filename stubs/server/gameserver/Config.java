package gameserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game configuration that game_app_info answers: GameName, CashName, RechargeRatio,
 * QQLoginID, WxLoginID, WxPayID, floating{account,gifts,service,cancel} and
 * extend{hideLogo,offSvrWin,offBindWin,onApiLogin}. Paths with a dot reach into a nested map:
 * {@code put("extend.offSvrWin", 1)}, {@code remove("floating.gifts")}. The "api" map is built
 * from the server's address; {@code put("api.user_login", url)} overrides one entry and
 * {@code remove("api.pay_ali")} (or put null) leaves it out. Any other top-level key a test puts
 * is answered as it is.
 */
public final class Config {

    private final Object lock;
    private final Map<String, Object> root = new LinkedHashMap<String, Object>();
    /** api key -> url override; a null value drops the key from the answer. */
    private final Map<String, String> apiOverrides = new LinkedHashMap<String, String>();

    Config(Object lock) {
        this.lock = lock;
        reset();
    }

    /** Back to the defaults. */
    public Config reset() {
        synchronized (lock) {
            root.clear();
            apiOverrides.clear();
            root.put("GameName", "MSDK Demo");
            root.put("CashName", "\u5143\u5b9d");
            root.put("RechargeRatio", 10);
            root.put("QQLoginID", "1101000001");
            root.put("WxLoginID", "wx5d1a2b3c4d5e6f70");
            root.put("WxPayID", "wx5d1a2b3c4d5e6f70");
            Map<String, Object> floating = new LinkedHashMap<String, Object>();
            floating.put("account", 1);
            floating.put("gifts", 1);
            floating.put("service", 1);
            floating.put("cancel", 1);
            root.put("floating", floating);
            Map<String, Object> extend = new LinkedHashMap<String, Object>();
            extend.put("hideLogo", 0);
            extend.put("offSvrWin", 0);
            extend.put("offBindWin", 0);
            extend.put("onApiLogin", 0);
            root.put("extend", extend);
        }
        return this;
    }

    /** Sets a value; "a.b" sets key b of nested map a (made when missing). */
    @SuppressWarnings("unchecked")
    public Config put(String path, Object value) {
        synchronized (lock) {
            int dot = path.indexOf('.');
            if (dot < 0) {
                if ("api".equals(path)) throw new IllegalArgumentException("use api.<key>");
                root.put(path, value);
                return this;
            }
            String head = path.substring(0, dot), tail = path.substring(dot + 1);
            if ("api".equals(head)) {
                apiOverrides.put(tail, value == null ? null : value.toString());
                return this;
            }
            Object child = root.get(head);
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                root.put(head, child);
            }
            ((Map<String, Object>) child).put(tail, value);
            return this;
        }
    }

    /** Removes a value so the answer leaves it out. */
    public Config remove(String path) {
        synchronized (lock) {
            int dot = path.indexOf('.');
            if (dot < 0) {
                root.remove(path);
                return this;
            }
            String head = path.substring(0, dot), tail = path.substring(dot + 1);
            if ("api".equals(head)) {
                apiOverrides.put(tail, null);
                return this;
            }
            Object child = root.get(head);
            if (child instanceof Map) ((Map<?, ?>) child).remove(tail);
            return this;
        }
    }

    public Object get(String path) {
        synchronized (lock) {
            int dot = path.indexOf('.');
            if (dot < 0) return root.get(path);
            String head = path.substring(0, dot), tail = path.substring(dot + 1);
            if ("api".equals(head)) return apiOverrides.get(tail);
            Object child = root.get(head);
            return child instanceof Map ? ((Map<?, ?>) child).get(tail) : null;
        }
    }

    /** Convenience for the flags: extend/floating entries that are a nonzero number. */
    public boolean flag(String path) {
        Object v = get(path);
        return v instanceof Number && ((Number) v).intValue() != 0;
    }

    /** A deep copy of the game-info data with the given api map merged with the overrides. */
    @SuppressWarnings("unchecked")
    Map<String, Object> snapshot(Map<String, String> defaultApi) {
        synchronized (lock) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : root.entrySet()) {
                Object v = e.getValue();
                out.put(e.getKey(), v instanceof Map ? new LinkedHashMap<String, Object>((Map<String, Object>) v) : v);
            }
            Map<String, String> api = new LinkedHashMap<String, String>(defaultApi);
            for (Map.Entry<String, String> e : apiOverrides.entrySet()) {
                if (e.getValue() == null) api.remove(e.getKey());
                else api.put(e.getKey(), e.getValue());
            }
            out.put("api", api);
            return out;
        }
    }
}
