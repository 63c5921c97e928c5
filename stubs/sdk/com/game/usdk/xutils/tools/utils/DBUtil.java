// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/** The host's small key-value store: one SharedPreferences file per db name. */
public final class DBUtil {

    private DBUtil() {
    }

    /** The stored value, or "" when there is none. */
    public static String getString(Context context, String db, String key) {
        return context.getSharedPreferences(db, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String db, String key, String value) {
        context.getSharedPreferences(db, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
