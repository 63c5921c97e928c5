/*
 * Drives the floating button with Robolectric touch events and clicks, and checks it against the
 * mock server. The first test drags the ball, taps it open, follows each menu button to the web
 * page it loads, hides and reshows it, then logs out through the menu's last button. The second
 * checks ScreenUtil.setPosition and a TouchMoveListener whose OnCanMove refuses, on a bare view.
 * The third sets floating and extend flags in the server's game info before init, then reads them
 * back through SDKCore and through the menu buttons' visibility.
 */
package com.brinofen.msdk;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameFastLogin;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKWebActivity;
import com.brinofen.msdk.frame.listener.TouchMoveListener;
import com.brinofen.msdk.frame.utils.ScreenUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 the floating button, and the game-info floating/extend flags it rests on. */
public class FloatingTest extends InGameTestCase {

    @Test
    public void floatingButtonDragsOpensMenuPagesAndHides() {
        enterGame();
        SDKFrameFloating floating = SDKFrameFloating.getInstance();
        assertTrue(floating.isShowing());
        // Views get their positions only from a layout pass, so getTop and the touches below need
        // the screen laid out first.
        layOut();
        View ball = in(floating, R.id.group_floating);
        int top = ball.getTop();
        // Touch points are in the ball's own coordinates, so the finger travels 400 right and 200
        // down; the margins must grow by exactly that, the left one from 0 to 400.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 410, 300);
        touch(ball, MotionEvent.ACTION_UP, 410, 300);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ball.getLayoutParams();
        assertEquals(400, lp.leftMargin);
        assertEquals(top + 200, lp.topMargin);
        // Lays out again so the moved ball sits at its new margins before it is tapped.
        layOut();
        // A down and up at one point with no move between is a tap, not a drag, and the tap opens
        // the menu group.
        touch(ball, MotionEvent.ACTION_DOWN, 420, 310);
        touch(ball, MotionEvent.ACTION_UP, 420, 310);
        assertEquals(View.VISIBLE, in(floating, R.id.group_event).getVisibility());
        layOut();
        screenshot("floating_menu");

        String uid = playUser.getUid();
        String[] pages = {"account", "gifts", "service"};
        int[] buttons = {R.id.imageView_account, R.id.imageView_gifts, R.id.imageView_service};
        // Each menu button starts SDKWebActivity, whose page URL is that button's static_ endpoint
        // followed by a query carrying the player's uid and the session the server issued to it.
        for (int i = 0; i < pages.length; i++) {
            click(in(floating, buttons[i]));
            SDKWebActivity web = started(SDKWebActivity.class);
            String url = shadowOf(webOf(web.findViewById(R.id.group_web))).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.apiUrl("static_" + pages[i]) + "?"));
            assertTrue(url, url.contains("uid=" + uid) && url.contains("session=" + server.sessionOf(uid)));
        }

        // floatingShow(true) hides the button and floatingShow(false) shows it again.
        SDK.floatingShow(true);
        assertFalse(floating.isShowing());
        SDK.floatingShow(false);
        assertTrue(floating.isShowing());

        // The menu's last button logs out (注销): the windows close and the login window opens.
        layOut();
        // A tap opens the menu before its last button is clicked.
        touch(in(floating, R.id.group_floating), MotionEvent.ACTION_DOWN, 5, 5);
        touch(in(floating, R.id.group_floating), MotionEvent.ACTION_UP, 5, 5);
        click(in(floating, R.id.imageView_cancel));
        assertFalse(floating.isShowing());
        assertTrue(events.contains("exit"));
        assertTrue(SDKFramePreLogin.getInstance().isShowing() || SDKFrameFastLogin.getInstance().isShowing());
        assertFalse(SDKCore.isLoginState());
    }

    /** Under the drag: new margins suit the view's parent, and a press the button refuses drags nothing. */
    @Test
    public void positionFitsTheParentAndARefusedPressDoesNotDrag() {
        LinearLayout parent = new LinearLayout(activity);
        View view = new View(activity);
        parent.addView(view, 100, 100);
        // The position is kept as margins, so after a layout in the 1280x720 area the view's left
        // edge is 30.
        ScreenUtil.setPosition(view, 30, 40);
        layOut(parent, 1280, 720);
        assertEquals(30, view.getLeft());

        TouchMoveListener drag = new TouchMoveListener();
        // OnCanMove returning false refuses the press; the listener still gets the same 1280x720
        // size the layout used.
        drag.setOnCanMove(() -> false);
        drag.setOnLayoutSize(new TouchMoveListener.OnLayoutSize() {
            public int getWidth() { return 1280; }
            public int getHeight() { return 720; }
        });
        view.setOnTouchListener(drag);
        // The finger moves 200 right and 100 down, yet the left margin must stay 30.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 210, 110);
        assertEquals(30, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin);
    }

    @Test
    public void gameInfoFlagsPickMenuButtonsAndExtensions() {
        // Account set to 0 turns that button off, service set to 2 keeps its button, and gifts,
        // left out entirely, still shows; hideLogo left out reads as false, and onApiLogin, never
        // set, reads as off.
        server.config().put("floating.account", 0).put("floating.service", 2).remove("floating.gifts")
                .remove("extend.hideLogo").put("extend.offSvrWin", 1).put("extend.offBindWin", 1);
        initGame();
        assertFalse(SDKCore.haveFloating(SDKGameInfo.FloatingShow.account));
        assertTrue(SDKCore.haveFloating(SDKGameInfo.FloatingShow.service));
        assertTrue(SDKCore.haveFloating(SDKGameInfo.FloatingShow.gifts));
        assertFalse(SDKCore.isHideLogo());
        assertTrue(SDKCore.haveExtend(SDKGameInfo.ExtendFun.offSvrWin));
        assertFalse(SDKCore.haveExtend(SDKGameInfo.ExtendFun.onApiLogin));

        // offSvrWin installs the game straight after login; the button then shows the menu it was given.
        SDK.showWindow();
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(in(SDKFramePreLogin.getInstance(), R.id.imageView_alogin));
        waitFor(() -> playUser != null);
        // The count is exactly one, so a second install call during the login would fail the test.
        assertEquals(1, server.requests("game_install_game").size());
        SDKFrameFloating floating = SDKFrameFloating.getInstance();
        assertTrue(floating.isShowing());
        assertEquals(View.GONE, in(floating, R.id.imageView_account).getVisibility());
        assertEquals(View.VISIBLE, in(floating, R.id.imageView_gifts).getVisibility());
        assertEquals(View.VISIBLE, in(floating, R.id.imageView_service).getVisibility());
        // Nothing here opened a menu page, so the game's activity has started no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
