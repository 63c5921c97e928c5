package com.brinofen.msdk;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameBind;
import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFrameServer;

import org.junit.Test;

import gameserver.IdCard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J11: the bind window after a guest login, with the page order and the refusals it rests on. */
public class BindWindowTest extends PlayerFlow {

    @Test
    public void guestBindsPhoneThenIdentityThenReachesServerWindow() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        assertNotNull("starts on the phone page", find(R.id.editText_phone));
        screenshot("bind_phone");

        bindPhone("13800138000");
        waitFor(() -> find(R.id.editText_name) != null);
        screenshot("bind_name");
        bindIdentity("李四", IdCard.forAge(30));

        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
        String uid = SDKCore.getCurrUser().getUid();
        assertEquals("13800138000", server.account(uid).phone());
        assertEquals(IdCard.forAge(30), server.lastRequest("user_bind_id_card").param("idCard"));
        assertEquals(Integer.valueOf(1), SDKCore.getCurrUser().getIs_phone());
        assertEquals(Integer.valueOf(0), SDKCore.getCurrUser().getIs_adult());
    }

    /** bindSuccess asks for what is still missing: identity first leads back to the phone page. */
    @Test
    public void identityFirstThenPhoneThenServer() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        click(find(R.id.button_to_name_bind));
        bindIdentity("王五", IdCard.forAge(12));
        waitFor(() -> find(R.id.editText_phone) != null);
        assertTrue(SDKFrameBind.getInstance().isShowing());
        bindPhone("13900139000");
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
    }

    /** A player whose phone is bound (but not the identity) comes back: the window opens on the name page. */
    @Test
    public void phoneBoundPlayerStartsOnNamePage() throws Exception {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        server.bindPhone(SDKCore.getCurrUser().getUid(), "13700137000");
        restartGame();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        assertNotNull(find(R.id.editText_name));
        assertNull(find(R.id.editText_phone));
        assertFalse(find(R.id.button_to_phone_bind).isShown());
    }

    @Test
    public void badPhoneWrongCodeAndBadIdAreRefused() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        type(find(R.id.editText_phone), "12345");
        click(find(R.id.button_getImage));
        assertEquals(str(R.string.frame_bind_phone_error), lastToast());
        assertNull(server.lastRequest("user_image_code"));

        // Eleven digits pass the window; the stand-in refuses the number (1000).
        type(find(R.id.editText_phone), "23800138000");
        click(find(R.id.button_getImage));
        confirmImageCode("PhoneBind");
        waitFor(() -> str(R.string.frame_bind_sms_error).equals(lastToast()));

        type(find(R.id.editText_phone), "13800138000");
        type(find(R.id.editText_code), "000000");
        click(find(R.id.button_login));
        waitFor(() -> str(R.string.frame_valicode_error).equals(lastToast()));
        assertNotNull("still on the phone page", find(R.id.editText_phone));

        click(find(R.id.button_to_name_bind));
        type(find(R.id.editText_name), "李四");
        type(find(R.id.editText_id), "11010119");
        click(find(R.id.button_login));
        assertEquals(str(R.string.frame_bind_idcard_error), lastToast());
        String badCheckDigit = IdCard.forAge(30).substring(0, 17) + (IdCard.forAge(30).endsWith("0") ? "1" : "0");
        bindIdentity("李四", badCheckDigit);
        waitFor(() -> str(R.string.frame_bind_IdCard_Invalide).equals(lastToast()));
        assertFalse(SDKFrameCode.getInstance().isShowing());
        assertTrue(SDKFrameBind.getInstance().isShowing());
        assertEquals(Integer.valueOf(-1), SDKCore.getCurrUser().getIs_adult());
    }

    @Test
    public void closeGoesToServerWindow() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        click(find(R.id.textView_close));
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
    }

    @Test
    public void offBindWinSkipsTheWindow() {
        server.config().put("extend.offBindWin", 1);
        guestLogin();
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
    }

    /** Phone page: image code, SMS code, bind. */
    private void bindPhone(String phone) {
        type(find(R.id.editText_phone), phone);
        click(find(R.id.button_getImage));
        confirmImageCode("PhoneBind");
        waitFor(() -> str(R.string.frame_bind_validatecode_send).equals(lastToast()));
        assertFalse(SDKFrameCode.getInstance().isShowing());
        type(find(R.id.editText_code), server.lastSmsCode(phone));
        click(find(R.id.button_login));
    }

    /** Name page: name and ID, then the image code. */
    private void bindIdentity(String name, String id) {
        type(find(R.id.editText_name), name);
        type(find(R.id.editText_id), id);
        click(find(R.id.button_login));
        confirmImageCode("IdCardBind");
    }
}
