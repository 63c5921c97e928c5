package com.brinofen.msdk;

import com.brinofen.msdk.wxapi.WXEntry;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J17 the WeChat mini program and pay API calls on the real OpenSDK, with no WeChat app here. */
public class WeChatExtrasTest extends SDKTestCase {

    @Test
    public void miniProgramAndPayApiWithoutTheWechatApp() {
        assertNull(SDK.createPayWXAPI(activity));
        initGame();
        // The login API is made (unregistered); the pay API must register, which needs the app.
        assertTrue(WXEntry.isRegisterApi());
        assertFalse(SDK.wxIsInstalled());
        assertNull(SDK.createPayWXAPI(activity));

        List<Integer> launched = new ArrayList<>();
        SDKInterface.OnLaunchMiniProgram call = (code, msg, ext) -> launched.add(code);
        assertFalse(SDK.wxLaunchMiniProgram("gh_d43f693ca31f", "?foo=bar", 0, "from-game", call));
        assertFalse(SDK.wxLaunchMiniProgram("  ", "?foo=bar", null, null, call));
        settle();
        assertTrue(launched.isEmpty());
        assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
