/*
 * Periodically reports play duration to the server while the game is in the foreground.
 * startDuration arms a Timer that posts a message to a Handler every 10 seconds, and handleMessage
 * runs onReportDuration on the Handler's thread. A request is sent only after g_reportTime, a due
 * time in seconds, has passed. resetReport pushes that due time 60 seconds ahead, and
 * onPause/onResume shift it by the time spent paused. A server answer either stops the timer
 * through GameModel.gameLimit or passes the returned duration to SDKCore.setDuration.
 */
package com.brinofen.msdk.core;

import android.os.Handler;
import android.os.Message;

import com.brinofen.msdk.frame.utils.SDKUtil;
import com.brinofen.msdk.model.GameModel;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SDKReportDuration {

    private static Timer m_timer;
    private static TimerTask m_timerTask;
    private static Handler m_handler;
    /**
     * True while a duration request is in flight, so ticks during a slow request do not send a
     * second one.
     */
    private static boolean g_reportIng = false;
    /**
     * Due time in the seconds of SDKUtil.currTimeSecond. While it is 0, onPause records no pause.
     */
    private static long g_reportTime = 0;
    private static long g_pauseTime  = 0;

    public static void resetReport() {
        g_reportTime =  SDKUtil.currTimeSecond() + 60;
    }

    public static void startDuration(){
        stopDuration();
        SDKLog.d("Duration",":startDuration():");
        // new Handler() binds to the calling thread's Looper, so startDuration must run on a
        // thread that has one, and reports then run on that thread.
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onReportDuration();
                super.handleMessage(msg);
            }
        };
        if(null == m_timerTask) {
            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    // Read once: stopDuration may clear m_handler on the main thread meanwhile.
                    Handler handler = m_handler;
                    if (handler != null) handler.sendMessage(message);
                }
            };
        }
        if(null == m_timer) {
            m_timer = new Timer();
        }
        resetReport();
        // The first tick comes 10 seconds after start, then one every 10 seconds. With the
        // 60-second due time, the first request goes out on about the sixth tick.
        m_timer.schedule(m_timerTask, 10000, 10000);
    }

    public static void stopDuration(){
        SDKLog.d("Duration",":stopDuration():");
        if(null != m_timer) {
            // A cancelled Timer cannot schedule again, so both objects are dropped and
            // startDuration creates fresh ones.
            m_timer.cancel();
        }
        if(null != m_timerTask) {
            m_timerTask.cancel();
        }
        m_timer = null;
        m_timerTask = null;
        m_handler = null;
    }

    public static void onResume() {
        if(g_pauseTime > 0) {
            if (g_reportTime > 0) {
                long time = SDKUtil.currTimeSecond();
                long lost = time > g_pauseTime ? (time - g_pauseTime) : 0;
                // Worked case: paused at 1000 and resumed at 1120 with a due time of 1060 gives
                // lost = 120, so the due time becomes 1180 and the pause does not count. A pause
                // longer than 300 seconds restarts the 60-second wait instead.
                if(lost > 300) {
                    SDKLog.d("Duration", g_pauseTime + ":onResume(reset):" + g_reportTime + " " + lost);
                    resetReport();
                }else {
                    g_reportTime += lost;
                    SDKLog.d("Duration", g_pauseTime + ":onResume:" + g_reportTime + " " + lost);
                }
            }
            g_pauseTime = 0;
        }
    }

    public static void onPause() {
        if (g_reportTime > 0) {
            g_pauseTime = SDKUtil.currTimeSecond();
            SDKLog.d("Duration", g_pauseTime + ":onPause:"+g_reportTime);
        }
    }

    private static boolean isReport() {
        return 0 == g_pauseTime;
    }

    private static void onReportDuration() {
        if(!g_reportIng && g_reportTime <= SDKUtil.currTimeSecond()) {
            // A tick that arrives while paused sends nothing; it only pushes the due time 60
            // seconds ahead.
            if (!isReport()) {
                resetReport();
                return;
            }
            Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);

            if (urlParams == null) {
                return;
            }
            SDKEnv.signUrlParams(urlParams);
            SDKLog.d("Duration", "onReportDuration:"+g_reportTime);
            g_reportIng = true;
            HttpUtils.httpGet(false, SDKCore.getUrl("game", "duration"), urlParams, new HttpUtils.Callback() {
                @Override
                public void onResponse(int responseCode, String response) {
                    g_reportIng = false;
                    JSONObject jsonObject;
                    JSONObject data = null;
                    // -2 stays when the reply has no retCode and -1 marks a parse failure. Both
                    // still go to GameModel.gameLimit like any server code.
                    int code = -2;
                    String msg = null;
                    Integer duration = null;
                    try {
                        jsonObject = StringUtils.isBlank(response) ? null : new JSONObject(response);

                        if (jsonObject != null && jsonObject.has("retCode")) {
                            // Any reply carrying retCode restarts the 60-second wait. A blank or
                            // unparsable reply leaves the due time in the past, so the next tick
                            // 10 seconds later retries.
                            resetReport();
                            code = jsonObject.getInt("retCode");
                            msg = jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null;
                            data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : null;
                            if(1 == code && null != data && data.has("duration")) {
                                duration = data.getInt("duration");
                            }
                        }
                    } catch (Exception e) {
                        code = -1;
                        e.printStackTrace();
                    }
                    if (GameModel.gameLimit(code, msg)) {
                        SDKReportDuration.stopDuration();
                    } else if (1 == code && null != duration) {
                        SDKCore.setDuration(duration);
                    }
                }
            });
        }
    }
}
