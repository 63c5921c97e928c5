package com.brinofen.msdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps a player takes in the SDK's windows, shared by the bind, server and play-time tests. */
public abstract class PlayerFlow extends SDKTestCase {

    /** Starts the game and logs a fresh guest in through the pre-login window's guest button. */
    protected void guestLogin() {
        initGame();
        tapGuestLogin();
        waitFor(() -> !SDKFramePreLogin.getInstance().isShowing());
    }

    /** The game starts again on a new activity; SDK.showWindow logs the stored session straight in. */
    protected void restartGame() throws Exception {
        tearDownSDK();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
        initGame();
        SDK.showWindow();
    }

    /** A guest (no bind window) at the server window, its server shown. */
    protected void guestAtServerWindow() {
        server.config().put("extend.offBindWin", 1);
        guestLogin();
        waitFor(() -> SDKFrameServer.getInstance().isShowing() && find(R.id.textView_name).isShown());
    }

    /** The view with this id in the SDK's windows on screen (hidden windows are detached). */
    protected View find(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the row or cell showing this text, as a finger on a list would. */
    protected void tapText(String text) {
        click(tappable(text));
    }

    /** Whether a view on the laid-out screen shows this text. */
    protected boolean shows(String text) {
        layOut();
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** The row or cell showing this text, that a tap on the text reaches. */
    protected View tappable(String text) {
        layOut();
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The image-code window: reads the code the stand-in drew and confirms it. */
    protected void confirmImageCode(String type) {
        waitFor(() -> SDKFrameCode.getInstance().isShowing());
        String device = server.lastRequest("user_image_code").param("deviceId");
        type(find(R.id.editText_Code), server.lastImageCode(device, type));
        click(find(R.id.button_Ok));
    }

    /** Turns the device (display rotation and configuration) and tells the SDK, as the game's activity does. */
    protected void turn(boolean portrait) {
        RuntimeEnvironment.setQualifiers(portrait ? "w720dp-h1280dp-port-mdpi" : "w1280dp-h720dp-land-mdpi");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(portrait ? Surface.ROTATION_0 : Surface.ROTATION_90);
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        SDK.onConfigurationChanged(config);
        waitFor(() -> true);
    }

    private boolean portrait() {
        int r = activity.getWindowManager().getDefaultDisplay().getRotation();
        return r == Surface.ROTATION_0 || r == Surface.ROTATION_180;
    }

    /** Lays the screen out at the device's orientation, so lists make their rows. */
    protected void layOut() {
        layOut(activity.getWindow().getDecorView(), portrait() ? 720 : 1280, portrait() ? 1280 : 720);
    }

    /** Saves a view (a window's decor, a dialog's) as target/screens/NAME.png at the device's orientation. */
    protected void snap(View root, String name) {
        screenshot(root, name, portrait() ? 720 : 1280, portrait() ? 1280 : 720);
    }
}
