package gameserver;

import java.util.Collections;
import java.util.Map;

/** One request the stand-in received: its key (e.g. "user_login"), path, parameters and answer. */
public final class RecordedRequest {
    /** API key such as "game_app_info", "user_login", "static_help", "pay_result", "ad_report". */
    public final String key;
    public final String path;
    /** Decoded query parameters, then a POST's form parameters, in the order they came. */
    public final Map<String, String> params;
    public final long time = System.currentTimeMillis();
    volatile String method;
    volatile String query;
    volatile int status;
    volatile Integer retCode;
    volatile String body;

    RecordedRequest(String key, String path, Map<String, String> params) {
        this.key = key;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
    }

    public String param(String name) { return params.get(name); }
    /** GET, HEAD or POST. */
    public String method() { return method; }
    /** The URL's raw query string; a POST's body parameters are in params only. */
    public String query() { return query; }
    /** HTTP status answered. */
    public int status() { return status; }
    /** retCode answered, null for pages. */
    public Integer retCode() { return retCode; }
    /** Body answered. */
    public String body() { return body; }

    @Override
    public String toString() {
        return key + " " + params + " -> " + status + (retCode != null ? " retCode=" + retCode : "");
    }
}
