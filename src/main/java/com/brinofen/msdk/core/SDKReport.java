/*
 * Forwards game events to the ByteDance AppLog analytics library. init configures and starts
 * AppLog, and the other static methods report registrations, the signed-in user ID and recharges.
 * Every method does nothing unless SDKEnv.getAppID() is positive, so an app with no configured ID
 * sends no events. init must run first for AppLog to be started.
 */
package com.brinofen.msdk.core;

import android.app.Activity;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.brinofen.msdk.util.StringUtils;

public class SDKReport {

    /**
     * Kept after init so setUserUniqueID can later change its play setting. It stays null when no
     * app ID is set.
     */
    private static InitConfig config;

    static void init(Activity activity) {
        if (SDKEnv.getAppID() > 0) {
            config = new InitConfig(""+SDKEnv.getAppID(), SDKEnv.getGameChannel());
            config.setUriConfig(0);
            AppLog.setEnableLog(false);
            config.setEnablePlay(true);
            AppLog.init(activity, config);
        }
    }

    public enum PayChannel {
        ali("ali"), wechat("wechat");

        private String value;

        PayChannel(String value) {
            this.value = value;
        }
    }

    /**
     * Reports one registration, named after the first non-blank of uname, phone and email, checked
     * in that order. If all three are blank it reports "anonymity". For example, a blank uname
     * with non-blank phone and email reports "mobile".
     */
    public static void userRegister(String uname, String phone, String email) {
        if (SDKEnv.getAppID() > 0) {
            if(StringUtils.isNotBlank(uname)) {
                GameReportHelper.onEventRegister("username", true);
            }else if(StringUtils.isNotBlank(phone)) {
                GameReportHelper.onEventRegister("mobile", true);
            }else if(StringUtils.isNotBlank(email)) {
                GameReportHelper.onEventRegister("email", true);
            }else {
                GameReportHelper.onEventRegister("anonymity", true);
            }
        }
    }

    static void setUserUniqueID(String uid) {
        if (SDKEnv.getAppID() > 0) {
            if (config != null) {
                // Play tracking is turned on only for a non-empty uid, so a null or empty uid
                // turns it off.
                config.setEnablePlay(StringUtils.isNotEmpty(uid));
            }
            AppLog.setUserUniqueID(uid);
        }
    }

    static void onResume(Activity activity) {
        if (SDKEnv.getAppID() > 0) {
        }
    }

    public static void recharge(int moneyAmount, PayChannel payChannel) {
        recharge(moneyAmount, payChannel, false);
    }

    public static void recharge(int moneyAmount, PayChannel payChannel, boolean isCreateOrder) {
        // Amounts of zero or less are not reported, and a null channel is reported as wechat.
        if (SDKEnv.getAppID() > 0 && moneyAmount > 0) {
            if (payChannel == null) {
                payChannel = PayChannel.wechat;
            }
            GameReportHelper.onEventPurchase("recharge", "recharge", null, 1, payChannel.value, "￥", true, moneyAmount);
        }
    }
}
