/*
 * Checks SignUtils.buildSign against an MD5 computed independently in the test, and that it
 * returns an empty string for a blank token or a null map.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.util.SignUtils;

import org.junit.Test;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The request signature every call carries (server-contract "Every request"). */
public class SignUtilsTest extends SDKTestCase {

    @Test
    public void signIsMd5OfSortedEncodedPairsAndToken() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("rmb", " 6 ");
        params.put("player_name", "Hero 元宝");
        params.put("guild_id", "");
        params.put("ext", null);
        params.put("sign", "stale");
        params.put("gid", "1001");
        // Worked example: the blank, null and "sign" entries are dropped and rmb " 6 " is trimmed
        // to 6. The keys are sorted to gid, player_name, rmb and form-encoded (space as +, UTF-8
        // bytes as %XX), joined with &, and the token is appended with no separator.
        String expected = md5("gid=1001&player_name=Hero+%E5%85%83%E5%AE%9D&rmb=6" + "tok");
        assertEquals(expected, SignUtils.buildSign(params, "tok", "sign"));
        assertEquals("", SignUtils.buildSign(params, " ", "sign"));
        assertEquals("", SignUtils.buildSign(null, "tok", "sign"));
    }

    /**
     * Lowercase hex, zero-padded to 32 digits because BigInteger drops leading zero bytes.
     */
    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
