package com.brinofen.msdk.frame.utils;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrame;
import com.brinofen.msdk.frame.SDKFramePayResult;
import com.brinofen.msdk.util.StringUtils;

public class WebViewJsInterface {

    /**
     * 添加一个Js对象
     */
    public static void addJSInterface(WebView webView) {
        if (null != webView) {
            // Page script reaches the annotated methods through the global named sdk_interface.
            // Removal must use the same name.
            webView.addJavascriptInterface(new WebViewJsInterface(), "sdk_interface");
        }
    }

    /**
     * 移除一个js对象
     */
    public static void removeJSInterface(WebView webView) {
        if (null != webView) {
            webView.removeJavascriptInterface("sdk_interface");
        }
    }

    /**
     * JS 调用的注销方法，uid须与当前登录用户一致
     *
     * @param param 用户uid
     * @return 是否注销
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public boolean logout(String param) {
        if (!SDKCore.isLoginState() || StringUtils.isEmpty(param)) {
            return false;
        }

        SDKUser sdkUser = SDKCore.getCurrUser();
        if (null != sdkUser && param.equals(sdkUser.getUid())) {
            // Only a logged-in user whose uid equals param is logged out. SDKFrame.Logout clears
            // the core state itself, so the game hears OnExitGame once.
            SDKFrame.Logout();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 关闭支付结果界面
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public boolean closeView(String param) {
        // param is unused; the result is always true.
        SDKFramePayResult.hide();
        return true;
    }
}
