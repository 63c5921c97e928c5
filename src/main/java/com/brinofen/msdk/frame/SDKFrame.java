/*
 * Acts as the entry point of the SDK window layer. instantiate binds each SDK window class to the
 * game activity and uninstantiate releases them. Configuration changes and re-showing are routed
 * to SDKFrameBasic. checkLogin verifies a stored session through LoginModel and an ISDKResult
 * listener, ending in either SDKFrameLogin.onLogin or Logout. Logout hides every open window,
 * opens the matching login window and then clears the current user in SDKCore.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.model.LoginModel;

public class SDKFrame {

    /**
     * Logs the heap ceiling, the heap currently reserved and its free part, formatted as file
     * sizes, plus the normal and large-heap memory classes in megabytes.
     */
    public static void printMemory(Activity activity) {
        String max   = Formatter.formatFileSize(activity, Runtime.getRuntime().maxMemory());
        String total = Formatter.formatFileSize(activity, Runtime.getRuntime().totalMemory());
        String free  = Formatter.formatFileSize(activity, Runtime.getRuntime().freeMemory());
        SDKLog.d("---------Runtime","max="+ max );
        SDKLog.d("---------Runtime","total="+ total );
        SDKLog.d("---------Runtime","free="+ free );

        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        SDKLog.d("ActivityManager", String.format("heapgrowthlimit=getMemoryClass=%dm",activityManager.getMemoryClass()) );
        SDKLog.d("ActivityManager", String.format("heapsize=etLargeMemoryClass=%dm",activityManager.getLargeMemoryClass()) );
    }

    public static void instantiate(Activity activity) {
        // Logged both before and after setup, so the two outputs can be compared to see the heap
        // taken by creating the windows.
        printMemory(activity);
        ScreenUtil.onCreate(activity);
        SDKFrameFloating.instantiate(activity);
        SDKFrameDoing.instantiate(activity);
        SDKFrameWeb.instantiate(activity);
        SDKFramePayResult.instantiate(activity);
        SDKFrameCode.instantiate(activity);
        SDKFrameFastLogin.instantiate(activity);
        SDKFramePreLogin.instantiate(activity);
        SDKFrameLogin.instantiate(activity);
        SDKFrameHintSate.instantiate(activity);
        SDKFrameBind.instantiate(activity);
        SDKFrameServer.instantiate(activity);
        SDKFrameServerList.instantiate(activity);
        SDKFrameRecharge.instantiate(activity);
        SDKLog.i("SDK init ", "activity init success");

        // Keeps the soft keyboard hidden when the activity window first takes focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        printMemory(activity);
    }

    public static void recoveryShow() {
        SDKFrameBasic.recoveryShowList();
    }

    public static void uninstantiate() {
        // Mirrors the ScreenUtil.onCreate(activity) call made in instantiate.
        ScreenUtil.onCreate(null);
        SDKFrameFloating.uninstantiate();
        SDKFrameDoing.uninstantiate();
        SDKFrameWeb.uninstantiate();
        SDKFramePayResult.uninstantiate();
        SDKFrameCode.uninstantiate();
        SDKFrameFastLogin.uninstantiate();
        SDKFramePreLogin.uninstantiate();
        SDKFrameLogin.uninstantiate();
        SDKFrameHintSate.uninstantiate();
        SDKFrameBind.uninstantiate();
        SDKFrameServer.uninstantiate();
        SDKFrameServerList.uninstantiate();
        SDKFrameRecharge.uninstantiate();
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        SDKFrameBasic.onConfigurationChangeds(newConfig);
    }

    public static void onActivityResult(int requestCode,int resultCode, Intent data) {
    }

    public static void onShow(View layout) {
    }
    public static void Logout() {
        // Hiding all windows also clears SDKFrameBasic's follow-up map, so no hidden window
        // reopens another. The user is cleared only after the login window has been asked to show.
        SDKFrameBasic.allHideList();
        showLoginWin();
        SDKCore.currUserLogout();
    }

    public static void showLoginWin() {
        // No window opens when SDKCore.onAllowLogin() returns true. Otherwise, cached accounts
        // (count above zero) lead to the fast-login window, and none leads to the pre-login
        // window.
        if(!SDKCore.onAllowLogin()) {
            if (SDKCore.getUserCacheCount() > 0) {
                SDKFrameFastLogin.show();
            } else {
                SDKFramePreLogin.show();
            }
        }
    }

    /**
     * Returns true only when a stored session is being verified. If data is not loaded it returns
     * false and shows nothing. If data is loaded but there is no login state or no user, it opens
     * the login window and returns false.
     */
    public static boolean checkLogin() {
        if (SDKCore.isLoadData()) {
            SDKUser user = SDKCore.getCurrUser();
            if (SDKCore.isLoginState() && user != null) {
                ISDKResult listen = new ISDKResult() {
                    @Override
                    public boolean onCheckLogin(int code, final String msg, final SDKUser sdkUser) {
                        if (code == SDKCode.Yes) {
                            SDKFrameLogin.onLogin(sdkUser);
                        } else {
                            SDKFrame.Logout();
                        }
                        return true;
                    }
                };
                SDKAPIListener.put(listen);
                LoginModel.checkLogin(user);
                return true;
            }else {
                showLoginWin();
                SDKLog.w("SDKFrame","SDKCore.isLoginState is error");
            }
        }
        return false;
    }
}
