/*
 * Adapts the platform hooks to the channel SDK. initPlatform registers three callbacks and starts
 * the channel SDK, and loginPlatform only opens its window. The login result comes back later
 * through the enter-game callback. That callback hands the channel uid and the encoded play data
 * to sendLoginSuccessReq, which verifies them with the base class's loginVerifyToken and forwards
 * the outcome to the stored login listener. puid links the steps: it is set on login, read by
 * loginSuccess and onResume, and cleared on logout. The lifecycle and Activity overrides forward
 * to the channel SDK around the base class calls.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.brinofen.msdk.SDK;
import com.brinofen.msdk.SDKInterface;
import com.brinofen.msdk.SDKPlayUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Platform base class to com.brinofen.msdk.SDK. The listeners and puid are static, so they
 * are shared by every instance, and the latest init or login overwrites them.
 */
public class MohePlatformSDK extends Platform {

    /**
     * Channel user id from the last enter-game callback. It is null before any login and empty
     * after logout, and TextUtils.isEmpty treats both as empty in onResume.
     */
    private static String puid;
    private static final String TAG = "PlatformSDK";

    private static GameUInitListener initListener;

    private static GameUPayListener payListener;
    private static GameUGameData mGameData;

    private static GameULoginListener loginListener;
    private static GameULogoutListener logoutListener;

    private static GameURealNameListener realNameListener;
    private static GameUExitListener exitListener;

    /**
     * Prefixes every message with the channel name and logs it through LoggerU at info level.
     */
    private static void writeLog(String msg) {
        final String SDK_NAME = "Mohe";
        LoggerU.i("[" + SDK_NAME + "] log: " + msg);
    }

    /**
     * 构造函数--初始化SDK对象（非单例）
     *
     * @param context
     */
    public MohePlatformSDK(Context context) {
        super(context);
    }


    /**
     * 平台SDK初始化
     *
     * @param context
     */
    @Override
    protected void initPlatform(Context context, GameUInitListener listener) {
        writeLog("[PlatformSDK] init");
        initListener = listener;
        GameUParams params = GameUSDK.getInstance().getParams();
        // Without params init fails at once, as it does without a switch-account listener.
        if (params == null) {
            Log.e("GameUSDK", "未配置appid/appkey，请检查");
            listener.initFail(-1, "未配置appid/appkey，请检查");
            return;
        }
        /**    未设置切换帐号回调则初始化失败
         请在init接口前设置切换帐号回调
         **/
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        // This check runs after the params check, so a missing config is reported first. Both
        // failures return before any channel callback is registered.
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");


            listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");

            return;

        }
        // 获取游戏配置
        params.getInt("island");


