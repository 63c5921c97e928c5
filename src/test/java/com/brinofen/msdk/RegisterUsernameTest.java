/*
 * Registers a new username account from the pre-login window. The register button is refused with
 * a toast, and sends no user_login, until the agree toggle is on. The protocol link opens
 * SDKWebActivity on the static_protocol URL.
 */
package com.brinofen.msdk;

import android.content.Intent;

import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKWebActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J6: frame/login/RegUsername, refused until the agree toggle is on, with its protocol page. */
public class RegisterUsernameTest extends LoginCase {

    @Test
    public void registerNeedsAgreementThenLogsIn() {
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_ulogin));
        click(view(R.id.imageButton_reg));
        type(view(R.id.editText_uname), "newplayer");
        type(view(R.id.editText_pwd), "secret12");
        screenshot("j6_reg_username");

        click(view(R.id.button_reg));
        assertEquals(str(R.string.frame_login_need_agree), lastToast());
        // Gives any stray request time to reach the server, so the null check below shows none was
        // sent.
        settle();
        assertNull(server.lastRequest("user_login"));

        click(view(R.id.imageView_readingProtocol));
        // The protocol page is an activity started with the page address in its url extra.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.apiUrl("static_protocol"), page.getStringExtra("url"));

        click(view(R.id.toggleButton_agree));
        click(view(R.id.button_reg));
        waitLanded(true);
        // Registering goes through user_login with isRegister set to 1. The stored key is
        // "username:" followed by the name.
        assertEquals("1", server.lastRequest("user_login").param("isRegister"));
        assertEquals("newplayer", server.account(current().getUid()).username());
        assertEquals("username:newplayer", current().getKey());
    }
}
