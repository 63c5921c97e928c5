/*
 * Reads the messages logged under the AppLog tag, skipping the init line, to check analytics
 * reporting. A guest who enters and pays 8 must produce exactly a register event followed by a
 * purchase event. With t_appId forced to 0 by reflection, nothing at all may be reported.
 * payByAlipay opens the recharge window through SDK.Recharge, picks ALI and waits for the result
 * window.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKFramePayResult;
import com.brinofen.msdk.frame.SDKFrameRecharge;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19 register and purchase events to AppLog, only with an analytics app id (t_app_id). */
public class AnalyticsTest extends InGameTestCase {

    @Test
    public void guestRegisterAndRechargeAreReported() {
        enterGame();
        String uid = playUser.getUid();
        payByAlipay(8);
        List<String> events = appLogEvents();
        assertEquals(2, events.size());
        // The register line ends with method=anonymity for the guest; the purchase line names the
        // player's uid, channel ali and amount 8.
        assertTrue(events.get(0), events.get(0).startsWith("register app=160001 ") && events.get(0).endsWith(" method=anonymity success=true"));
        assertTrue(events.get(1), events.get(1).startsWith("purchase app=160001 user=" + uid + " type=recharge")
                && events.get(1).contains(" channel=ali ") && events.get(1).endsWith(" amount=8"));
    }

    @Test
    public void nothingIsReportedWithoutAnAppId() throws Exception {
        server.config().put("extend.offBindWin", 1);
        initGame();
        // As if app_env.properties said t_app_id=0.
        Field appId = SDKEnv.class.getDeclaredField("t_appId");
        appId.setAccessible(true);
        appId.set(null, 0);
        loginAndEnter();
        payByAlipay(8);
        assertTrue(appLogEvents().toString(), appLogEvents().isEmpty());
    }

    private void payByAlipay(int rmb) {
        SDK.Recharge(rmb, 1001L, "Hero", "7", "Guild");
        // openedWindow gives the recharge window that the Recharge call opened.
        SDKFrameRecharge recharge = openedWindow();
        pick(recharge, ALI);
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> SDKFramePayResult.getInstance().isShowing());
    }

    /** What AppLog logged, without its init line. */
    private static List<String> appLogEvents() {
        // Messages are kept in the order logged, so index 0 is the earlier event.
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (!item.msg.startsWith("init ")) out.add(item.msg);
        }
        return out;
    }
}
