package com.brinofen.msdk;

import android.widget.TextView;

import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFramePreLogin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J3: SDK.showWindow with no account, with a stored session, and with a stored account whose session is gone. */
public class LoginWindowTest extends LoginCase {

    @Test
    public void showWindowPicksPreLoginFastLoginOrStoredSession() throws Exception {
        // The game asks for the window before its game info has come: it opens once that arrives.
        grantPermissions();
        SDK.setPlat(SDKPlatType.Official);
        SDK.initSDK(activity, activity.getApplicationContext());
        SDK.initEntry(activity);
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        screenshot("j3_prelogin");
        click(view(R.id.imageView_alogin));
        waitLanded(true);
        String uid = current().getUid();

        // A stored session is logged straight in.
        restart();
        server.clearRequests();
        SDK.showWindow();
        waitLanded(true);
        assertNotNull(server.lastRequest("user_check_login"));
        assertEquals(uid, server.lastRequest("user_check_login").params.get("uid"));
        assertFalse(showing(SDKFramePreLogin.getInstance()));

        // The session ended on the server: the check logs out and the stored account is offered.
        server.expireSessions();
        restart();
        SDK.showWindow();
        waitFor(() -> showing(SDKFrameFastLogin.getInstance()));
        assertTrue(events.contains("exit"));
        assertEquals(current().getAccountName(), ((TextView) view(R.id.editText_username)).getText().toString());
        screenshot("j3_fastlogin");
    }
}
