// Stand-in for the aggregator host (com.game.usdk), written for this project from its callers
// (MohePlatformSDK and the GameU* models); not the host's own code.
package com.game.usdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.tools.utils.DBUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of a channel plug-in. The game (or a test playing the host) calls the public methods
 * init, login, pay, logout, exit, reportData, queryAntiAddiction, showFXRealNameView and the
 * Activity lifecycle methods; init, login and pay reach the plug-in's initPlatform, loginPlatform
 * and payPlatform. A plug-in reports a channel login through loginVerifyToken, which answers
 * loginSuccess(response, listener).
 */
public abstract class Platform {

    /** Key of the first-launch time (seconds) read by GameUDeviceInfo as its activation time. */
    static final String DB = "db_usdk_game";
    static final String KEY_FIRST_LAUNCH_TIME = "key_first_launch_time";

    /** The context the platform was created with; plug-ins may replace it (e.g. on login). */
    protected Context platformContext;
    /** For the plug-in to fill (MohePlatformSDK takes it from GameUSDK in initPlatform). */
    protected GameUSwitchAccountListener switchAccountListener;
    /** Extra pay data a plug-in records (MohePlatformSDK sets it on login); not read by this base. */
    protected String payExtData;

    public Platform(Context context) {
        platformContext = context;
        if (context != null) {
            DataReportManager.getInstance().init(context);
            if (TextUtils.isEmpty(DBUtil.getString(context, DB, KEY_FIRST_LAUNCH_TIME))) {
                DBUtil.putString(context, DB, KEY_FIRST_LAUNCH_TIME,
                        String.valueOf(System.currentTimeMillis() / 1000));
            }
        }
    }

    // ---------------------------------------------------------------- plug-in side

    protected abstract void initPlatform(Context context, GameUInitListener listener);

    protected abstract void loginPlatform(Context context, GameULoginListener listener);

    /**
     * @param payCallbackInfo the order's ext (the game's pass-through data)
     * @param submitMsg       JSON {"paydata": {...}} built by {@link #buildSubmitMsg(GameUOrder)}
     */
    protected abstract void payPlatform(Context context, GameUOrder order, String payCallbackInfo,
                                        String submitMsg, GameUPayListener listener);

    // ---------------------------------------------------------------- host calls

    public void init(Context context, GameUInitListener listener) {
        initPlatform(context, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        loginPlatform(context, listener);
    }

    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        payPlatform(context, order, order.getExt(), buildSubmitMsg(order), listener);
    }

    /**
     * The submitMsg pay hands to payPlatform:
     * {"paydata":{"sid":serverId,"moneyAmount":moneyAmount,"playerId":roleId,
     * "player_name":roleName,"guildID":guildId,"guildName":guildName,"ext":ext}}.
     * A null string field is left out of paydata.
     */
    protected String buildSubmitMsg(GameUOrder order) {
        try {
            JSONObject paydata = new JSONObject();
            paydata.put("sid", order.getServerId());
            paydata.put("moneyAmount", order.getMoneyAmount());
            paydata.put("playerId", order.getRoleId());
            paydata.put("player_name", order.getRoleName());
            paydata.put("guildID", order.getGuildId());
            paydata.put("guildName", order.getGuildName());
            paydata.put("ext", order.getExt());
            return new JSONObject().put("paydata", paydata).toString();
        } catch (JSONException e) {
            // Only thrown for non-finite doubles, which an order does not hold.
            throw new IllegalStateException(e);
        }
    }

    /** Clears the host's logged-in user. The listener is not called. */
    public void logout(Context context, GameULogoutListener listener) {
        GameUSDK.getInstance().setGameUser(null);
    }

    /** Does nothing; a plug-in shows its exit UI (e.g. showExitDialog). */
    public void exit(Context context, GameUExitListener listener) {
    }

    /** Does nothing. */
    public void reportData(GameUGameData data) {
    }

    /** Does nothing; the listener is not called. */
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
    }

    /** Does nothing. */
    public void showFXRealNameView() {
    }

    // ---------------------------------------------------------------- login

    /**
     * Stand-in for the host's token verification: no server is asked. Answers
     * loginSuccess(response, listener) with {"uid":puid,"puid":puid,"token":ptoken,"pdata":pdata}
     * built from the given user (null values left out).
     */
    protected void loginVerifyToken(Context context, GameUPlatformUser user, GameULoginListener listener) {
        String response;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", user.getPuid());
            json.put("puid", user.getPuid());
            json.put("token", user.getPtoken());
            json.put("pdata", user.getPdata());
            response = json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        loginSuccess(response, listener);
    }

    /**
     * Turns the verify response into the host's GameUser, stores it in GameUSDK and hands it to
     * listener.loginSuccess; a response that is not a JSON object goes to loginFail(-1, message).
     */
    protected void loginSuccess(String response, GameULoginListener listener) {
        GameUser user;
        try {
            if (response == null) {
                throw new JSONException("null login response");
            }
            JSONObject json = new JSONObject(response);
            user = new GameUser(json.optString("uid", ""), json.optString("puid", ""),
                    json.optString("token", ""));
        } catch (JSONException e) {
            listener.loginFail(-1, "invalid login response: " + e.getMessage());
            return;
        }
        GameUSDK.getInstance().setGameUser(user);
        listener.loginSuccess(user);
    }

    // ---------------------------------------------------------------- exit dialog

    /** A confirm dialog: OK calls listener.exitSuccess(), Cancel or back calls listener.exitCancel(). */
    protected void showExitDialog(Context context, final GameUExitListener listener) {
        new AlertDialog.Builder(context)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exitSuccess();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.exitCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.exitCancel();
                    }
                })
                .show();
    }

    // ---------------------------------------------------------------- Activity lifecycle (no-ops)

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
