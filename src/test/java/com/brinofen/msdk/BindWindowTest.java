/*
 * Tests the bind window that follows a guest login, with its phone page and its name page, against
 * the local GameServer. bindPhone and bindIdentity replay each page's steps, image-code window
 * included, and read the codes from the server. The tests check which page opens first, the page
 * order, refusals before and after requests, and that closing or offBindWin leads to the server
 * window. They also check the get-code countdown and the account-protection models, which are
 * called directly. answered waits for the server's answer to a given request so that its recorded
 * result can be read.
 */
package com.brinofen.msdk;

import android.os.Looper;
import android.widget.Button;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameBind;
import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFrameServer;
import com.brinofen.msdk.frame.plugin.CountDownView;
import com.brinofen.msdk.model.BindValidationModel;
import com.brinofen.msdk.model.SqesModel;
import com.brinofen.msdk.model.UserModel;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import gameserver.IdCard;
import gameserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: the bind window after a guest login, with the page order and the refusals it rests on. */
public class BindWindowTest extends PlayerFlow {

    @Test
    public void guestBindsPhoneThenIdentityThenReachesServerWindow() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        // find returns null for a view that is not on screen; a new guest starts on the phone
        // page.
        assertNotNull("starts on the phone page", find(R.id.editText_phone));
        screenshot("bind_phone");

