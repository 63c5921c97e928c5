/*
 * Tests account-and-password login against the local GameServer, both through the SDK's windows
 * and through SDK.userLogin, and reads back the requests the server recorded. openAccountLogin
 * reaches the account window from the pre-login window, and login fills both fields and clicks.
 * One test walks a local refusal, a server refusal and an image-code challenge answered wrongly
 * and then rightly. The others cover UTF-8 post bodies, phone login, and the API path with
 * registration by email and the image-code callback.
 */
package com.brinofen.msdk;

import android.view.View;

import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFrameLogin;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.util.HttpUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J5: frame/login/LoginAccount with the image-code window, and SDK.userLogin. */
public class AccountLoginTest extends LoginCase {

    /**
     * The account window must be open at once after the click, as the assertion runs without
     * waiting.
     */
    private void openAccountLogin() {
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_ulogin));
        assertTrue(showing(SDKFrameLogin.getInstance()));
    }

    /**
     * The click sends whatever both fields hold at that moment.
     */
    private void login(String account, String password) {
        type(view(R.id.editText_username), account);
        type(view(R.id.editText_pwd), password);
        click(view(R.id.button_login));
    }

    @Test
    public void wrongPasswordThenImageCodeThenLogin() {
        server.addAccount("player01", "secret12");
        openAccountLogin();
        screenshot("j5_login_account");

        // frame_login_user_error_pwd is the local format check; nothing is sent.
        login("player01", "12345");
        assertEquals(str(R.string.frame_login_user_error_pwd), lastToast());
        // Pending work runs first, so a request, had one been sent, would already be recorded when
        // the list is checked.
        settle();
        assertTrue(server.requests("user_login").isEmpty());

        // Differs from the stored "secret12" in its last character, so it passes the local check
        // and is refused by the server.
        login("player01", "secret13");
        // A wrong password is the server's 103: frame_bind_login_fail with its retMsg.
        waitFor(() -> (str(R.string.frame_bind_login_fail) + "wrong password").equals(lastToast()));

        // Now the server wants an image code; a wrong one keeps the window open with its error.
        login("player01", "secret12");
        // The right password is now answered with the image-code window instead of a login.
        waitFor(() -> showing(SDKFrameCode.getInstance()));
        screenshot("j5_image_code");
        type(view(R.id.editText_Code), "abcd");
        click(view(R.id.button_Ok));
        waitFor(() -> view(R.id.textView_Error).getVisibility() == View.VISIBLE);
        // 107 is what the server answered to the wrong code "abcd".
        assertEquals(Integer.valueOf(107), server.lastRequest("user_login").retCode());
        assertTrue(showing(SDKFrameCode.getInstance()));

        // The code is read from the server by device and by the type "LoginUsername", the same
        // type the API callback reports below.
        type(view(R.id.editText_Code), server.lastImageCode(device(), "LoginUsername"));
        click(view(R.id.button_Ok));
        waitLanded(true);
        assertFalse(showing(SDKFrameCode.getInstance()));
        assertFalse(showing(SDKFrameLogin.getInstance()));
        // The logged-in uid must be the server's account, and the password is kept on the current
        // user.
        assertEquals(server.accountByName("player01").uid, current().getUid());
        assertEquals("secret12", current().getPassword());
        // The password goes in the POST body; the URL carries no parameters.
        assertEquals("POST", server.lastRequest("user_login").method());
        assertNull(server.lastRequest("user_login").query());
    }

    /** A POST body given as text reaches the server as UTF-8. */
    @Test
    public void postedTextKeepsItsCharacters() {
        initGame();
        // The non-ASCII nickname would change under any other charset; the null third argument is
        // passed as-is.
        HttpUtils.httpPost(server.apiUrl("user_check_user"), "nickname=李四", null);
        waitFor(() -> server.lastRequest("user_check_user") != null);
        assertEquals("李四", server.lastRequest("user_check_user").param("nickname"));
    }

    @Test
    public void phoneWithPasswordLandsInServerWindow() {
        String uid = server.addPhoneAccount("13800138000", "secret12").uid;
        server.setIdentity(uid, "Zhang San", "11010519491231002X");
        openAccountLogin();
        login("13800138000", "secret12");
        waitLanded(false);
        // The number goes out as the "phone" parameter, and the key gets a "phone:" prefix, as an
        // email gets "email:" below.
        assertEquals("13800138000", server.lastRequest("user_login").param("phone"));
        assertEquals("phone:13800138000", current().getKey());
    }

    @Test
    public void apiUserLoginRegistersByEmailAndReportsImageCode() {
        // The switch goes into the server config before initGame runs.
        server.config().put("extend.onApiLogin", 1);
        initGame();
        final List<String> results = new ArrayList<>();
        // Refused before any request: too short to be an account.
        assertTrue(SDK.userLogin("ab", "secret12", null, false, (code, msg) -> results.add("login" + code), null));
        assertEquals("[login-3]", results.toString());
        results.clear();
        // The fourth argument true shows up as isRegister=1 in the request, and success fires
        // neither callback, so results stays empty.
        assertTrue(SDK.userLogin("Mail.User@example.com", "secret12", null, true,
                (code, msg) -> results.add("login" + code), (type, code, msg, img) -> results.add(type + code)));
        waitLanded(true);
        assertTrue(results.isEmpty());
        assertEquals("email:Mail.User@example.com", current().getKey());
        assertEquals("1", server.lastRequest("user_login").param("isRegister"));

        // The next login from this device gets an image-code challenge.
        server.requireImageCode(device(), true);
        assertTrue(SDK.userLogin("player02", "secret12", null, false,
                (code, msg) -> results.add("login" + code), (type, code, msg, img) -> results.add(type + code + (img.length > 0))));
        waitFor(() -> !results.isEmpty());
        // The callback gives the type "LoginUsername", code 1 and non-empty image bytes.
        assertEquals("LoginUsername1true", results.get(0));
        // The count stays at the one email login, so the challenged attempt sent no user_login
        // request.
        assertEquals(1, server.requests("user_login").size());
    }
}
