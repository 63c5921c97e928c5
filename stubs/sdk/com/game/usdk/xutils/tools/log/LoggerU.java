// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/** The host's logger: writes to logcat under the tag "GameUSDK". */
public final class LoggerU {

    private static final String TAG = "GameUSDK";

    private LoggerU() {
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