        bindPhone("13800138000");
        waitFor(() -> find(R.id.editText_name) != null);
        screenshot("bind_name");
        bindIdentity("李四", IdCard.forAge(30));

        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
        String uid = SDKCore.getCurrUser().getUid();
        // The bound number is checked on the server's own record of the account.
        assertEquals("13800138000", server.account(uid).phone());
        assertEquals(IdCard.forAge(30), server.lastRequest("user_bind_id_card").param("idCard"));
        // is_phone on the current user is 1 once the phone bind succeeds.
        assertEquals(Integer.valueOf(1), SDKCore.getCurrUser().getIs_phone());
        assertEquals(Integer.valueOf(0), SDKCore.getCurrUser().getIs_adult());
    }

    /** bindSuccess asks for what is still missing: identity first leads back to the phone page. */
    @Test
    public void identityFirstThenPhoneThenServer() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        // The name page is chosen first here, with an ID for age 12.
        click(find(R.id.button_to_name_bind));
        bindIdentity("王五", IdCard.forAge(12));
        // With the phone still missing, the window stays open and goes to the phone page.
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
        // The phone is bound on the server directly, not through the window, and restartGame lets
        // the SDK learn of it.
        server.bindPhone(SDKCore.getCurrUser().getUid(), "13700137000");
        restartGame();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        assertNotNull(find(R.id.editText_name));
        assertNull(find(R.id.editText_phone));
        // The switch to the phone page is hidden, since the phone is already bound.
        assertFalse(find(R.id.button_to_phone_bind).isShown());
    }

    @Test
    public void badPhoneWrongCodeAndBadIdAreRefused() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        // "12345" is refused before any request: the toast is checked without waiting, and no
        // user_image_code request is recorded.
        type(find(R.id.editText_phone), "12345");
        click(find(R.id.button_getImage));
        assertEquals(str(R.string.frame_bind_phone_error), lastToast());
        assertNull(server.lastRequest("user_image_code"));

        // Eleven digits pass the window; the stand-in refuses the number (1000).
        type(find(R.id.editText_phone), "23800138000");
        click(find(R.id.button_getImage));
        // On the phone page the image code comes before the SMS is sent.
        confirmImageCode("PhoneBind");
        waitFor(() -> str(R.string.frame_bind_sms_error).equals(lastToast()));

        type(find(R.id.editText_phone), "13800138000");
        // "000000" is not the SMS code sent, so the server refuses it and the page stays.
        type(find(R.id.editText_code), "000000");
        click(find(R.id.button_login));
        waitFor(() -> str(R.string.frame_valicode_error).equals(lastToast()));
        assertNotNull("still on the phone page", find(R.id.editText_phone));

        click(find(R.id.button_to_name_bind));
        type(find(R.id.editText_name), "李四");
        // Eight characters are refused at once with frame_bind_idcard_error, before any image-code
        // window.
        type(find(R.id.editText_id), "11010119");
        click(find(R.id.button_login));
        assertEquals(str(R.string.frame_bind_idcard_error), lastToast());
        // Keeps the first 17 characters and sets the last to 0 or 1, whichever differs from the
        // valid ID's, so only the check character is wrong.
        String badCheckDigit = IdCard.forAge(30).substring(0, 17) + (IdCard.forAge(30).endsWith("0") ? "1" : "0");
        bindIdentity("李四", badCheckDigit);
        waitFor(() -> str(R.string.frame_bind_IdCard_Invalide).equals(lastToast()));
        assertFalse(SDKFrameCode.getInstance().isShowing());
        assertTrue(SDKFrameBind.getInstance().isShowing());
        // After the refusal, is_adult still reads -1.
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
        // The flag must be in the server config before guestLogin.
        server.config().put("extend.offBindWin", 1);
        guestLogin();
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        assertFalse(SDKFrameBind.getInstance().isShowing());
    }

    /** is_phone 0 is "no phone yet" as on every other screen: the phone page asks for a code and binds. */
    @Test
    public void phoneFlagZeroStillBinds() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        // is_phone is forced to 0 on the current user; binding must still reach the name page.
        SDKCore.getCurrUser().setIs_phone(0);
        bindPhone("13800138000");
        waitFor(() -> find(R.id.editText_name) != null);
    }

    /** The get-code countdown, started again soon after a cancel, counts one second a second. */
    @Test
    public void countdownRestartedAfterCancelTicksOnce() {
        // A 5 s countdown on a plain button, started, cancelled and started again. After one
        // second of looper time it must read "4s"; a second live timer would take two seconds off
        // and show "3s".
        Button button = new Button(activity);
        CountDownView countDown = new CountDownView(button);
        countDown.time(5000, "s", true);
        countDown.cancel();
        countDown.time(5000, "s", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4s", button.getText().toString());
    }

    /** Account protection: passwords go in a POST body, the URL carries none; security questions are checked and sent. */
    @Test
    public void passwordsArePostedAndSecurityQuestionsReachTheServer() {
        guestLogin();
        waitFor(() -> SDKFrameBind.getInstance().isShowing());
        // The call returns 1 at once while the request is answered later, so answered waits for
        // the recorded reply.
        assertEquals(1, UserModel.bindAccount("player77", "secret12"));
        RecordedRequest bind = answered("user_bind_account", 1);
        assertEquals(1, UserModel.pwdSetPwd("secret34", "secret12", null));
        RecordedRequest change = answered("user_update_password", 1);
        for (RecordedRequest r : Arrays.asList(bind, change)) {
            assertEquals(Integer.valueOf(1), r.retCode());
            assertEquals("POST", r.method());
            assertNull(r.query());
        }

        // Questions must be ones the list offers; the list arrives first.
        SqesModel.loadSecurityQuestion();
        // waitFor retries the call until the question list has loaded and it returns 1.
        waitFor(() -> SqesModel.setNewSqes("1", "Smith", "2", "Rex") == 1);
        assertEquals(Integer.valueOf(1), answered("user_sqes_check", 1).retCode());
        // "9" is not among the offered question ids, so setNewSqes refuses with -3.
        assertEquals(-3, SqesModel.setNewSqes("9", "Smith", "2", "Rex"));
        // Changing them takes the code that the right answers earn.
        BindValidationModel.loadBindInfo();
        waitFor(() -> BindValidationModel.getBindSqes() != null);
        // The answers given at setup pass for the scene "updateSqes"; the code they earn arrives
        // later, hence the wait.
        assertEquals(1, BindValidationModel.checkSqes("Smith", "Rex", "updateSqes"));
        waitFor(() -> BindValidationModel.getSqesCode("updateSqes") != null);
        assertEquals(1, SqesModel.sqesSetSqes("3", "Paris", "4", "Elm"));
        assertEquals(Integer.valueOf(1), answered("user_sqes_check", 3).retCode());
        assertEquals(1, SqesModel.smsResetSqes("123456"));
        assertEquals("123456", answered("user_sqes_check", 4).param("smsCode"));
    }

    /** The n-th request (from 1) to a key, once the stand-in has answered it. */
    private RecordedRequest answered(String key, int n) {
        // A status of 0 means not yet answered; n counts from 1, so the index is n - 1.
        waitFor(() -> server.requests(key).size() >= n && server.requests(key).get(n - 1).status() != 0);
        return server.requests(key).get(n - 1);
    }

    /** Phone page: image code, SMS code, bind. */
    private void bindPhone(String phone) {
        // The SMS code is read from the server for this number; the image-code window must be
        // closed once the send toast appears.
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
        // Here the image code follows the bind click, unlike the phone page, where it comes before
        // the SMS.
        type(find(R.id.editText_name), name);
        type(find(R.id.editText_id), id);
        click(find(R.id.button_login));
        confirmImageCode("IdCardBind");
    }
}
