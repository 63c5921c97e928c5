/*
 * Tests the web pages opened from the SDK windows and the JavaScript bridge inside them. The help
 * page's back, forward, reload and close buttons are driven through the ShadowWebView's history
 * and its WebViewClient callbacks. protocolAndRechargeHelp walks from the pre-login window through
 * a guest login to the server window's protocol page and the recharge window's help page, and
 * assertPage checks each url. The bridge test fetches the "sdk_interface" object with bridgeOf and
 * calls it through fromPage on a separate thread.
 */
package com.brinofen.msdk;

import android.view.View;
import android.webkit.WebView;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFrameLogin;
import com.brinofen.msdk.frame.SDKFramePayResult;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.brinofen.msdk.frame.SDKWebActivity;
import com.brinofen.msdk.frame.utils.WebViewJsInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20 the help, protocol and recharge help pages, SDKWebActivity's buttons and the page bridge. */
public class WebPagesTest extends InGameTestCase {

    @Test
    public void helpPageButtonsProtocolAndRechargeHelp() {
        server.config().put("extend.offBindWin", 1);
        initGame();
        SDK.showWindow();
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(in(SDKFramePreLogin.getInstance(), R.id.imageView_ulogin));
        click(in(SDKFrameLogin.getInstance(), R.id.imageView_help));
        SDKWebActivity help = started(SDKWebActivity.class);
        WebView web = webOf(help.findViewById(R.id.group_web));
        ShadowWebView page = shadowOf(web);
        assertPage("static_help", page.getLastLoadedUrl());
        screenshot(help.getWindow(), "web_help");

        // A link followed inside the page: back shows, then forward, reload and close.
        page.pushEntryToHistory(page.getLastLoadedUrl());
        page.pushEntryToHistory(server.apiUrl("static_find_pwd"));
        // Reporting the visited history lets the activity update its buttons: back becomes visible
        // and forward stays invisible.
        page.getWebViewClient().doUpdateVisitedHistory(web, server.apiUrl("static_find_pwd"), false);
        assertEquals(View.VISIBLE, help.findViewById(R.id.imageView_goBack).getVisibility());
        assertEquals(View.INVISIBLE, help.findViewById(R.id.imageView_goForward).getVisibility());
        click(help.findViewById(R.id.imageView_goBack));
        // A page start after going back shows the forward button.
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, help.findViewById(R.id.imageView_goForward).getVisibility());
        click(help.findViewById(R.id.imageView_goForward));
        click(help.findViewById(R.id.imageView_reload));
        // Each button press produces exactly one matching WebView call.
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, page.getGoForwardInvocations());
        assertEquals(1, page.getReloadInvocations());
        click(help.findViewById(R.id.imageView_close));
        assertTrue(help.isFinishing());

        // Leaves the login window for the pre-login window, which protocolAndRechargeHelp waits
        // for.
        click(in(SDKFrameLogin.getInstance(), R.id.imageView_back_off));
        protocolAndRechargeHelp("static_protocol", "static_recharge_help");
    }

    @Test
    public void withoutTheLogoProtocolAndRechargeHelpHaveTheirOwnPages() {
        // hideLogo switches both pages to their *_hide endpoints.
        server.config().put("extend.offBindWin", 1).put("extend.hideLogo", 1);
        initGame();
        SDK.showWindow();
        protocolAndRechargeHelp("static_protocol_hide", "static_recharge_help_hide");
    }

    @Test
    public void pageBridgeClosesTheResultPageAndLogsOut() throws Exception {
        enterGame();
        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        SDKFrameRecharge recharge = openedWindow();
        pick(recharge, ALI);
        click(in(recharge, R.id.button_recharge));
        SDKFramePayResult result = SDKFramePayResult.getInstance();
        waitFor(result::isShowing);
        WebViewJsInterface bridge = bridgeOf(webOf(in(result, R.id.group_web)));
        // closeView returns true and hides the pay result window.
        assertTrue(fromPage(() -> bridge.closeView("")));
        waitFor(() -> !result.isShowing());

        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        click(in(openedWindow(), R.id.imageView_help));
        WebViewJsInterface page = bridgeOf(webOf(started(SDKWebActivity.class).findViewById(R.id.group_web)));
        String uid = playUser.getUid();
        // A uid that is not the player's returns false and keeps the login.
        assertFalse(fromPage(() -> page.logout("100999")));
        assertTrue(SDKCore.isLoginState());
        // The matching uid logs out: the fast-login window shows, the recharge window closes, and
        // one "exit" event is recorded. Calling it again then returns false.
        assertTrue(fromPage(() -> page.logout(uid)));
        waitFor(() -> SDKFrameFastLogin.getInstance().isShowing());
        assertFalse(SDKFrameRecharge.getInstance().isShowing());
        assertFalse(SDKCore.isLoginState());
        assertEquals(1, events.stream().filter("exit"::equals).count());
        assertFalse(fromPage(() -> page.logout(uid)));
    }

    private void assertPage(String key, String url) {
        // The url must be the endpoint followed by '?', carry gid=1001, and never include
        // session=.
        assertTrue(url, url.startsWith(server.apiUrl(key) + "?") && url.contains("gid=1001"));
        assertFalse(url, url.contains("session="));
    }

    private static String pageOf(SDKWebActivity web) {
        return shadowOf(webOf(web.findViewById(R.id.group_web))).getLastLoadedUrl();
    }

    /** From the pre-login window: the server window's protocol, then the recharge window's help. */
    private void protocolAndRechargeHelp(String protocol, String rechargeHelp) {
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(in(SDKFramePreLogin.getInstance(), R.id.imageView_alogin));
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        click(in(SDKFrameServer.getInstance(), R.id.imageView_reading_protocol));
        assertPage(protocol, pageOf(started(SDKWebActivity.class)));
        enterFromServerWindow();
        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        click(in(openedWindow(), R.id.imageView_help));
        assertPage(rechargeHelp, pageOf(started(SDKWebActivity.class)));
    }

    private static WebViewJsInterface bridgeOf(WebView web) {
        return (WebViewJsInterface) shadowOf(web).getJavascriptInterface("sdk_interface");
    }

    /** Page script calls the bridge on the WebView's own thread, not the main one. */
    private static boolean fromPage(Callable<Boolean> call) throws Exception {
        // The call runs on a thread named JavaBridge. get blocks until it finishes and rethrows
        // its failure wrapped in ExecutionException.
        FutureTask<Boolean> task = new FutureTask<>(call);
        new Thread(task, "JavaBridge").start();
        return task.get();
    }
}
