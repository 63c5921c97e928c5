/*
 * Tests the host SDK's request models. setUpHost fixes the device's Android ID and sets the host's
 * app, game and platform ids, its channel and its OAID, then creates the plug-in. GameUDeviceInfo,
 * GameUBaseParams and GameUInitParams built afterwards must reflect those inputs. decode turns the
 * Base64 device-info string back into an ordered key/value map for field checks.
 */
package com.game.usdk.platform;

import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.brinofen.msdk.SDKTestCase;
import com.game.usdk.GameUSDK;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameChannel;
import com.game.usdk.model.GameUBaseParams;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUInitParams;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;

import org.junit.Before;
import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** P6: the host's request models, filled from the device and the host once the plug-in is created. */
public class HostModelsTest extends SDKTestCase {

    @Before
    public void setUpHost() {
        grantPermissions();
        // A fixed Android ID keeps the MD5-derived device codes predictable.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        GameUSDK.getInstance().setParams(new GameUParams().put(GameUParams.KEY_APP_ID, "1001")
                .put(GameUParams.KEY_SQ_GAME_ID, "77").put(GameUParams.KEY_PLATFORM_ID, "5"));
        GameChannel channel = new GameChannel();
        channel.c_game_id = "c9";
        channel.referer = "ref";
        channel.ad_param = "ad";
        DataReportManager.getInstance().setGameChannel(channel);
        DataReportManager.getInstance().setOAID("oaid-1");
        // The plug-in is created only after every host input above has been set.
        new MohePlatformSDK(activity);
    }

    /**
     * Decodes without line wrapping and splits on '|', then splits each pair at its first '=' so
     * values may contain '='. A pair with no '=' makes substring throw, and a repeated key keeps
     * its last value.
     */
    private static Map<String, String> decode(String deviceInfo) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : new String(Base64.decode(deviceInfo, Base64.NO_WRAP)).split("\\|")) {
            int eq = pair.indexOf('=');
            out.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return out;
    }

    @Test
    public void deviceInfoIsBase64OfKeyValuePairs() {
        GameUDeviceInfo info = new GameUDeviceInfo(activity);
        String encoded = info.getDeviceInfo();
        // NO_WRAP output has no line breaks.
        assertFalse(encoded.contains("\n"));
        assertTrue(new String(Base64.decode(encoded, Base64.NO_WRAP)).startsWith("IC=1|DF=phone|OS="));
        Map<String, String> fields = decode(encoded);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // AT is the first-launch time stored under key_first_launch_time, and it must not be
        // empty.
        assertEquals(DBUtil.getString(activity, "db_usdk_game", "key_first_launch_time"), fields.get("AT"));
        assertFalse(fields.get("AT").isEmpty());
        // Android 10+ gives apps no IMEI: the device code is then the Android ID's MD5.
        String md5 = CommonUtils.getMd5EncryptionStr("a1b2c3d4e5f60708");
        assertEquals("", fields.get("IMEI"));
        // DC and ADID both carry the Android ID's MD5, while UEADID carries the raw ID.
        assertEquals(md5, fields.get("DC"));
        assertEquals(dm.widthPixels + "*" + dm.heightPixels, fields.get("RL"));
        assertEquals(activity.getPackageName(), fields.get("PN"));
        assertEquals("3.6.1", fields.get("SDKV"));
        assertEquals("a1b2c3d4e5f60708", fields.get("UEADID"));
        assertEquals(md5, fields.get("ADID"));
        assertEquals("oaid-1", fields.get("OAID"));
        // Exactly 17 fields are written.
        assertEquals(17, fields.size());

        // A null value is written as an empty one.
        info.put(GameUDeviceInfo.KEY_OAID, null);
        // OAID is the last field, so a null value yields a string ending in "|OAID=".
        assertTrue(new String(Base64.decode(info.getDeviceInfo(), Base64.NO_WRAP)).endsWith("|OAID="));
    }

    @Test
    public void baseAndInitParamsComeFromDeviceAndHost() {
        GameUBaseParams base = new GameUBaseParams(activity);
        // Both gid and game_id come from KEY_APP_ID, pid comes from the platform id, and dev is
        // the Android ID's MD5.
        assertEquals("1001", base.gid);
        assertEquals("1001", base.game_id);
        assertEquals("77", base.sq_game_id);
        assertEquals("5", base.pid);
        assertEquals(CommonUtils.getMd5EncryptionStr("a1b2c3d4e5f60708"), base.dev);
        assertEquals(activity.getPackageName(), base.pkgName);
        assertEquals(DataReportManager.getInstance().getGUID(), base.guid);
        assertFalse(base.guid.isEmpty());
        assertEquals("c9", base.c_game_id);
        // sub_game_id repeats the channel's c_game_id.
        assertEquals("c9", base.sub_game_id);
        assertEquals("ref", base.referer);
        assertEquals("jhsdk", base.app_param);
        // The timestamp is in seconds and must be within 5 of the test's clock.
        assertTrue(Math.abs(Long.parseLong(base.timestamp) - System.currentTimeMillis() / 1000) < 5);

        // The user is set before the init params are built, because uid, puid and token are read
        // from it.
        GameUSDK.getInstance().setGameUser(new GameUser("u1", "p1", "t1"));
        GameUInitParams init = new GameUInitParams(activity);
        assertEquals("u1", init.uid);
        assertEquals("p1", init.puid);
        assertEquals("t1", init.token);
        assertEquals("1001", init.gameId);
        assertEquals("5", init.pid);
        assertEquals(base.dev, init.deviceNum);
        assertEquals("c9", init.c_game_id);
        assertEquals("ref", init.referer);
        assertEquals("ad", init.adParams);
        assertEquals("3.6.1", init.sdkVersion);
    }
}
