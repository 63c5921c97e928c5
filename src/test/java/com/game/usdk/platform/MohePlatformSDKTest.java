/*
 * Exercises MohePlatformSDK through the calls the aggregator host makes (init, login, pay,
 * payPlatform, logout, exit, reportData and the Activity lifecycle), then checks the SDK windows,
 * the requests recorded by the inherited game server and the callbacks collected in the inherited
 * events list. Before each test, setUpHost fills the GameUSDK singleton and builds a fresh
 * plug-in, and after each test tearDownPlugin resets the plug-in's static state. Most tests start
 * with loginAndEnterGame, which needs init to finish before login and then walks the guest login
 * through the pre-login and server windows.
 */
package com.game.usdk.platform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDK;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKTestCase;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import gameserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** P1-P5: MohePlatformSDK as the aggregator host calls it, on the SDK's own windows and the stand-in. */
public class MohePlatformSDKTest extends SDKTestCase {

    /**
     * Rebuilt in setUpHost, so no test sees another's instance.
     */
    private MohePlatformSDK plugin;
    /**
     * Set only by the login listener in loginAndEnterGame; that helper waits until it is non-null.
     */
    private GameUser user;
    /**
     * GameUPayListener declares no methods, so an empty anonymous class is a complete listener.
     */
    private final GameUPayListener payListener = new GameUPayListener() { };

    /** The host's part before init: params, switch-account listener, plat, the plug-in. */
    @Before
    public void setUpHost() {
        // The app id is the only param put; GameUSDK.getAppId() returns it and every other key
        // reads as null.
        GameUSDK.getInstance().setParams(new GameUParams().put(GameUParams.KEY_APP_ID, "1001"));
        // Records "switch" in events, which logoutReachesSwitchAccountListener looks for;
        // initFailsWithoutSwitchAccountListener replaces this with null.
        GameUSDK.getInstance().setSwitchAccountListener(() -> events.add("switch"));
        // GameUSDK is a process-wide singleton, so the previous test's logged-in user would
        // otherwise still be there.
        GameUSDK.getInstance().setGameUser(null);
        SDK.setPlat(SDKPlatType.Official);
        grantPermissions();
        // Must come after the host setup above, because Platform's constructor initialises
        // DataReportManager from this activity.
        plugin = new MohePlatformSDK(activity);
    }

