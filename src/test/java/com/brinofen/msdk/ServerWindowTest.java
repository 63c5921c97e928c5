/*
 * Tests the server-selection window and the server list, entering the game, the offSvrWin switch,
 * and how GameModel parses server replies. Each test scripts the fake server (setServerState,
 * setRecommended, and failNext to set the next reply of an endpoint). It then drives the windows
 * through PlayerFlow helpers and asserts on the toasts, requests and playUser that result. The
 * name helper reads the selected server label. adapterRows lays out the view and counts the list's
 * adapter rows, and row builds an ordered reply row from alternating keys and values.
 */
package com.brinofen.msdk;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.brinofen.msdk.frame.SDKFrameServerList;
import com.brinofen.msdk.frame.SDKWebActivity;
import com.brinofen.msdk.model.GameModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the server window and server list, enter game, offSvrWin, and GameModel's parsing under them. */
public class ServerWindowTest extends PlayerFlow {

    @Test
    public void pickServerFromListBothWaysAndEnterGame() {
        // turn(false) sets the orientation the first list snapshot names "land"; turn(true) below
        // switches to the one named "port".
        turn(false);
        guestAtServerWindow(); // no recent server yet: the recommended one (S2) is offered
        assertEquals("S2 Ember", name());
        screenshot("server");
        // Entering before agreeing only shows the need-agree toast; no game_enter_game request is
        // sent.
        click(find(R.id.imageButton_enter));
        assertEquals(str(R.string.frame_login_need_agree), lastToast());
        assertTrue(server.requests("game_enter_game").isEmpty());
        click(find(R.id.imageView_reading_protocol));
        // The protocol link starts SDKWebActivity with a url made of the static_protocol endpoint
        // followed by a query string.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SDKWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith(server.apiUrl("static_protocol") + "?"));

        click(find(R.id.group_server));
        waitFor(() -> SDKFrameServerList.getInstance().isShowing());
        tapText("Group 2 (S4-S6)");
        waitFor(() -> adapterRows() == 2); // S6 S5 | S4, two to a row
        snap(activity.getWindow().getDecorView(), "server_list_land");

        turn(true);
        assertTrue(SDKFrameServerList.getInstance().isShowing());
        assertEquals(3, adapterRows()); // rebuilt for portrait with its groups and servers, one to a row
        snap(activity.getWindow().getDecorView(), "server_list_port");
        tapText(str(R.string.sdk_server_group_recommend));
        // The recommended group lists a single row.
        waitFor(() -> adapterRows() == 1);
        tapText("Group 2 (S4-S6)");
        waitFor(() -> adapterRows() == 3);
        tapText("S4 Gale");
        assertEquals("S4 Gale", name());
        click(find(R.id.toggleButton_agree));
        click(find(R.id.imageButton_enter));
        // S4 is refused with the maintenance toast, so the window stays and no game is entered.
        assertEquals(str(R.string.frame_sdk_server_maintain), lastToast());

        click(find(R.id.group_server));
        waitFor(() -> SDKFrameServerList.getInstance().isShowing());
        tapText("S6 Iris");
        click(find(R.id.toggleButton_agree)); // the window is built anew each time it shows
        click(find(R.id.imageButton_enter));
        waitFor(() -> playUser != null);
        assertEquals(Integer.valueOf(6), playUser.getSid());
        assertEquals("6", server.lastRequest("game_enter_game").param("sid"));
        // The first recorded event is skipped. After it comes exactly one "enter:" event carrying
        // the current SDK user's uid.
        assertEquals(Arrays.asList("enter:" + SDKCore.getCurrUser().getUid()), events.subList(1, events.size()));
        assertFalse(SDKFrameServer.getInstance().isShowing());
        assertTrue(SDKFrameFloating.getInstance().isShowing());
    }

    /** A group tapped while another group's servers are on their way stays unselected; tapped again, it shows. */
    @Test
    public void groupTappedWhileAListLoadsCanBeTappedAgain() {
        guestAtServerWindow();
        click(find(R.id.group_server));
        waitFor(() -> SDKFrameServerList.getInstance().isShowing());
        View group1 = tappable("Group 1 (S1-S3)");
        View group2 = tappable("Group 2 (S4-S6)");
        group1.performClick(); // its reply waits for the main looper to run
        group2.performClick();
        // Group 2's tap was ignored while group 1 loaded, so group 1's servers appear. Tapping
        // group 2 again then loads S6.
        waitFor(() -> shows("S1 Dawn"));
        tapText("Group 2 (S4-S6)");
        waitFor(() -> shows("S6 Iris"));
    }

