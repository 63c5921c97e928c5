/*
 * Checks the rules the login flows share. SDKUser.checkAccountType sorts account names, and
 * StringUtils checks passwords and phone numbers. SDKCore.updateUser merges a second login of the
 * same account into both the cache and SQLiteData. SDKAPIListener dispatches to listeners in the
 * order they were put and drops each one whose handler returns true.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.plugin.SQLiteData;
import com.brinofen.msdk.util.StringUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the login jobs rest on: account and password formats, stored users, one-shot listeners. */
public class LoginRulesTest extends LoginCase {

    /**
     * new char[n] holds n NUL characters, each replaced by c, so repeat('a', 3) gives aaa.
     */
    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void accountTypeAndPasswordRules() {
        assertEquals(SDKUser.Account_Username, SDKUser.checkAccountType("player_01"));
        assertEquals(SDKUser.Account_Phone, SDKUser.checkAccountType("13800138000"));
        assertEquals(SDKUser.Account_Email, SDKUser.checkAccountType("a.b+c@mail.example.com"));
        // Five characters is too short and 81 too long, while 80 still passes.
        assertEquals(SDKUser.Account_ErrorLen, SDKUser.checkAccountType("abcde"));
        assertEquals(SDKUser.Account_ErrorLen, SDKUser.checkAccountType(repeat('a', 81)));
        assertEquals(SDKUser.Account_Username, SDKUser.checkAccountType(repeat('a', 80)));
        // A pipe, hash or space anywhere makes the name a bad word.
        assertEquals(SDKUser.Account_BadWord, SDKUser.checkAccountType("bad|name"));
        assertEquals(SDKUser.Account_BadWord, SDKUser.checkAccountType("bad#name"));
        assertEquals(SDKUser.Account_BadWord, SDKUser.checkAccountType("bad name"));

        // Passwords run from 6 to 40 characters, with no space.
        assertTrue(StringUtils.isPassword("123456"));
        assertTrue(StringUtils.isPassword(repeat('x', 40)));
        assertFalse(StringUtils.isPassword("12345"));
        assertFalse(StringUtils.isPassword(repeat('x', 41)));
        assertFalse(StringUtils.isPassword("abc def"));

        // A phone is 11 digits beginning with 1: a leading 2 fails, and so do ten digits.
        assertTrue(StringUtils.isPhone("13800138000"));
        assertFalse(StringUtils.isPhone("23800138000"));
        assertFalse(StringUtils.isPhone("1380013800"));
        // repairPhone drops a +86 or 0086 prefix along with spaces and dashes; text that is no
        // phone only loses its outer spaces and keeps its dash.
        assertEquals("13800138000", StringUtils.repairPhone("+86 138-0013-8000"));
        assertEquals("13800138000", StringUtils.repairPhone("008613800138000"));
        assertEquals("my-name", StringUtils.repairPhone(" my-name "));
    }

    @Test
    public void storedPasswordRoundTripAndCacheMerge() {
        initGame();
        SDKUser first = new SDKUser();
        first.setUid("100077");
        first.setUsername("player77");
        first.setSession("S1");
        // The colon and hash in the password must survive the round trip through storage.
        first.setPassword("pass:word#77");
        first.setNickname("Seven");
        first.setIs_phone(1);
        SDKCore.updateUser(first);

        SQLiteData db = new SQLiteData(activity);
        // Users are stored under the key username: plus the name.
        SDKUser stored = db.loadUser().get("username:player77");
        assertEquals("pass:word#77", stored.getPassword());
        assertEquals("S1", stored.getSession());

        // A later login of the same account: a new session and flags, no password or nickname.
        SDKUser again = new SDKUser();
        again.setUid("100077");
        again.setUsername("player77");
        again.setSession("S2");
        again.setIs_phone(-1);
        // The merge takes the new session and is_phone but keeps the password and nickname this
        // login left unset, in the cache and in storage alike.
        SDKCore.updateUser(again);
        SDKUser cached = SDKCore.getUser("username:player77");
        assertEquals("S2", cached.getSession());
        assertEquals("pass:word#77", cached.getPassword());
        assertEquals("Seven", cached.getNickname());
        assertEquals(Integer.valueOf(-1), cached.getIs_phone());
        stored = db.loadUser().get("username:player77");
        assertEquals("S2", stored.getSession());
        assertEquals("pass:word#77", stored.getPassword());
        // Both logins share one key, so the cache still holds one user.
        assertEquals(1, SDKCore.getUserCacheCount());
    }

    @Test
    public void oneShotAndStandingListeners() {
        final List<String> calls = new ArrayList<>();
        ISDKResult standing = new ISDKResult() {
            @Override
            public boolean onLogin(int code, String msg, SDKUser user) {
                calls.add("standing" + code);
                // Returning false keeps this listener registered for later events.
                return false;
            }
        };
        final ISDKResult late = new ISDKResult() {
            @Override
            public boolean onLogin(int code, String msg, SDKUser user) {
                calls.add("late" + code);
                return true;
            }
        };
        ISDKResult once = new ISDKResult() {
            @Override
            public boolean onLogin(int code, String msg, SDKUser user) {
                calls.add("once" + code);
                // A listener put during a dispatch is not reached in that dispatch: late is first
                // called for code 2.
                SDKAPIListener.put(late);
                // Returning true removes once after this event.
                return true;
            }

            @Override
            public boolean onImageCode(String type, int code, String msg, byte[] image) {
                calls.add("image" + code);
                // Returning false from onImageCode keeps once registered for the login event that
                // follows.
                return false;
            }
        };
        SDKAPIListener.put(standing);
        SDKAPIListener.put(once);
        // Putting once a second time does not add it twice: it runs only once for code 1.
        SDKAPIListener.put(once);
        SDKAPIListener.onImageCode("LoginUsername", 1, null, null);
        assertTrue(SDKAPIListener.listening(once));
        SDKAPIListener.onLogin(1, null, null);
        assertFalse(SDKAPIListener.listening(once));
        SDKAPIListener.onLogin(2, null, null);
        // With standing removed and late dropped after code 2, code 3 reaches no listener.
        SDKAPIListener.del(standing);
        SDKAPIListener.onLogin(3, null, null);
        // Listeners run in the order they were put, so standing comes before once.
        assertEquals("[image1, standing1, once1, standing2, late2]", calls.toString());
        assertFalse(SDKAPIListener.listening(late));
        assertFalse(SDKAPIListener.listening(null));
        // Dispatching login events with a null user sets no current user.
        assertNull(SDKCore.getCurrUser());
    }
}
