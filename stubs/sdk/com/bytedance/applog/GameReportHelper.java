/*
 * Stand-in for ByteDance AppLog (com.bytedance.applog), which no registry serves: written for this
 * project from its callers. Hands the game events to AppLog, which logs them.
 */
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean success) {
        AppLog.onEvent("register", "method=" + method + " success=" + success);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNum, String paymentChannel, String currency,
                                       boolean success, int amount) {
        AppLog.onEvent("purchase", "type=" + contentType + " name=" + contentName + " id=" + contentId
                + " num=" + contentNum + " channel=" + paymentChannel + " currency=" + currency
                + " success=" + success + " amount=" + amount);
    }
}
