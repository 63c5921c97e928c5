/*
 * Exercises SDK start-up against the mock game server: initSDK and initEntry, the game-info load
 * that follows, and the ad report sent once the device has an IMEI. Most tests grant permissions
 * first; one leaves them out, so initEntry starts ReqPermissionsActivity and the load waits for
 * SDK.onActivityResult. The error tests make the server fail game_app_info, sign with another
 * token, or stop, and read the toast each case leaves.
 */
package com.brinofen.msdk;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.brinofen.msdk.activity.ReqPermissionsActivity;
import com.brinofen.msdk.core.SDKCore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 init and J2 the permission screen, with the game-info error paths they rest on. */
public class InitTest extends SDKTestCase {

    @Test
    public void initReportsGameInfoAndAdReport() {
        initGame();
        waitFor(() -> !events.isEmpty());
        // The first event is the init callback, carrying the game's name and the two other values
        // the game info holds.
        assertEquals("init:MSDK Demo,1101000001,wx5d1a2b3c4d5e6f70", events.get(0));
        // The ad report reaches the url_ad setting once the device has an IMEI.
        waitFor(() -> !server.adReports().isEmpty());
        assertEquals("0", server.adReports().get(0).get("Event_Type"));
    }

    @Test
    public void initAgainWhileAdReportPendingKeepsOneReport() {
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // With no IMEI the ad report has no device id and waits.
        shadowOf(phone).setImei(null);
        grantPermissions();
        SDK.setPlat(SDKPlatType.Official);
        assertTrue(SDK.initSDK(activity, activity.getApplicationContext()));
        SDK.initEntry(activity);
        waitFor(SDKCore::isLoadData);
        // The game's next activity calls initSDK again while the report still waits for a device id.
        assertTrue(SDK.initSDK(activity, activity.getApplicationContext()));
        settle();
        // A second initSDK call sends nothing while the IMEI is still missing.
        assertTrue(server.adReports().isEmpty());

        shadowOf(phone).setImei("860000000000002");
        waitFor(() -> !server.adReports().isEmpty());
        settle();
        // Once the IMEI appears, exactly one report goes out with it as MuId, even though initSDK
        // ran twice.
        assertEquals(1, server.adReports().size());
        assertEquals("860000000000002", server.adReports().get(0).get("MuId"));
    }

    @Test
    public void deniedPermissionsStartRequestThenResultLoadsData() {
        // Permissions are not granted here, so initEntry starts the permission screen and no data
        // loads.
        SDK.setPlat(SDKPlatType.Official);
        SDK.initSDK(activity, activity.getApplicationContext());
        SDK.setOnInit((name, qq, wx) -> events.add("init:" + name));
        SDK.initEntry(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ReqPermissionsActivity.class.getName(), started.getComponent().getClassName());
        settle();
        assertFalse(SDKCore.isLoadData());

        // An answer with request code 1001 loads the data and runs the init callback.
        SDK.onActivityResult(1001, 0, null);
        waitFor(SDKCore::isLoadData);
        waitFor(() -> events.contains("init:MSDK Demo"));
    }

    @Test
    public void gameInfoErrorsShowTheirToast() {
        // Code 0 from game_app_info shows sdk_config_error and never reaches the init callback.
        server.failNext("game_app_info", 0);
        initGameWithoutWaiting();
        waitFor(() -> str(R.string.sdk_config_error).equals(lastToast()));
        assertTrue(events.isEmpty());

        // Any other code shows the fail and system-error strings followed by the code and message,
        // here 5 and busy.
        server.failNext("game_app_info", 5, "busy");
        reload();
        waitFor(() -> (str(R.string.sdk_gameinfo_fail) + str(R.string.sdk_sys_error) + "5busy").equals(lastToast()));
    }

    @Test
    public void badSignAndServerDownShowTheirToast() {
        // A server signing with a token the SDK does not hold gives a parameter error; only the
        // toast's start is fixed.
        server.setToken("another-token");
        initGameWithoutWaiting();
        waitFor(() -> lastToast() != null && lastToast().startsWith(str(R.string.sdk_gameinfo_fail) + str(R.string.sdk_params_error)));

        // A stopped server gives the network-error toast.
        server.stop();
        try {
            reload();
            waitFor(() -> (str(R.string.sdk_gameinfo_fail) + str(R.string.sdk_network_error)).equals(lastToast()));
        } finally {
            // The finally block starts the server again on its port even when the wait fails, so
            // the tests that follow still have it.
            server = gameserver.GameServer.start(18080);
        }
        assertTrue(events.isEmpty());
    }

    /**
     * Same start-up as initGame but returns at once, so a failed load can be observed.
     */
    private void initGameWithoutWaiting() {
        grantPermissions();
        SDK.setPlat(SDKPlatType.Official);
        SDK.initSDK(activity, activity.getApplicationContext());
        SDK.setOnInit((name, qq, wx) -> events.add("init:" + name));
        SDK.initEntry(activity);
    }

    /** The permission screen's answer loads the data again. */
    private void reload() {
        SDK.onActivityResult(1001, 0, null);
    }
}
