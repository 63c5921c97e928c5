package com.brinofen.msdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKFramePreLogin;
import com.brinofen.msdk.frame.SDKFrameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import gameserver.GameServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the SDK as a game does: a plain activity under Robolectric, the SDK's own classes, and the
 * game-server stand-in on the port of the url_gameinfo setting. Each test class runs in its own
 * JVM (surefire reuseForks=false), since the SDK keeps its state in static fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SDKTestCase {
    protected static GameServer server;
    protected Activity activity;
    /** What the game's callbacks received, in order: "init:…", "enter:uid", "exit". */
    protected final List<String> events = new ArrayList<>();
    protected SDKPlayUser playUser;

    @BeforeClass
    public static void startServer() {
        server = GameServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpActivity() {
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei("860000000000001");
    }

    /**
     * Tears the windows down, stops the ad report and forgets SDKCore's users, game info and
     * current player, SDKEnv's device and MokyAdv's report, so the next test of the class starts
     * as a freshly started game.
     */
    @After
    public void tearDownSDK() throws Exception {
        SDK.onDestroy();
        SDKCore.getUserList().clear();
        Method stopReport = MokyAdv.class.getDeclaredMethod("reportAdvStop");
        stopReport.setAccessible(true);
        stopReport.invoke(null);
        for (Class<?> owner : new Class<?>[] {SDKCore.class, SDKEnv.class, MokyAdv.class}) {
            for (Field field : owner.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    protected static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The game's part of J1: plat, initSDK, callbacks, initEntry; waits until game info has loaded. */
    protected void initGame() {
        grantPermissions();
        SDK.setPlat(SDKPlatType.Official);
        SDK.initSDK(activity, activity.getApplicationContext());
        SDK.setOnInit((name, qq, wx) -> events.add("init:" + name + "," + qq + "," + wx));
        SDK.setOnEnterGame(user -> {
            playUser = user;
            events.add("enter:" + user.getUid());
        });
        SDK.setOnExitGame(() -> events.add("exit"));
        SDK.initEntry(activity);
        waitFor(SDKCore::isLoadData);
    }

    /** Idles the main looper until the condition holds (HttpUtils answers through a Handler). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(15);
            } while (System.currentTimeMillis() < end);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in 10 s");
    }

    /** Lets pending replies arrive when nothing observable is expected. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        if (view == null) fail("no view to click");
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return activity.getString(id);
    }

    /** Saves the activity's screen as target/screens/NAME.png, to be looked at. */
    protected void screenshot(String name) {
        screenshot(activity.getWindow().getDecorView(), name, 1280, 720);
    }

    /** Measures and lays a window's view out at width x height, so lists make their rows. */
    protected static void layOut(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** Saves any window's view (an activity's, a dialog's, a drop-down's) as target/screens/NAME.png. */
    protected static void screenshot(View root, String name, int width, int height) {
        layOut(root, width, height);
        root.getViewTreeObserver().dispatchOnPreDraw(); // single-line texts scroll into view here
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The pre-login window's guest button, as a player taps it after the game's SDK.showWindow(). */
    protected void tapGuestLogin() {
        SDK.showWindow();
        waitFor(() -> SDKFramePreLogin.getInstance().isShowing());
        click(activity.findViewById(R.id.imageView_alogin));
    }

    /** Agrees and taps "enter game" on the server window; waits for the game's OnEnterGame. */
    protected void enterFromServerWindow() {
        waitFor(() -> SDKFrameServer.getInstance().isShowing());
        ((ToggleButton) activity.findViewById(R.id.toggleButton_agree)).setChecked(true);
        click(activity.findViewById(R.id.imageButton_enter));
        waitFor(() -> playUser != null);
    }
}
