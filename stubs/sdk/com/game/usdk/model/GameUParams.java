// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's configuration handed to the host (GameUSDK.setParams): string values by key.
 * GameUSDK reads the app id, sq game id and platform id from the KEY_* entries.
 */
public class GameUParams {

    public static final String KEY_APP_ID = "appid";
    public static final String KEY_APP_KEY = "appkey";
    public static final String KEY_SQ_GAME_ID = "sq_game_id";
    public static final String KEY_PLATFORM_ID = "pid";

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public GameUParams put(String key, String value) {
        values.put(key, value);
        return this;
    }

    /** The value stored under key, or null when there is none. */
    public String getString(String key) {
        return values.get(key);
    }

    /** The value under key parsed as an int; 0 when it is missing or not a number. */
    public int getInt(String key) {
        String value = values.get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
