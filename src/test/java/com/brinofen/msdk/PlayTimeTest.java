package com.brinofen.msdk;

import android.app.Dialog;
import android.os.Looper;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKReportDuration;
import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.utils.SDKUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15: play time reported while in the game, and SDKReportDuration's clock under it. That clock is
 * the wall clock (seconds since the epoch) checked by a java.util.Timer every 10 s, which
 * Robolectric does not drive: pass(s) moves its due and pause times back by s seconds, which is
 * the same to it as s seconds passing, and tick() runs its timer task as the Timer does.
 */
public class PlayTimeTest extends PlayerFlow {

    @Test
    public void reportsEachMinuteOfPlayThenTimeLimitLogsOut() {
        guestAtServerWindow();
        server.setMinutes(SDKCore.getCurrUser().getUid(), 2);
        enterFromServerWindow();
        SDK.onResume();
        assertEquals(Integer.valueOf(2), playUser.getDuration());

        pass(60);
        untilTimerTicks(() -> server.requests("game_duration").size() == 1 && playUser.getDuration() == 1);
        assertEquals(60, remaining(), 1);
        SDK.onPause();
        pass(120); // two minutes in the background do not count
        SDK.onResume();
        assertEquals(60, remaining(), 1);

        pass(60); // the stand-in answers 3010: no time left today
        untilTimerTicks(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        snap(dialog.getWindow().getDecorView(), "game_time_limit");
        assertNull(field("m_timer"));
        click(dialog.findViewById(R.id.button_yes));
        assertFalse(dialog.isShowing());
        assertEquals("exit", events.get(events.size() - 1));
        assertTrue(SDKFrameFastLogin.getInstance().isShowing());
    }

    @Test
    public void noTimeLeftAtEnterOpensTheLimitDialog() {
        guestAtServerWindow();
        server.setMinutes(SDKCore.getCurrUser().getUid(), 0);
        click(find(R.id.toggleButton_agree));
        click(find(R.id.imageButton_enter));
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(events.stream().noneMatch(e -> e.startsWith("enter:")));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes));
        assertEquals("exit", events.get(events.size() - 1));
        assertTrue(SDKFrameFastLogin.getInstance().isShowing());
    }

    @Test
    public void pauseKeepsTheMinuteAndALongPauseStartsItAgain() {
        SDKReportDuration.resetReport();
        pass(20);
        assertEquals(40, remaining(), 1);
        SDKReportDuration.onPause();
        pass(200);
        SDKReportDuration.onResume();
        assertEquals(40, remaining(), 1);
        SDKReportDuration.onPause();
        pass(301);
        SDKReportDuration.onResume();
        assertEquals(60, remaining(), 1);
    }

    @Test
    public void oneReportPerMinuteEvenWhenTicksComeBeforeTheAnswer() {
        guestAtServerWindow();
        server.setMinutes(SDKCore.getCurrUser().getUid(), 30);
        enterFromServerWindow();
        SDK.onResume();

        pass(59);
        tick(1);
        settle();
        assertTrue(server.requests("game_duration").isEmpty());
        pass(1);
        tick(2); // a second tick while the first report is still unanswered
        waitFor(() -> playUser.getDuration() == 29);
        settle();
        assertEquals(1, server.requests("game_duration").size());

        // A tick that finds the minute up while paused starts the minute again instead.
        SDK.onPause();
        pass(60);
        tick(1);
        settle();
        assertEquals(1, server.requests("game_duration").size());
        assertEquals(60, remaining(), 1);
        SDKReportDuration.stopDuration();
    }

    /** Waits for the real Timer (every 10 s) to find the report due. */
    private static void untilTimerTicks(java.util.concurrent.Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 25000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("no report within two timer ticks");
    }

    /** As if s seconds of wall clock passed for SDKReportDuration. */
    private static void pass(long s) {
        set("g_reportTime", (Long) field("g_reportTime") - s);
        long paused = (Long) field("g_pauseTime");
        if (paused > 0) set("g_pauseTime", paused - s);
    }

    /** The Timer fires n times, then the main looper runs what they posted. */
    private static void tick(int n) {
        for (int i = 0; i < n; i++) ((TimerTask) field("m_timerTask")).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Seconds until the next report is due. */
    private static long remaining() {
        return (Long) field("g_reportTime") - SDKUtil.currTimeSecond();
    }

    private static Object field(String name) {
        try {
            Field f = SDKReportDuration.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(String name, Object value) {
        try {
            Field f = SDKReportDuration.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