    /** MohePlatformSDK keeps its listeners and puid in static fields: forget them between tests. */
    @After
    public void tearDownPlugin() throws Exception {
        // Final statics are skipped because Field.set cannot write a static final field and would
        // throw.
        for (Field field : MohePlatformSDK.class.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /**
     * Writes "initSuccess" or "initFail:<code>" into events, so a test can compare the whole
     * sequence as one string, e.g. "[initFail:-1]".
     */
    private GameUInitListener initListener() {
        return new GameUInitListener() {
            public void initSuccess() { events.add("initSuccess"); }
            public void initFail(int code, String msg) { events.add("initFail:" + code); }
        };
    }

    /** Guest button on the pre-login window, then the server window's enter button. */
    private void loginAndEnterGame() {
        server.config().put("extend.offBindWin", 1);
        plugin.init(activity, initListener());
        // Login starts only after initSuccess; calling login earlier would run against SDK data
        // that has not loaded yet.
        waitFor(() -> events.contains("initSuccess"));
        plugin.login(activity, new GameULoginListener() {
            public void loginSuccess(GameUser u) { user = u; events.add("login:" + u.getUid()); }
            public void loginFail(int code, String msg) { events.add("loginFail:" + code); }
        });
        // The guest button exists only once the pre-login window is on screen.
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(activity.findViewById(R.id.imageView_alogin));
        // A non-empty name shows that the server window has its data, so the enter button has
        // something to enter with.
        waitFor(() -> SDKFrameServer.getInstance().isShowing()
                && ((TextView) activity.findViewById(R.id.textView_name)).getText().length() > 0);
        ((ToggleButton) activity.findViewById(R.id.toggleButton_agree)).setChecked(true);
        click(activity.findViewById(R.id.imageButton_enter));
        waitFor(() -> user != null);
    }

    /**
     * Returns the messages logged under tag "GameUSDK" in the order they were logged, without tag
     * or level.
     */
    private static List<String> hostLog() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameUSDK")) out.add(item.msg);
        return out;
    }

    // ------------------------------------------------------------------------------------ P1

    @Test
    public void initSucceedsOnceGameInfoHasLoaded() {
        plugin.init(activity, initListener());
        // init returns before its listener runs, so at this point events is still empty.
        assertTrue(events.isEmpty());
        waitFor(() -> events.contains("initSuccess"));
        assertTrue(SDKCore.isLoadData());
        assertEquals("[initSuccess]", events.toString());
    }

    @Test
    public void initFailsWithoutSwitchAccountListener() {
        // Overrides the listener set in setUpHost, leaving the host without one.
        GameUSDK.getInstance().setSwitchAccountListener(null);
        plugin.init(activity, initListener());
        settle();
        assertEquals("[initFail:-1]", events.toString());
        // Without the listener, init fails before any game_app_info request is sent.
        assertTrue(server.requests("game_app_info").isEmpty());
    }

    // ------------------------------------------------------------------------------------ P2

    @Test
    public void loginShowsLoginWindowAndEnterGameReachesHost() {
        loginAndEnterGame();
        // The guest account the server created during this login; its uid is both the host uid and
        // the puid.
        String uid = server.accounts().get(0).uid;
        assertTrue(events.contains("login:" + uid));
        assertSame(user, GameUSDK.getInstance().getGameUser());
        assertEquals(uid, user.getPuid());
        // payExtData is a protected field of Platform, and this test lives in the same package, so
        // it can read it directly.
        assertEquals("{\"userId\":\"" + uid + "\"}", plugin.payExtData);
        // The token is the SDK's play data, Base64-encoded.
        String play = new String(Base64.decode(user.getToken(), Base64.DEFAULT));
        assertTrue(play, play.contains("uid=" + uid));
        // The space in "Guest <uid>" comes back as "+" because the decoded play data is
        // URL-encoded.
        assertTrue(play, play.contains("nickname=Guest+" + uid)); // values are URL-encoded
        assertTrue(SDKFrameFloating.getInstance().isShowing());
    }

    // ------------------------------------------------------------------------------------ P3

    @Test
    public void payOpensRechargeWindow() {
        loginAndEnterGame();
        // The sid the game entered with, which is then passed as the order's server id.
        String sid = server.lastRequest("game_enter_game").param("sid");
        plugin.pay(activity, new GameUOrder().setServerId(Long.parseLong(sid)).setMoneyAmount(6).setRoleId(9)
                .setRoleName("hero").setGuildId("g1").setGuildName("Guild").setExt("order-1"), payListener);
        waitFor(() -> SDKFrameRecharge.getInstance().isShowing());
        screenshot("p3_recharge");
        // The amount from the order, 6, appears in the recharge window and is also sent as rmb to
        // game_pay_switch.
        assertEquals("6", ((TextView) activity.findViewById(R.id.textView_rmb)).getText().toString());
        assertEquals("6", server.lastRequest("game_pay_switch").param("rmb"));
    }

    @Test
    public void paydataMissingKeysTakeDefaults() {
        loginAndEnterGame();
        String sid = server.lastRequest("game_enter_game").param("sid");
        // With both WeChat switches off and ali on, the recharge button should send a pay_ali
        // request.
        server.setPaySwitch("wechat", 0);
        server.setPaySwitch("wechat_mweb", 0);
        server.setPaySwitch("ali", 1);
        // No sid, guild or ext: sid 0 falls back to the entered server, ext is left out.
        plugin.payPlatform(activity, null, null,
                "{\"paydata\":{\"moneyAmount\":6,\"playerId\":9,\"player_name\":\"hero\"}}", payListener);
        waitFor(() -> SDKFrameRecharge.getInstance().isShowing());
        click(activity.findViewById(R.id.button_recharge));
        waitFor(() -> server.lastRequest("pay_ali") != null);
        RecordedRequest pay = server.lastRequest("pay_ali");
        assertEquals(sid, pay.param("sid"));
        assertEquals("9", pay.param("player_id"));
        // ext was absent from paydata, so the pay request carries no ext parameter.
        assertNull(pay.param("ext"));
        SDKFrameRecharge.hide();

        // No moneyAmount: 0 is refused and no window opens.
        server.clearRequests();
        // moneyAmount is missing here, so it defaults to 0.
        plugin.payPlatform(activity, null, null, "{\"paydata\":{\"playerId\":9,\"player_name\":\"hero\"}}", payListener);
        settle();
        assertFalse(SDKFrameRecharge.getInstance().isShowing());
        assertTrue(server.requests("game_pay_switch").isEmpty());
    }

    // ------------------------------------------------------------------------------------ P4

    @Test
    public void logoutReachesSwitchAccountListener() {
        loginAndEnterGame();
        // Passes a null listener, which the test relies on being accepted.
        plugin.logout(activity, null);
        settle();
        assertTrue(events.contains("switch"));
        assertNull(GameUSDK.getInstance().getGameUser());
        // After logout, the fast-login window replaces the floating button.
        assertTrue(SDKFrameFastLogin.getInstance().isShowing());
        assertFalse(SDKFrameFloating.getInstance().isShowing());
        screenshot("p4_after_logout");
    }

    @Test
    public void exitShowsHostDialog() {
        GameUExitListener exit = new GameUExitListener() {
            public void exitSuccess() { events.add("exit:ok"); }
            public void exitCancel() { events.add("exit:cancel"); }
        };
        // Dialogs are read back with ShadowAlertDialog.getLatestDialog().
        plugin.exit(activity, exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screenshot(dialog.getWindow().getDecorView(), "p4_exit_dialog", 720, 720);
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // A second exit opens a new dialog, which is confirmed this time; events must record
        // cancel first, then ok.
        plugin.exit(activity, exit);
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("[exit:cancel, exit:ok]", events.toString());
    }

    // ------------------------------------------------------------------------------------ P5

    @Test
    public void reportDataKeepsOnlyRoleTypes() {
        // All five types are reported, but only 1001 and 1005 are expected to produce an "ignore!"
        // log line.
        for (int type : new int[]{1002, 1003, 1004, 1001, 1005}) plugin.reportData(new GameUGameData(type));
        List<String> log = hostLog();
        assertFalse(log.toString(), log.contains("[Mohe] log: data type :1002,ignore!"));
        assertFalse(log.contains("[Mohe] log: data type :1003,ignore!"));
        assertFalse(log.contains("[Mohe] log: data type :1004,ignore!"));
        assertTrue(log.contains("[Mohe] log: data type :1001,ignore!"));
        assertTrue(log.contains("[Mohe] log: data type :1005,ignore!"));

        // Both calls should only write their name to the host log.
        plugin.queryAntiAddiction(activity, null);
        plugin.showFXRealNameView();
        assertTrue(hostLog().contains("[Mohe] log: queryAntiAddiction"));
        assertTrue(hostLog().contains("[Mohe] log: showFXRealNameView"));
    }

    @Test
    public void lifecycleReachesSDK() {
        loginAndEnterGame();
        // Pausing hides the floating button and resuming shows it again.
        plugin.onPause();
        assertFalse(SDKFrameFloating.getInstance().isShowing());
        plugin.onStop();
        plugin.onRestart();
        plugin.onResume();
        assertTrue(SDKFrameFloating.getInstance().isShowing());

        Intent intent = new Intent("com.example.NEW");
        plugin.onNewIntent(intent);
        // onNewIntent must install the intent on the activity itself, not a copy.
        assertSame(intent, activity.getIntent());

        // The floating button is placed again (a new layout) when the orientation flips.
        View ball = activity.findViewById(R.id.group_floating);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        plugin.onConfigurationChanged(landscape);
        assertNotSame(ball, activity.findViewById(R.id.group_floating));

        // Cleared first, so the wait below succeeds only on a game_app_info request sent after
        // onActivityResult.
        server.clearRequests();
        plugin.onActivityResult(1001, 0, null);
        waitFor(() -> !server.requests("game_app_info").isEmpty());

        plugin.onDestroy();
        // After onDestroy, the floating singleton is gone and getInstance() returns null.
        assertNull(SDKFrameFloating.getInstance());
    }
}