        // Init success is reported only from this callback, never directly from initPlatform.
        SDKInterface.OnInit onInit = new SDKInterface.OnInit() {
            @Override
            public void OnInit(String name, String qq, String wx) {
                Log.e("OnInit", name);
                Log.e("OnInit", qq);
                Log.e("OnInit", wx);

                initListener.initSuccess();
            }
        };
        SDKInterface.OnEnterGame onEnterGame = new SDKInterface.OnEnterGame() {
            @Override
            public void onEnterGame(SDKPlayUser playUser) {

                String uid = playUser.getUid();
                // The play data serves as the login token. It is Base64-encoded with DEFAULT
                // flags, which wrap long output and end it with a newline.
                String token = playUser.getPlayData();
                String name = playUser.getNickname();
                writeLog("渠道登录成功：uid=" + uid + ", nickname=" + name);
                sendLoginSuccessReq(uid, Base64.encodeToString(token.getBytes(), Base64.DEFAULT), name);

            }
        };
        // The channel's exit-game event reaches the game as a logout, through the switch-account
        // listener captured above.
        SDKInterface.OnExitGame onExitGame = new SDKInterface.OnExitGame() {
            @Override
            public void onExitGame() {
                switchAccountListener.logoutSuccess();

            }
        };
        // The callbacks are set before initSDK and initEntry run. The context must be an Activity,
        // or the casts throw ClassCastException.
        SDK.setOnInit(onInit);
        SDK.setOnEnterGame(onEnterGame);
        SDK.setOnExitGame(onExitGame);
        SDK.initSDK((Activity) context, context.getApplicationContext());
        SDK.initEntry((Activity) context);
    }

    /**
     * 平台登录接口，注意要回调loginSuccess
     *
     * @param context 上下文
     */
    @Override
    protected void loginPlatform(Context context, GameULoginListener listener) {
        writeLog("[PlatformSDK] login");
        // platformContext is kept for sendLoginSuccessReq and onNewIntent, both of which cast it
        // to Activity.
        platformContext = context;
        loginListener = listener;

        // Nothing is returned here; the result arrives later through the enter-game callback
        // registered in initPlatform.
        SDK.showWindow();
    }

    private void sendLoginSuccessReq(final String userId, final String token, final String userName) {
        // puid is stored even when no login listener is set, so loginSuccess and onResume still
        // see the latest channel user.
        puid = userId;

        // Without a stored login listener, the enter-game result is dropped and no verification
        // starts.
        if (loginListener != null) {
            ((Activity) platformContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // pdata becomes {"uname": name}, and the "" + concatenation turns a null name
                    // into the text "null".
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("uname", "" + userName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    GameUPlatformUser platformUser = new GameUPlatformUser(platformContext);
                    platformUser.setPuid(userId);
                    platformUser.setPtoken(token);
                    platformUser.setPdata(jsonObject.toString());

                    // The wrapper reads the static loginListener when the verification result
                    // arrives, so the result reaches whichever listener was stored last.
                    loginVerifyToken(platformContext, platformUser, new GameULoginListener() {
                        @Override
                        public void loginSuccess(GameUser user) {
                            loginListener.loginSuccess(user);
                        }

                        @Override
                        public void loginFail(int code, String msg) {
                            loginListener.loginFail(code, msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * 登录成功
     */
    @Override
    protected void loginSuccess(String response, GameULoginListener loginListener) {
        // The base handling runs first. Then payExtData is set to {"userId": puid}, and
        // floatingShow(false) is called.
        super.loginSuccess(response, loginListener);
        try {

            writeLog("respData:" + response);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", puid);
                payExtData = jsonObject.toString();
                writeLog("set payExtData:" + payExtData);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        SDK.floatingShow(false);
    }


    /**
     * 渠道支付，读取paydata后调用渠道SDK充值
     */
    @Override
    protected void payPlatform(Context context, GameUOrder order, String payCallbackInfo,
                               String submitMsg, GameUPayListener listener) {

        {
            // The listener is kept statically; this method itself reports neither success nor
            // failure to it.
            payListener = listener;

            // With a null context, no recharge starts.
            if (context != null) {
                writeLog("PlatformSDK 开始支付");
                try {
                    // submitMsg must be JSON holding a "paydata" object. Malformed JSON is caught
                    // and only printed, so no recharge starts.
                    JSONObject jsonObject = new JSONObject(submitMsg).optJSONObject("paydata");
                    // Absent fields fall back to 0 or empty text. For example, paydata
                    // {"sid":3,"moneyAmount":6} sends sid 3, amount 6, playerId 0, and empty names
                    // and ext.
                    long sid = jsonObject.optLong("sid", 0);
                    int moneyAmount = jsonObject.optInt("moneyAmount", 0);
                    long playerId = jsonObject.optLong("playerId", 0);
                    String playerName = jsonObject.optString("player_name", "");
                    String guildID = jsonObject.optString("guildID", "");
                    String guildName = jsonObject.optString("guildName", "");
                    String ext = jsonObject.optString("ext", "");

                    SDK.Recharge(sid, moneyAmount, playerId, playerName, guildID, guildName, ext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 展示实名认证页面，或联网认证
     */
    @Override
    public void showFXRealNameView() {
        // Only logs; this channel shows no real-name view.
        writeLog("showFXRealNameView");
        return;

    }


    /**
     * 查询防沉迷
     */
    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        writeLog("queryAntiAddiction");
        // The listener is kept, and the query itself is left to the base class.
        realNameListener = listener;
        super.queryAntiAddiction(context, listener);

    }

    /**
     * 数据上报接口
     *
     * @param data
     */

    @Override
    public void reportData(GameUGameData data) {
        // Base reporting runs for every data type, before the filter below.
        super.reportData(data);
        writeLog("start reportData" + data.toString());
        // 只处理1002、1003、1004类型的数据
        if (data.getDataType() == 1003
                || data.getDataType() == 1002
                || data.getDataType() == 1004) {
            // Matching data is only remembered in mGameData. The switch has nothing but a default
            // branch, so nothing reaches the channel SDK.
            mGameData = data;
            switch (mGameData.getDataType()
            ) {
                default:
                    break;
            }

        } else {
            writeLog("data type :" + data.getDataType() + ",ignore!");

        }
    }

    /**
     * SDK接口回调——注销
     */
    @Override
    public void logout(Context context, GameULogoutListener listener) {
        super.logout(context, listener);
        logoutListener = listener;
        writeLog("logout");

        try {
            // puid is cleared only after userLogout returns, so if that call throws, puid keeps
            // its value and onResume keeps calling floatingShow(false).
            SDK.userLogout();
            puid = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK接口回调——退出游戏
     */
    @Override
    public void exit(Context context, GameUExitListener listener) {
        // The exit is confirmed through the base class's showExitDialog, not through a channel
        // exit call.
        super.exit(context, listener);
        exitListener = listener;

        /** 弹窗确认退出**/
        showExitDialog(context, listener);
    }
    /**********************************************************************
     ***************************************************主动回调--begin **
     **
     * activity主动回调接口，同基类，
     *	 没有可以不复写， 故初始化 后直接调用渠道的方法即可，*
     *	 可参照如下方式接入
     *********************************************************************/

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        Log.i("Lifecycle listener-->>", "onCreate");

        super.onCreate(activity, savedInstanceState);
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onRestart() {
        Log.i("Lifecycle listener-->>", "onRestart");
        super.onRestart();
        // This is forwarded after the base call; onCreate and onStart forward nothing to the
        // channel SDK.
        SDK.onRestart();
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onStart() {
        Log.i("Lifecycle listener-->>", "onStart");
        super.onStart();
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onResume() {
        Log.i("Lifecycle listener-->>", "onResume");
        super.onResume();

        SDK.onResume();
        // floatingShow(false) is called only while a channel user id is held, matching the call in
        // loginSuccess.
        if (!TextUtils.isEmpty(puid)) {
            SDK.floatingShow(false);
        }
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onPause() {
        Log.i("Lifecycle listener-->>", "onPause");

        // The channel calls run before the base onPause, and floatingShow(true) is the counterpart
        // of the false made in onResume.
        SDK.onPause();
        SDK.floatingShow(true);
        super.onPause();
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onStop() {
        Log.i("Lifecycle listener-->>", "onStop");
        // The channel SDK is notified before the base class in onStop and onDestroy, but after it
        // in onRestart and onResume.
        SDK.onStop();
        super.onStop();
    }

    /**
     * 主动Activity回调接口——生命周期
     */
    @Override
    public void onDestroy() {
        Log.i("Lifecycle listener-->>", "onDestroy");
        SDK.onDestroy();
        super.onDestroy();
    }


    /**
     * 主动Activity回调接口（部分渠道有用到）——onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        writeLog("onActivityResult");

        // Results go to the channel SDK first, then to the base class.
        SDK.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 主动Activity回调接口（部分渠道有用到）——onNewIntent
     */
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent updates platformContext, the Activity kept by loginPlatform, so later
        // getIntent calls on it return the new intent.
        writeLog("onNewIntent");

        ((Activity) platformContext).setIntent(intent);
        SDK.onNewIntent(intent);
        super.onNewIntent(intent);

    }

    /**
     * 主动Activity回调接口（部分渠道有用到）——onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        writeLog("onConfigurationChanged");
        SDK.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 主动Activity回调接口（部分渠道有用到）——onRequestPermissionResult
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // Permission results go only to the base class, not to the channel SDK.
        writeLog("onRequestPermissionResult");
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
    /**********************************************************************
     ***************************************************主动回调--end **
     *********************************************************************/

}