    /** The game starts again, the stored session logs straight in: the last server is offered. */
    @Test
    public void returningPlayerIsOfferedRecentServer() throws Exception {
        guestAtServerWindow();
        enterFromServerWindow();
        assertEquals(Integer.valueOf(2), playUser.getSid());
        // Recommended is moved to S3 before the restart, so being offered S2 afterwards shows that
        // the recent server wins over the recommendation.
        server.setRecommended(3);

        restartGame();
        waitFor(() -> SDKFrameServer.getInstance().isShowing() && find(R.id.textView_name).isShown());
        assertEquals("S2 Ember", name());
        assertEquals(1, server.requests("game_recommend_server").size()); // only on the first launch
    }

    @Test
    public void noOpenServerLeavesNothingToEnter() {
        // All six servers get state 3. After that the recommend step fails with the toast checked
        // below, and no server name is shown.
        for (int sid = 1; sid <= 6; sid++) server.setServerState(sid, 3);
        server.config().put("extend.offBindWin", 1);
        guestLogin();
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertTrue(lastToast().startsWith("获取推荐服务器失败！"));
        assertFalse(find(R.id.textView_name).isShown());
        click(find(R.id.toggleButton_agree));
        click(find(R.id.imageButton_enter));
        // With no server selected, agreeing and pressing enter only asks the player to choose a
        // server.
        assertEquals(str(R.string.frame_sdk_choose_server), lastToast());
    }

    @Test
    public void offSvrWinInstallsGameWithoutWindow() {
        // With offSvrWin, login goes straight to game_install_game, never asks for recent servers,
        // and the player lands on sid 2 with no server window.
        server.config().put("extend.offSvrWin", 1);
        server.config().put("extend.offBindWin", 1);
        guestLogin();
        waitFor(() -> playUser != null);
        assertEquals(1, server.requests("game_install_game").size());
        assertTrue(server.requests("game_recent_server").isEmpty());
        assertEquals(Integer.valueOf(2), playUser.getSid());
        assertFalse(SDKFrameServer.getInstance().isShowing());
    }

    /** Of several recent servers the one last logged in to is offered. */
    @Test
    public void latestRecentServerIsOffered() {
        // The logintime values pick S3 (June) over S1 (May) and S2 (April). Because a recent
        // server exists, the recommend endpoint is never called.
        server.failNext("game_recent_server", 1, "ok", Arrays.asList(
                row("sid", 1, "sname", "S1 Dawn", "serverstate", 0, "logintime", "2025-05-01 10:00:00"),
                row("sid", 3, "sname", "S3 Frost", "serverstate", 0, "logintime", "2025-06-01 10:00:00"),
                row("sid", 2, "sname", "S2 Ember", "serverstate", 1, "logintime", "2025-04-01 10:00:00")));
        guestAtServerWindow();
        assertEquals("S3 Frost", name());
        assertTrue(server.requests("game_recommend_server").isEmpty());
    }

