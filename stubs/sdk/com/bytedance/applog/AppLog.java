/*
 * Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves: written for this
 * project from its callers. Instead of sending events to an analytics service it writes each one
 * to the Android log under the tag "AppLog", with the app id and user it belongs to.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";
    private static InitConfig config;
    private static String userUniqueId;
    private static boolean enableLog;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        Log.i(TAG, "init app " + initConfig.appId + " channel " + initConfig.channel
                + (enableLog ? " (verbose)" : ""));
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    static void onEvent(String event, String params) {
        if (config == null) {
            Log.w(TAG, "dropped " + event + ": not initialised");
            return;
        }
        Log.i(TAG, event + " app=" + config.appId + " user=" + userUniqueId + " " + params);
    }
}
