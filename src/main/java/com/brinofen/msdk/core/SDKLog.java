/*
 * Thin wrapper over android.util.Log that forwards a call only when its level's switch is on. All
 * levels except error start off. Every tag gets the "mokySDK_" prefix.
 */
package com.brinofen.msdk.core;

import android.util.Log;

//SDK内部Log输出
public class SDKLog {

    private static boolean s_log_i = false;
    private static boolean s_log_e = true;
    private static boolean s_log_w = false;
    private static boolean s_log_d = false;
    private static boolean s_log_v = false;

    private static final String s_tag = "mokySDK_";

//日志输出开关
    public static void open_i(boolean open) {
        s_log_i = open;
    }

    public static void open_e(boolean open) {
        s_log_e = open;
    }

    public static void open_w(boolean open) {
        s_log_w = open;
    }

    public static void open_d(boolean open) {
        s_log_d = open;
    }

    public static void open_v(boolean open) {
        s_log_v = open;
    }

    /**
     * A disabled level returns 0 without logging; otherwise the result is whatever
     * android.util.Log returns.
     */
    public static int i(String tag, String msg) {
        return s_log_i ? Log.i(getTag(tag), msg) : 0;
    }

    public static int e(String tag, String msg) {
        return s_log_e ? Log.e(getTag(tag), msg) : 0;
    }

    public static int w(String tag, String msg) {
        return s_log_w ? Log.w(getTag(tag), msg) : 0;
    }

    public static int d(String tag, String msg) {
        return s_log_d ? Log.d(getTag(tag), msg) : 0;
    }

    public static int v(String tag, String msg) {
        return s_log_v ? Log.v(getTag(tag), msg) : 0;
    }

    /**
     * The tag passed in is prefixed, so "SDK initCfg" becomes "mokySDK_SDK initCfg".
     */
    private static String getTag(String tag) {
        try {
            tag = s_tag + tag;
        } catch (Exception ex) { }
        return tag;
    }
}