    @Test
    public void serverListsKeepOneRowPerPositiveId() {
        guestAtServerWindow();
        final Map<String, Object> got = new LinkedHashMap<>();
        // Each callback stores its map under its own key when the code is 1, and otherwise stores
        // the code itself, so tests can wait on the key and then check either outcome.
        ISDKResult listener = new ISDKResult() {
            @Override
            public boolean onServerList(int code, String msg, Map<Integer, SDKServer> list) {
                got.put("list", code == 1 ? list : code);
                return false;
            }

            @Override
            public boolean onServerGroupList(int code, String msg, Map<Integer, String> groups) {
                got.put("groups", groups);
                return false;
            }

            @Override
            public boolean onRecentServer(int code, String msg, Map<Integer, SDKServer> list) {
                got.put("recent", code == 1 ? list : code);
                return false;
            }
        };
        SDKAPIListener.put(listener);
        // Two rows share sid 7 and the later one, "B", is kept. The sid 0 row is dropped, which
        // leaves one entry.
        server.failNext("game_server_list", 1, "ok", Arrays.asList(
                row("channel", "c", "sid", 7, "sname", "A", "state", 0, "opentime", "t"),
                row("channel", "c", "sid", 7, "sname", "B", "state", 1, "opentime", "t"),
                row("channel", "c", "sid", 0, "sname", "C", "state", 0, "opentime", "t")));
        GameModel.getServerList(1);
        waitFor(() -> got.containsKey("list"));
        Map<?, ?> list = (Map<?, ?>) got.get("list");
        assertEquals(1, list.size());
        assertEquals("B", ((SDKServer) list.get(7)).getSname());

        // Group 0 is dropped for its id and group 4 for its blank name, which leaves only {3=G3}.
        server.failNext("game_server_group_list", 1, "ok", Arrays.asList(
                row("group_id", 3, "group_name", "G3"), row("group_id", 0, "group_name", "G0"),
                row("group_id", 4, "group_name", " ")));
        GameModel.getServerGroupList();
        waitFor(() -> got.containsKey("groups"));
        assertEquals("{3=G3}", got.get("groups").toString());

        // The recent list names its fields serverstate and logintime; a row without them spoils the reply.
        server.failNext("game_recent_server", 1, "ok", Arrays.asList(
                row("sid", 5, "sname", "S5", "serverstate", 2, "logintime", "2025-01-01 00:00:00")));
        GameModel.getRecentServer();
        waitFor(() -> got.containsKey("recent"));
        // The recent reply's serverstate fills state and its logintime fills opentime: 2 and
        // "2025-01-01 00:00:00".
        SDKServer recent = (SDKServer) ((Map<?, ?>) got.remove("recent")).get(5);
        assertEquals(Integer.valueOf(2), recent.getState());
        assertEquals("2025-01-01 00:00:00", recent.getOpentime());
        // This row says state instead of serverstate and has no logintime, so the whole reply is
        // reported as code -1.
        server.failNext("game_recent_server", 1, "ok", Arrays.asList(row("sid", 5, "sname", "S5", "state", 2)));
        GameModel.getRecentServer();
        waitFor(() -> got.containsKey("recent"));
        assertEquals(-1, got.get("recent"));

        // The old entry is removed so the assertion below reads only this call's result.
        got.remove("list");
        int before = server.requests("game_server_list").size();
        // A group id of 0 answers -3 at once, before any request: no waitFor is needed and the
        // request count is unchanged.
        GameModel.getServerList(0);
        assertEquals(-3, got.get("list"));
        assertEquals(before, server.requests("game_server_list").size());
        // Unregisters the listener so its callbacks stop recording.
        SDKAPIListener.del(listener);
    }

    @Test
    public void playUserNeedsItsFieldsAndTakesTheOptionalOnes() {
        // Without channel the reply reads as -1: the window says so and the game hears nothing.
        server.failNext("game_enter_game", 1, "ok", row("uid", "42", "nickname", "N", "is_adult", 0, "is_phone", 1,
                "is_email", -1, "pt_vip", 0));
        // The second queued reply carries every field, including the optional age, duration, sid,
        // gameurl and extra.
        server.failNext("game_enter_game", 1, "ok", row("uid", "42", "nickname", "N", "is_adult", 0, "is_phone", 1,
                "is_email", -1, "pt_vip", 2, "channel", "ch", "age", 15, "duration", 30, "sid", 9,
                "gameurl", "http://g/9", "extra", "x"));
        guestAtServerWindow();
        click(find(R.id.toggleButton_agree));
        click(find(R.id.imageButton_enter));
        // The first press takes the reply without channel, and the window reports it as a toast
        // ending in "[code:-1]".
        waitFor(() -> lastToast() != null && lastToast().endsWith("[code:-1]"));
        assertNull(playUser);
        assertTrue(SDKFrameServer.getInstance().isShowing());

        // The second press takes the complete reply queued above.
        click(find(R.id.imageButton_enter));
        waitFor(() -> playUser != null);
        assertEquals("42", playUser.getUid());
        assertEquals(Integer.valueOf(15), playUser.getAge());
        assertEquals(Integer.valueOf(30), playUser.getDuration());
        assertEquals(Integer.valueOf(9), playUser.getSid());
        assertEquals("http://g/9", playUser.getServerHost());
        // The play data string carries the reply's fields as key=value pairs, such as extra=x and
        // uid=42.
        assertTrue(playUser.getPlayData().contains("extra=x"));
        assertTrue(playUser.getPlayData().contains("uid=42"));
    }

    private String name() {
        return ((TextView) find(R.id.textView_name)).getText().toString();
    }

    /**
     * Lays out the view first, then returns -1 while the list or its adapter is missing, so
     * waitFor keeps polling until rows exist.
     */
    private int adapterRows() {
        layOut();
        ListView list = (ListView) find(R.id.group_s);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /**
     * Keys and values alternate, and LinkedHashMap keeps the field order of the reply. An odd
     * number of arguments throws ArrayIndexOutOfBoundsException.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
