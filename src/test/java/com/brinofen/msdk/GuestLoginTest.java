/*
 * Checks guest login two ways against the mock server: by tapping the pre-login window's guest
 * button, and by calling SDK.loginAnonymity when game info turns on API login. Both tests end by
 * reading the account back through SQLiteData, which keeps it in storage between instances.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.plugin.SQLiteData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J4: the pre-login guest button, and SDK.loginAnonymity when the game logs in through the API. */
public class GuestLoginTest extends LoginCase {

    @Test
    public void guestButtonStoresTheAccountThenBindWindow() {
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_alogin));
        waitLanded(true);
        screenshot("j4_bind");

        // A new SQLiteData reads the users back from storage, under the same key the current user
        // reports.
        Map<String, SDKUser> stored = new SQLiteData(activity).loadUser();
        SDKUser user = stored.get(current().getKey());
        assertEquals(server.guestAccount(device()).uid, user.getUid());
        // The stored anonymity name is guest followed by the uid.
        assertEquals("guest" + user.getUid(), user.getAnonymity());
        assertEquals(current().getSession(), user.getSession());
        assertEquals(user.getKey(), new SQLiteData(activity).getCurrentUKey());
    }

    @Test
    public void apiLoginAnonymityAsksTheGameThenLogsIn() {
        server.config().put("extend.onApiLogin", 1).put("extend.offBindWin", 1);
        SDK.setOnAllowLogin(() -> events.add("allow"));
        initGame();
        SDK.showWindow();
        // With onApiLogin, showWindow asks the game through the allow listener instead of opening
        // the pre-login window.
        settle();
        assertTrue(events.contains("allow"));
        assertFalse(showing(SDKFramePreLogin.getInstance()));

        final List<String> failed = new ArrayList<>();
        // The next guest login answers code 0 with message busy; the callback receives them joined
        // as 0busy, while loginAnonymity itself has already returned true.
        server.failNext("user_login_anonymity", 0, "busy");
        assertTrue(SDK.loginAnonymity((code, msg) -> failed.add(code + msg)));
        waitFor(() -> !failed.isEmpty());
        assertEquals("0busy", failed.get(0));

        assertTrue(SDK.loginAnonymity((code, msg) -> failed.add(code + msg)));
        // One login at a time: the first is still waiting for its answer.
        assertFalse(SDK.loginAnonymity((code, msg) -> failed.add(code + msg)));
        waitLanded(false);
        // Only the first failure was recorded: the second call succeeded and landed on the server
        // window, since offBindWin keeps the bind window away.
        assertEquals(1, failed.size());
        assertEquals(server.guestAccount(device()).uid, current().getUid());
        assertTrue(new SQLiteData(activity).loadUser().containsKey(current().getKey()));
    }
}
