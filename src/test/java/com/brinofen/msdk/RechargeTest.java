/*
 * Exercises in-game recharge against the game server, and every test enters the game first.
 * SDK.Recharge queries game_pay_switch and opens the recharge window with its pay types and
 * discount. The recharge button then places an order. The order's reply either starts WeChat app
 * pay, opens the pay-result page beside a WeChat H5 or Alipay WAP activity, shows an error toast,
 * or opens the limit dialog. Orders carry the player's server and player id.
 */
package com.brinofen.msdk;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brinofen.msdk.aliapi.AlipayWapDirectActivity;
import com.brinofen.msdk.frame.SDKDialogLimit;
import com.brinofen.msdk.frame.SDKFramePayResult;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.wxapi.WXPayMWEBActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gameserver.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14 recharge: the switch, the window, each pay type, the result page and the limit dialog. */
public class RechargeTest extends InGameTestCase {

    @Test
    public void rechargeWindowPaysByWechatH5AndAlipay() throws Exception {
        // A discount of 95 appears as 9.5 in tv_discount below.
        server.setDiscount(95);
        enterGame();
        // The call returns true here, whereas zero rmb, a zero player id or a blank name give
        // false, as the overload test shows.
        assertTrue(SDK.Recharge(6, 1001L, "Hero", "7", "Guild", "ext-1"));
        SDKFrameRecharge recharge = openedWindow();
        assertEquals("6", text(in(recharge, R.id.textView_rmb)));
        assertEquals("9.5", text(in(recharge, R.id.tv_discount)));
        assertEquals(View.VISIBLE, in(recharge, R.id.g_discount).getVisibility());
        // The default list has app WeChat and Alipay; the H5 entry only appears after "more" is
        // tapped.
        assertEquals(Arrays.asList(WECHAT, ALI), payTypes(recharge));
        screenshot("recharge");

        // WeChat app pay: the order is made, then the real OpenSDK finds no WeChat app.
        click(in(recharge, R.id.button_recharge));
        // The toast joins the syserror prefix, code -1 and the call-fail text. The order was still
        // made, with method wechat and the ext passed to Recharge.
        waitFor(() -> (str(R.string.frame_weipay_syserror_code) + "-1" + str(R.string.frame_weipay_call_fail)).equals(lastToast()));
        assertEquals("wechat", server.lastOrder().method);
        assertEquals("ext-1", server.lastOrder().ext);

        // WeChat H5 from "more pay types": the result page opens under WXPayMWEBActivity.
        click(in(recharge, R.id.imageView_more));
        assertEquals(Arrays.asList(WECHAT, WECHAT_H5, ALI), payTypes(recharge));
        pick(recharge, WECHAT_H5);
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> SDKFramePayResult.getInstance().isShowing());
        assertFalse(recharge.isShowing());
        // The result page loads the order's result URL plus is_embed=1. The H5 activity loads the
        // mweb URL and sends that same result URL as its Referer header.
        Order order = server.lastOrder();
        String result = server.baseUrl() + "/pay/result?order=" + order.id;
        assertEquals(result + "&is_embed=1", shadowOf(webOf(in(SDKFramePayResult.getInstance(), R.id.group_web))).getLastLoadedUrl());
        screenshot("pay_result");
        WXPayMWEBActivity h5 = started(WXPayMWEBActivity.class);
        WebView h5Web = webOf(h5.findViewById(R.id.group_web));
        assertEquals(server.baseUrl() + "/pay/mweb?order=" + order.id, shadowOf(h5Web).getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", result), shadowOf(h5Web).getLastAdditionalHttpHeaders());
        screenshot(h5.getWindow(), "wx_h5_pay");
        // A volume key leaves the page open; a weixin link hands over to the app (the String
        // overload is the one Android 4.4 calls).
        h5.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(h5.isFinishing());
        // True means the WebView does not load the weixin link itself, and the activity finishes
        // after handing the link over.
        assertTrue(shadowOf(h5Web).getWebViewClient().shouldOverrideUrlLoading(h5Web, "weixin://wap/pay?prepayid=1"));
        assertTrue(h5.isFinishing());
        // Backing out closes the result page; the recharge window was already hidden when the
        // result page opened.
        click(in(SDKFramePayResult.getInstance(), R.id.imageView_backOff));
        assertFalse(SDKFramePayResult.getInstance().isShowing());

        // Alipay WAP: the page's cancel link ends the activity with -91.
        assertTrue(SDK.Recharge(6, 1001L, "Hero", "7", "Guild", "ext-1"));
        recharge = openedWindow();
        pick(recharge, ALI);
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> SDKFramePayResult.getInstance().isShowing());
        AlipayWapDirectActivity ali = started(AlipayWapDirectActivity.class);
        WebView aliWeb = webOf(ali.findViewById(R.id.group_web));
        String payUrl = shadowOf(aliWeb).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/pay/ali?order=" + server.lastOrder().id, payUrl);
        screenshot(ali.getWindow(), "alipay");
        ali.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(ali.isFinishing());
        // First the WebResourceRequest overload gets the cancel link, which finishes the activity
        // with result -91. Then the String overload gets it, after which the latest toast is the
        // cancel text.
        assertTrue(shadowOf(aliWeb).getWebViewClient().shouldOverrideUrlLoading(aliWeb, request(cancelLink(payUrl))));
        assertTrue(ali.isFinishing());
        assertEquals(-91, shadowOf(ali).getResultCode());
        assertTrue(shadowOf(aliWeb).getWebViewClient().shouldOverrideUrlLoading(aliWeb, cancelLink(payUrl)));
        assertEquals(str(R.string.frame_alipay_fail_cancel), lastToast());
        // Three orders in all: WeChat app, WeChat H5 and Alipay, since the failed app pay still
        // created its order.
        assertEquals(3, server.orders().size());
    }

    @Test
    public void everyOverloadOrdersForThePlayersServer() {
        enterGame();
        // The four overloads in turn ask for 6, 7, 8 and 9. The two with a leading 3L take it as
        // the first argument, and only the two given an ext string pass one into the order.
        Runnable[] calls = {
                () -> assertTrue(SDK.Recharge(6, 1001L, "Hero", "7", "Guild", "e1")),
                () -> assertTrue(SDK.Recharge(7, 1001L, "Hero", "7", "Guild")),
                () -> assertTrue(SDK.Recharge(3L, 8, 1001L, "Hero", "7", "Guild")),
                () -> assertTrue(SDK.Recharge(3L, 9, 1001L, "Hero", "7", "Guild", "e4"))};
        // Index i pairs each call with its expected ext, and rmb is checked as 6 + i, so call 2
        // must order 8.
        String[] ext = {"e1", null, null, "e4"};
        for (int i = 0; i < calls.length; i++) {
            // The count is taken before the call, so the wait below ends exactly when this call's
            // order exists.
            int orders = server.orders().size();
            calls[i].run();
            SDKFrameRecharge recharge = openedWindow();
            click(in(recharge, R.id.button_recharge));
            waitFor(() -> server.orders().size() == orders + 1);
            Order order = server.lastOrder();
            assertEquals(6 + i, order.rmb);
            assertEquals(ext[i], order.ext);
            assertEquals(playUser.getSid().intValue(), order.sid);
            assertEquals("1001", order.playerId);
            // Lets the order's reply be handled before the window is closed, so it does not land
            // in the next round.
            settle();
            click(in(recharge, R.id.imageView_backOff));
            assertFalse(recharge.isShowing());
        }
        // Each refused call returns false. The total of 4 game_pay_switch requests shows none of
        // these three reached the server.
        assertFalse(SDK.Recharge(0, 1001L, "Hero", "7", "Guild"));
        assertFalse(SDK.Recharge(6, 0L, "Hero", "7", "Guild"));
        assertFalse(SDK.Recharge(6, 1001L, "  ", "7", "Guild"));
        assertEquals(4, server.requests("game_pay_switch").size());
    }

    @Test
    public void switchAndDiscountRules() {
        server.setPaySwitch("wechat", 0);
        server.setDiscount(100);
        enterGame();
        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        SDKFrameRecharge recharge = openedWindow();
        // Without app pay the default page lists H5; a discount of 100 (no discount) is not shown.
        assertEquals(Arrays.asList(WECHAT_H5, ALI), payTypes(recharge));
        assertEquals(View.INVISIBLE, in(recharge, R.id.g_discount).getVisibility());
        click(in(recharge, R.id.imageView_backOff));

        // A -3 reply to the switch query names the bad parameter, and the toast is the param-error
        // text followed by that name, rmb.
        server.failNext("game_pay_switch", -3, "rmb");
        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        waitFor(() -> (str(R.string.frame_recharge_param_error) + "rmb").equals(lastToast()));
    }

    @Test
    public void orderRepliesAndTheirErrors() {
        enterGame();
        SDK.Recharge(6, 1001L, "Hero", "7", "Guild");
        SDKFrameRecharge recharge = openedWindow();
        // A pay_wechat reply missing a field cannot be read.
        server.failNext("pay_wechat", 1, "ok", Collections.singletonMap("appid", "wx1"));
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> (str(R.string.frame_weipay_syserror_code) + "-1ok").equals(lastToast()));
        // Code 0 is a refusal, and the toast is the fail text plus the server's message.
        server.failNext("pay_wechat", 0, "closed");
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> (str(R.string.frame_weipay_fail) + "closed").equals(lastToast()));

        click(in(recharge, R.id.imageView_more));
        pick(recharge, WECHAT_H5);
        // A -3 reply from pay_wechat_mweb is a parameter error, here naming sid.
        server.failNext("pay_wechat_mweb", -3, "sid");
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> (str(R.string.frame_weipay_param_error) + "sid").equals(lastToast()));

        // An Alipay reply without pay_url opens nothing.
        pick(recharge, ALI);
        // Code 1 with a referer but no pay_url gives the Alipay syserror toast with -1.
        server.failNext("pay_ali", 1, "ok", Collections.singletonMap("referer", server.baseUrl() + "/pay/result?order=x"));
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> (str(R.string.frame_alipay_syserror_code) + "-1ok" + str(R.string.frame_alipay_call_fail)).equals(lastToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rechargeLimitsOpenTheLimitDialog() {
        enterGame();
        SDK.Recharge(60, 1001L, "Hero", "7", "Guild");
        SDKFrameRecharge recharge = openedWindow();
        // Limit 3021 with 5000 usable: the dialog shows the monthly-limit message and 50.00 in
        // tv_usable.
        server.payLimit(3021, 5000);
        click(in(recharge, R.id.button_recharge));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SDKDialogLimit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(recharge.isShowing());
        assertEquals("over the monthly recharge limit", text(dialog.findViewById(R.id.tv_msg)));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.g_usable).getVisibility());
        assertEquals("50.00", text(dialog.findViewById(R.id.tv_usable)));
        screenshot(dialog.getWindow(), "recharge_limit");
        click(dialog.findViewById(R.id.button_yes));
        assertFalse(dialog.isShowing());
        // Closing this dialog keeps the player in the game: the enter event stands and no exit
        // event follows.
        assertTrue(events.contains("enter:" + playUser.getUid()) && !events.contains("exit"));

        // 3020 carries no usable amount.
        server.payLimit(3020, null);
        SDK.Recharge(60, 1001L, "Hero", "7", "Guild");
        click(in(openedWindow(), R.id.button_recharge));
        // The wait needs a dialog other than the first, which stays the latest until another
        // opens. With 3020, g_usable is GONE.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.g_usable).getVisibility());
    }

    /** The href of the Alipay page's cancel link, read from the page the stand-in serves. */
    private static String cancelLink(String page) throws Exception {
        // Fetches the page over HTTP and reads it as one token, since the \A delimiter only
        // matches at the start of the input.
        try (InputStream in = new URL(page).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // Matches the first id="cancel" attribute followed directly by href; group 1 is the
            // href value.
            Matcher m = Pattern.compile("id=\"cancel\" href=\"([^\"]+)\"").matcher(s.useDelimiter("\\A").next());
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** The request a tap on a link gives the WebViewClient. */
    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers; only getUrl carries
        // the link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
