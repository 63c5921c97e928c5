/*
 * Runs a host game's side of the SDK in a Robolectric test. It starts a local GameServer on port
 * 18080, grants permissions, and sets the app params and switch-account listener. It then builds a
 * MohePlatformSDK on a bare Activity and forwards each lifecycle step to it right after the
 * controller performs that step. login is called only after init has answered, so the test pumps
 * the paused main looper until either init callback sets initDone. Once login has opened the SDK
 * window, the decor view is rendered to a PNG, start-up is undone in reverse, and the server is
 * stopped in finally.
 */
package com.game.usdk.example;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.brinofen.msdk.SDK;
import com.brinofen.msdk.SDKPlatType;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;
import com.game.usdk.platform.MohePlatformSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import gameserver.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The aggregator host's part, and no more: params and switch-account listener, the plug-in,
 * the activity's lifecycle forwarded to it, init, then login. Runs under Robolectric against the
 * game-server stand-in and saves the SDK's login window as target/host-example-login.png.
 * Run: mvn test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {

    /**
     * Set by both init callbacks, success and failure, so idleUntil stops waiting on either
     * outcome; the callbacks run on the main looper that the test thread itself drives.
     */
    private boolean initDone;

    @Test
    public void run() throws Exception {
        // Stopped in the finally below, so a failing step does not leave the server running on
        // this port.
        GameServer server = GameServer.start(18080);
        try {
            // The device has granted the SDK's permissions (otherwise it asks for them first).
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Only create() here; start and resume come later, each followed by the matching
            // platform hook.
            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
            Activity activity = controller.get();

            // Params and the switch-account listener go on the GameUSDK singleton before the
            // platform object is built below.
            GameUSDK.getInstance().setParams(new GameUParams()
                    .put(GameUParams.KEY_APP_ID, "1001").put(GameUParams.KEY_APP_KEY, "demo-key"));
            GameUSDK.getInstance().setSwitchAccountListener(() -> System.out.println("switchAccount: logoutSuccess"));
            // The platform type is chosen before any platform call is made.
            SDK.setPlat(SDKPlatType.Official);

            MohePlatformSDK platform = new MohePlatformSDK(activity);
            // A null saved state, as for a first launch.
            platform.onCreate(activity, null);
            controller.start();
            platform.onStart();
            controller.resume();
            platform.onResume();

            platform.init(activity, new GameUInitListener() {
                public void initSuccess() {
                    initDone = true;
                    System.out.println("init: initSuccess");
                }

                public void initFail(int code, String msg) {
                    initDone = true;
                    System.out.println("init: initFail " + code + " " + msg);
                }
            });
            // init may answer on the main looper, which Robolectric keeps paused; if neither
            // callback fires within 5 s, idleUntil just returns and login still runs.
            idleUntil(() -> initDone);

            platform.login(activity, new GameULoginListener() {
                public void loginSuccess(GameUser user) {
                    System.out.println("login: loginSuccess uid=" + user.getUid());
                }

                public void loginFail(int code, String msg) {
                    System.out.println("login: loginFail " + code + " " + msg);
                }
            });
            // One idle runs what login queued, so the window is attached before the screenshot is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("login: the SDK's login window is open; loginSuccess follows once the player"
                    + " logs in and enters a server");
            System.out.println("screen: " + saveScreen(activity, new File("target/host-example-login.png")));

            // Teardown mirrors start-up in reverse order, with each platform hook beside the
            // matching controller step.
            platform.onPause();
            controller.pause();
            platform.onStop();
            controller.stop();
            platform.onDestroy();
            controller.destroy();
        } finally {
            server.stop();
        }
    }

    /** Robolectric's main looper is paused: run it until the condition holds or 5 s have passed. */
    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after the condition, so a timeout returns quietly with no
        // error.
        long end = System.currentTimeMillis() + 5000;
        // do-while idles the looper at least once even when the condition already holds; the 20 ms
        // sleep gives other threads time to post their results.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
    }

    /**
     * Forces an exact 1280×720 measure and layout on the decor view, because the test window may
     * never have been laid out. It then draws into an ARGB_8888 bitmap of the same size and writes
     * it as a PNG, which is lossless, so the quality 100 has no effect. Returns the path for
     * printing.
     */
    private static String saveScreen(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
