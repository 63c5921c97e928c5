/*
 * Follows a guest login to the server window, then SDK.userLogout, a login back through the saved
 * account, and a session ended by the server. Each way out closes the server and floating windows,
 * shows the fast-login window and adds one exit event, counted across the whole test.
 */
package com.brinofen.msdk;

import android.app.Dialog;

import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.brinofen.msdk.plugin.SQLiteData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: SDK.userLogout, and the relogin dialog an ended session (102) opens. */
public class LogoutTest extends LoginCase {

    @Test
    public void logoutThenExpiredSessionOpensReloginDialog() {
        // offBindWin makes each login land on the server window.
        server.config().put("extend.offBindWin", 1);
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_alogin));
        waitLanded(false);
        waitFor(() -> showing(SDKFrameFloating.getInstance()));
        screenshot("j16_server");

        SDK.userLogout();
        assertFalse(showing(SDKFrameServer.getInstance()));
        assertFalse(showing(SDKFrameFloating.getInstance()));
        assertTrue(showing(SDKFrameFastLogin.getInstance()));
        assertEquals(1, Collections.frequency(events, "exit"));
        // Logout also clears the stored current session.
        assertEquals("", new SQLiteData(activity).getCurrentSession());

        // Back in through the saved account; then the server ends the session.
        click(view(R.id.button_login));
        waitLanded(false);
        server.expireSessions();
        // With the session ended, tapping the server entry opens the relogin dialog.
        click(view(R.id.group_server));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        screenshot(dialog.getWindow().getDecorView(), "j16_relogin", 480, 720);
        // Yes on the dialog logs out a second time.
        click(dialog.findViewById(R.id.button_yes));
        assertTrue(showing(SDKFrameFastLogin.getInstance()));
        assertFalse(showing(SDKFrameServer.getInstance()));
        assertEquals(2, Collections.frequency(events, "exit"));
    }
}
