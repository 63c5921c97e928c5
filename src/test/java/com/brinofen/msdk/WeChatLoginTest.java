/*
 * WeChat login tests on a device without the WeChat app. Tapping the WeChat button starts no
 * activity and sends no request. Handing LoginModel.wxLogin a code then logs in as a WeChat user
 * and stores the account. With onApiLogin set, SDK.loginWX returns false and never calls back,
 * while guest login still works.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.plugin.SQLiteData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9: WeChat login on the real OpenSDK, on a device without the WeChat app. */
public class WeChatLoginTest extends LoginCase {

    @Test
    public void buttonStartsNothingAndWeChatsAnswerLogsIn() {
        initGame();
        assertTrue(SDK.wxIsRegister());
        assertFalse(SDK.wxIsInstalled());
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        // Cleared here so the empty-request check below covers only the button tap.
        server.clearRequests();
        click(view(R.id.imageView_weixin));
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(server.requests().isEmpty());

        // What WXEntry.onSendAuth hands on once WeChat answers with a code.
        LoginModel.wxLogin(" wx-code-1 ");
        waitFor(SDKCore::isLoginState);
        // The code is trimmed before it is sent as wx_code.
        assertEquals("wx-code-1", server.lastRequest("user_login_wx").param("wx_code"));
        assertEquals(Integer.valueOf(SDKUser.LoginType_WX), current().getLoginType());
        assertTrue(new SQLiteData(activity).loadUser().containsKey(current().getKey()));
        // Once logged in, showing the window lands the player straight away.
        SDK.showWindow();
        waitLanded(true);
    }

    @Test
    public void apiLoginWxAnswersFalseAndLeavesLoginFree() {
        server.config().put("extend.onApiLogin", 1);
        initGame();
        // loginWX returns false. Its callback is checked at the end, after the guest login has
        // landed, so any late call would show up in events.
        assertFalse(SDK.loginWX((code, msg) -> events.add("loginWX" + code)));
        assertTrue(SDK.loginAnonymity((code, msg) -> events.add("guest" + code)));
        waitLanded(true);
        assertFalse(events.toString().contains("loginWX"));
    }
}
