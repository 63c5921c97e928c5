package com.brinofen.msdk;

import android.view.View;
import android.view.ViewGroup;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKFrameBasic;
import com.brinofen.msdk.frame.SDKFrameBind;
import com.brinofen.msdk.frame.SDKFrameServer;

import static org.junit.Assert.fail;

/** Helpers of the login tests: the top window's views, which window shows, a game restart. */
public abstract class LoginCase extends SDKTestCase {

    /** The view with this id in the window added last that has one (windows stack in the content). */
    protected View view(int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View v = content.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        fail("no view " + activity.getResources().getResourceEntryName(id));
        return null;
    }

    protected static boolean showing(SDKFrameBasic frame) {
        return frame != null && frame.isShowing();
    }

    /** After a login: the bind window or the server window, as SDKFrameLogin.onLogin decides. */
    protected static void waitLanded(boolean bind) {
        if (bind) waitFor(() -> showing(SDKFrameBind.getInstance()));
        else waitFor(() -> showing(SDKFrameServer.getInstance()));
    }

    /** The game starts again on the same device: SDK state dropped, the stored accounts kept. */
    protected void restart() throws Exception {
        tearDownSDK();
        initGame();
    }

    protected static String device() {
        return SDKEnv.getDeviceID();
    }

    protected static SDKUser current() {
        return SDKCore.getCurrUser();
    }
}
