/*
 * Drives QQ login from the pre-login window twice. A cancelled authorisation only leaves a toast.
 * An authorised result with an openid and a token then lands the player as a QQ user.
 */
package com.brinofen.msdk;

import android.app.Activity;
import android.content.Intent;

import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: QQ login on the QQ SDK stand-in: the pre-login button, its authorisation result, a cancel. */
public class QQLoginTest extends LoginCase {

    /**
     * Each tap must start the QQ login activity for a result, with request code 11101, the same
     * code the test later hands back to SDK.onActivityResult.
     */
    private void tapQQ() {
        click(view(R.id.imageView_qq));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, started.requestCode);
        assertEquals(Tencent.ACTION_LOGIN, started.intent.getAction());
        assertEquals("1101000001", started.intent.getStringExtra("appid"));
    }

    @Test
    public void cancelThenAuthorisedLogin() {
        initGame();
        assertTrue(SDK.qqIsRegister());
        assertTrue(SDK.qqIsInstalled());
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));

        tapQQ();
        // A cancel with no intent data is answered by a toast whose text ends with the cancel
        // string.
        SDK.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        assertTrue(lastToast().endsWith(str(R.string.qqapi_login_cancel)));

        tapQQ();
        SDK.onActivityResult(11101, Activity.RESULT_OK, new Intent()
                .putExtra("openid", "QQOPENID01").putExtra("access_token", "qq-token").putExtra("expires_in", "7776000"));
        waitLanded(true);
        // The openid from the result intent is the one sent as open_id in the user_login_qq
        // request.
        assertEquals("QQOPENID01", server.lastRequest("user_login_qq").param("open_id"));
        assertEquals(Integer.valueOf(SDKUser.LoginType_QQ), current().getLoginType());
    }
}
