/*
 * Runs phone-code login through its window and through the API against the mock server, which
 * records each image and SMS code it issues. The window flow needs an image code before the SMS is
 * sent, shows a 60-second countdown on the button, then registers with the SMS code. The API flow
 * calls SDK.imageCode, SDK.numberCode and SDK.userLogin in that order and collects every callback
 * in one list.
 */
package com.brinofen.msdk;

import android.os.Looper;
import android.widget.TextView;

import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFramePreLogin;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: frame/login/RegPhone (image code, SMS code with its countdown, login), SDK.imageCode and SDK.numberCode. */
public class PhoneCodeLoginTest extends LoginCase {

    @Test
    public void imageCodeThenSmsCodeThenRegisterAndLogin() {
        initGame();
        SDK.showWindow();
        waitFor(() -> showing(SDKFramePreLogin.getInstance()));
        click(view(R.id.imageView_plogin));
        type(view(R.id.editText_phone), "13900139000");
        click(view(R.id.toggleButton_agree));
        TextView getCode = (TextView) view(R.id.button_get_code);
        String label = getCode.getText().toString();
        screenshot("j7_reg_phone");

        // The countdown starts on the tap, before any image code is given: 60 seconds, with the
        // button disabled.
        click(getCode);
        assertEquals("60" + str(R.string.second_cn), getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        waitFor(() -> showing(SDKFrameCode.getInstance()));
        // A tap on the picture draws a new code.
        String first = server.lastImageCode(device(), "LoginPhone");
        click(view(R.id.imageView_Code));
        // The server's latest code must change before the new one is typed.
        waitFor(() -> !first.equals(server.lastImageCode(device(), "LoginPhone")));
        settle();
        type(view(R.id.editText_Code), server.lastImageCode(device(), "LoginPhone"));
        // The right code sends the SMS, shows its toast and closes the code window.
        click(view(R.id.button_Ok));
        waitFor(() -> str(R.string.frame_bind_validatecode_send).equals(lastToast()));
        assertFalse(showing(SDKFrameCode.getInstance()));

        // Three idle seconds bring 60 down to 57; sixty more end the countdown and restore the
        // first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("57" + str(R.string.second_cn), getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(label, getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        type(view(R.id.editText_code), server.lastSmsCode("13900139000"));
        click(view(R.id.button_reg));
        waitLanded(true);
        // The new account is keyed phone: plus the number.
        assertEquals("phone:13900139000", current().getKey());
        assertEquals(current().getUid(), server.accountByName("13900139000").uid);
    }

    @Test
    public void apiImageCodeNumberCodeThenCodeLogin() {
        server.config().put("extend.onApiLogin", 1);
        initGame();
        final List<String> got = new ArrayList<>();
        // PhoneBind is refused: imageCode returns false, and the first entry got receives is
        // LoginPhone's.
        assertFalse(SDK.imageCode("PhoneBind", true, (type, code, msg, img) -> got.add("image")));
        // The LoginPhone callback gets code 1 and a non-empty image.
        assertTrue(SDK.imageCode("LoginPhone", true, (type, code, msg, img) -> got.add(type + code + (img.length > 0))));
        waitFor(() -> !got.isEmpty());
        assertEquals("LoginPhone1true", got.get(0));

        // A wrong image code answers 107, and the code the server issued answers 1.
        assertTrue(SDK.numberCode("LoginPhone", "zzzz", "13900139000", null, (type, code, msg) -> got.add("sms" + code)));
        waitFor(() -> got.size() == 2);
        assertEquals("sms107", got.get(1));
        assertTrue(SDK.numberCode("LoginPhone", server.lastImageCode(device(), "LoginPhone"), "13900139000", null,
                (type, code, msg) -> got.add("sms" + code)));
        waitFor(() -> got.size() == 3);
        assertEquals("sms1", got.get(2));

        // The messy number is repaired to 13900139000, no password is given, and the SMS code logs
        // in; the size check shows the callback added nothing on success.
        assertTrue(SDK.userLogin("+86 139-0013-9000", "", server.lastSmsCode("13900139000"), true, (code, msg) -> got.add("login" + code), null));
        waitLanded(true);
        assertEquals(3, got.size());
        assertEquals("phone:13900139000", current().getKey());
    }
}
