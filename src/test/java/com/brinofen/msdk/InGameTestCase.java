package com.brinofen.msdk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.msdk.frame.SDKFrameBasic;
import com.brinofen.msdk.frame.SDKFrameRecharge;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A game that has entered a server: guest login from the pre-login window, then the server window. */
public abstract class InGameTestCase extends SDKTestCase {

    /** J1, then the guest button and "enter game" with the bind window switched off. */
    protected void enterGame() {
        server.config().put("extend.offBindWin", 1);
        initGame();
        loginAndEnter();
    }

    protected void loginAndEnter() {
        tapGuestLogin();
        enterFromServerWindow();
    }

    /** Pay types of SDKFrameRecharge's list (its Pay_ constants). */
    protected static final int WECHAT = 0, WECHAT_H5 = 1, ALI = 2;

    /** Waits for the recharge window that the game's SDK.Recharge opens once game_pay_switch answers. */
    protected SDKFrameRecharge openedWindow() {
        waitFor(() -> SDKFrameRecharge.getInstance().isShowing());
        layOut();
        return SDKFrameRecharge.getInstance();
    }

    /** The pay types the recharge window lists, top to bottom. */
    protected List<Integer> payTypes(SDKFrameRecharge recharge) {
        layOut();
        ListView list = (ListView) in(recharge, R.id.listView_type);
        Integer[] types = new Integer[list.getChildCount()];
        for (int i = 0; i < types.length; i++) types[i] = (Integer) list.getChildAt(i).getTag();
        assertEquals(list.getAdapter().getCount(), types.length);
        return Arrays.asList(types);
    }

    /** Taps the row of one pay type. */
    protected void pick(SDKFrameRecharge recharge, int type) {
        ListView list = (ListView) in(recharge, R.id.listView_type);
        click(list.getChildAt(payTypes(recharge).indexOf(type)));
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The WebView the SDK puts into a group_web. */
    protected static WebView webOf(View group) {
        return (WebView) ((ViewGroup) group).getChildAt(0);
    }

    /** A view of one SDK window (several windows share ids). */
    protected static View in(SDKFrameBasic frame, int id) {
        try {
            Field layout = SDKFrameBasic.class.getDeclaredField("m_layout");
            layout.setAccessible(true);
            View root = (View) layout.get(frame);
            return root == null ? null : root.findViewById(id);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends one touch event to a view, at a point in its own coordinates. */
    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Measures and lays out the game's screen at 1280x720, as screenshot() draws it. */
    protected void layOut() {
        layOut(activity.getWindow().getDecorView(), 1280, 720);
    }

    /** The activity the SDK started last from the game's activity, created as Android would. */
    protected <T extends Activity> T started(Class<T> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Saves another window's screen (an activity's or a dialog's) as target/screens/NAME.png. */
    protected void screenshot(Window window, String name) {
        screenshot(window.getDecorView(), name, 720, 1280);
    }
}
