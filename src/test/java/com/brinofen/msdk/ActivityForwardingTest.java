/*
 * Checks that SDK windows follow the host activity's calls forwarded through SDK.
 * onConfigurationChanged rebuilds open windows for the new orientation. onRestart puts back the
 * windows that resetting the content view removed, and onDestroy drops the singleton windows and
 * their views. Other tests cover a follow-up window shown on the next hide, the hideBar and
 * fullScreen window flags, and the per-level log switches. rotate fakes a rotation by setting the
 * shadow display's rotation and passing a copied configuration.
 */
package com.brinofen.msdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.frame.SDKFrameBasic;
import com.brinofen.msdk.frame.SDKFrameDoing;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFrameHintSate;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.brinofen.msdk.frame.SDKFrameServerList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 the activity calls a game forwards to the SDK. */
public class ActivityForwardingTest extends InGameTestCase {

    @Test
    public void restartRotateAndDestroyReachTheWindows() {
        // With offBindWin the guest login goes straight to the server window, as BindWindowTest's
        // offBindWinSkipsTheWindow shows.
        server.config().put("extend.offBindWin", 1);
        initGame();
        SDK.showWindow();
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(in(SDKFramePreLogin.getInstance(), R.id.imageView_alogin));
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        click(in(SDKFrameServer.getInstance(), R.id.group_server));
        SDKFrameServerList list = SDKFrameServerList.getInstance();
        waitFor(list::isShowing);

        // Turned to landscape: the server list is built again for it, and so is the floating button.
        View portrait = in(list, R.id.imageButton_close);
        assertTrue(list.isVertical());
        // Only SDK.onConfigurationChanged is called; the activity is not recreated, so any rebuild
        // is the SDK's own doing.
        rotate(Surface.ROTATION_90, Configuration.ORIENTATION_LANDSCAPE);
        assertFalse(list.isVertical());
        assertTrue(list.isShowing());
        assertNotSame(portrait, in(list, R.id.imageButton_close));
        // Closing the list returns to the server window, and the floating window shows as well.
        click(in(list, R.id.imageButton_close));
        SDKFrameFloating floating = SDKFrameFloating.getInstance();
        assertTrue(SDKFrameServer.getInstance().isShowing() && floating.isShowing());

        // The game sets its content anew, which takes the windows off; onRestart puts each back once.
        activity.setContentView(new FrameLayout(activity));
        assertFalse(SDKFrameServer.getInstance().isShowing() || floating.isShowing());
        SDK.onRestart();
        assertTrue(SDKFrameServer.getInstance().isShowing() && floating.isShowing());
        // The count walks the whole decor tree; exactly 1 means onRestart added no second copy of
        // the floating group or the enter button.
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.group_floating));
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.imageButton_enter));
        // Views need bounds before a touch; a down and an up at (5,5) inside group_floating act as
        // a tap that shows group_event.
        layOut();
        touch(in(floating, R.id.group_floating), MotionEvent.ACTION_DOWN, 5, 5);
        touch(in(floating, R.id.group_floating), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(View.VISIBLE, in(floating, R.id.group_event).getVisibility());

        View ball = in(floating, R.id.group_floating);
        // Back to portrait, the floating window is rebuilt as well.
        rotate(Surface.ROTATION_0, Configuration.ORIENTATION_PORTRAIT);
        assertTrue(floating.isVertical() && floating.isShowing());
        assertNotSame(ball, in(floating, R.id.group_floating));

        // After onDestroy, getInstance returns null, so later calls get no old window, and the
        // views are gone from the activity.
        SDK.onDestroy();
        assertNull(SDKFrameServer.getInstance());
        assertNull(SDKFrameFloating.getInstance());
        assertNull(activity.findViewById(R.id.imageButton_enter));
        assertNull(activity.findViewById(R.id.group_floating));
    }

    /** A window shown with a follow-up opens it on its next hide only. */
    @Test
    public void followUpWindowOpensOnceOnHide() {
        initGame();
        // setShow(hint) links hint as the follow-up; the second setShow() without it, then hide,
        // proves the link was used up by the first hide.
        SDKFrameBasic doing = SDKFrameDoing.getInstance(), hint = SDKFrameHintSate.getInstance();
        assertTrue(doing.setShow(hint));
        doing.setHide();
        assertTrue(hint.isShowing());
        hint.setHide();
        doing.setShow();
        doing.setHide();
        assertFalse(hint.isShowing());
    }

    @Test
    public void hideBarFullScreenAndLogSwitches() {
        // The activity is built but not created, and hideBar and fullScreen are applied to it in
        // that state.
        Activity game = Robolectric.buildActivity(Activity.class).get();
        SDK.hideBar(game);
        SDK.fullScreen(game);
        assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        List<Consumer<Boolean>> switches = Arrays.asList(SDK::logInfo, SDK::logError, SDK::logWarn, SDK::logDebug, SDK::logVerbose);
        int[] levels = {Log.INFO, Log.ERROR, Log.WARN, Log.DEBUG, Log.VERBOSE};
        // Every switch starts off, so each round enables one level alone: logWarn on gives "5"
        // (Log.WARN), and after it is turned off the output is "".
        for (Consumer<Boolean> off : switches) off.accept(false);
        for (int i = 0; i < switches.size(); i++) {
            switches.get(i).accept(true);
            assertEquals(String.valueOf(levels[i]), logEveryLevel());
            switches.get(i).accept(false);
            assertEquals("", logEveryLevel());
        }
        // The loop left every level off; error logging is turned back on.
        SDK.logError(true);
    }

    /** The levels SDKLog lets through, one call at each level. */
    private static String logEveryLevel() {
        // Cleared first so that only this call's items are read. Items for tag "J18" appear under
        // "mokySDK_J18", and their type numbers are joined in call order i, e, w, d, v; with only
        // errors on, the result is "6".
        ShadowLog.clear();
        SDKLog.i("J18", "i");
        SDKLog.e("J18", "e");
        SDKLog.w("J18", "w");
        SDKLog.d("J18", "d");
        SDKLog.v("J18", "v");
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mokySDK_J18")) out.append(item.type);
        return out.toString();
    }

    /**
     * Depth-first count over the subtree, the root included.
     */
    private static int count(View view, int id) {
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /**
     * The configuration is copied so the activity's own object stays unchanged; only the
     * orientation differs.
     */
    private void rotate(int rotation, int orientation) {
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        SDK.onConfigurationChanged(config);
    }
}
