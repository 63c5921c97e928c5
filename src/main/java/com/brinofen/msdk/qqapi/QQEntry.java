/*
 * Keeps one process-wide QQ login session in static fields and runs Tencent login for a host
 * activity. instantiate must run first: it binds the activity, creates the Tencent instance for
 * the app code and builds one shared login listener. login then starts Tencent's login with that
 * listener, and the host forwards its activity results through onActivityResult so Tencent can
 * dispatch them to the listener. The listener reports cancels and errors to
 * SDKAPIListener.onLogin. On a non-empty JSON response, doLoginComplete stores the token and open
 * id on the Tencent instance and hands them to LoginModel.qqLogin, while logout ends the session
 * and clears the saved response.
 */
package com.brinofen.msdk.qqapi;

import android.app.Activity;
import android.content.Intent;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.util.Util;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ API管理</br>
 */
public class QQEntry {
    /**
     * Null until instantiate creates it; login, logout, onActivityResult and doLoginComplete all
     * do nothing useful while it is null.
     */
    private static Tencent m_Tencent;
    /**
     * Built once by the first successful instantiate and reused afterward; its callbacks read
     * m_Activity when they run, so they use whichever activity was bound last.
     */
    private static IUiListener m_LoginListener;
    private static UserInfo m_UserInfo;
    /**
     * Bound by instantiate and read by login, logout and every listener callback for resource
     * strings.
     */
    private static Activity m_Activity;
    /**
     * The last accepted login response, set by doLoginComplete and cleared by logout.
     */
    private static JSONObject m_LoginObject;

    /**
     * 检测SDK是否注册
     *
     * @return
     */
    public static boolean isRegisterApi() {
        // True once instantiate has created the Tencent instance.
        return m_Tencent == null ? false : true;
    }


    /**
     * 检测APK是否存在
     *
     * @return
     */
    public static boolean isAppInstalled() {
        return m_Tencent == null ? false : true;
    }

    /**
     * 初始QQ登录
     *
     * @param activity
     * @param appCode
     */
    public static void instantiate(Activity activity, String appCode) {
        // A null activity or empty app code leaves all static state untouched, so an existing
        // session survives a bad call.
        if (activity == null || StringUtils.isEmpty(appCode)) {
            return;
        }
        // A different activity ends any valid session and drops the instance so a new one is built
        // below; the same activity keeps the existing instance.
        if (activity != m_Activity) {
            logout();
            m_Tencent = null;
        }
        m_Activity = activity;
        if (m_Tencent == null) {
            //创建QQ实例
            if (StringUtils.isNotBlank(appCode)) {
                // Created with the application context rather than the activity itself.
                m_Tencent = Tencent.createInstance(appCode, m_Activity.getApplicationContext());
            }
        }
        if (m_LoginListener == null) {
            m_LoginListener = new IUiListener() {

                @Override
                public void onError(UiError uiError) {
                    String retMsg = m_Activity.getString(R.string.qqapi_login_fail);
                    // Two specific error codes each append their own explanation resource after
                    // the generic failure text; Tencent's message and detail follow when
                    // non-blank, and the whole text is reported with code -1 and no data.
                    if (uiError.errorCode == 221004) {
                        retMsg += m_Activity.getString(R.string.qqapi_login_status_error);
                    } else if (uiError.errorCode == 100044) {
                        retMsg += m_Activity.getString(R.string.qqapi_login_nosign);
                    }
                    if (StringUtils.isNotBlank(uiError.errorMessage)) {
                        retMsg += " errorMessage:" + uiError.errorMessage;
                    }
                    if (StringUtils.isNotBlank(uiError.errorDetail)) {
                        retMsg += " errorDetail:" + uiError.errorDetail;
                    }
                    SDKAPIListener.onLogin(-1, retMsg, null);
                }


                @Override
                public void onComplete(Object response) {
                    JSONObject jsonResponse = null;
                    // A response that is not a JSONObject is handled like an empty one, and the
                    // failure text tells a null response apart from unusable data.
                    if (response != null && response instanceof JSONObject) {
                        jsonResponse = (JSONObject) response;
                    }
                    if (null == jsonResponse || jsonResponse.length() == 0) {
                        String retMsg = m_Activity.getString(R.string.qqapi_login_fail) + (response == null ? m_Activity.getString(R.string.qqapi_login_returnnull) : m_Activity.getString(R.string.qqapi_login_data_error));
                        SDKAPIListener.onLogin(-1, retMsg, null);
                        return;
                    } else {
                        doLoginComplete(jsonResponse);
                    }
                }

                @Override
                public void onCancel() {
                    // Reported with SDKCode.Cancel instead of -1 so callers can tell a user cancel
                    // from a failure.
                    SDKAPIListener.onLogin(SDKCode.Cancel, m_Activity.getString(R.string.qqapi_login_cancel), null);
                }
            };
        }
    }


    /**
     * 登录
     */
    public static boolean login() {
        if (m_Tencent == null) {
            return false;
        }
        // An already valid session is logged out first, so every call starts a fresh
        // authorization; the method returns true whenever an instance exists.
        if (!m_Tencent.isSessionValid()) {
            m_Tencent.login(m_Activity, "all", m_LoginListener);
        } else {
            m_Tencent.logout(m_Activity);
            m_Tencent.login(m_Activity, "all", m_LoginListener);
        }
        return true;
    }

    /**
     * 注销
     */
    public static void logout() {
        if (m_Tencent != null && m_Tencent.isSessionValid()) {
            m_Tencent.logout(m_Activity);
        }
        // Cleared even when there is no instance or no valid session.
        m_LoginObject = null;
    }


    /**
     * 获取QQ用户头像
     *
     */
    private static void updateUserInfo() {
        // Runs only with a valid session, using the token stored by doLoginComplete; when the
        // profile JSON has figureurl it passes the figureurl_qq_2 value to Util.getbitmap and
        // ignores a missing key.
        if (m_Tencent != null && m_Tencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    JSONObject json = (JSONObject) response;
                    if (json.has("figureurl")) {
                        try {
                            Util.getbitmap(json.getString("figureurl_qq_2"));
                        } catch (JSONException e) {
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            m_UserInfo = new UserInfo(m_Activity, m_Tencent.getQQToken());
            m_UserInfo.getUserInfo(listener);
        }
    }


    /**
     * 回调处理
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 11101 is forwarded, and only after instantiate has built both the
        // instance and the listener; handleResultData then calls back into that shared listener.
        if (requestCode == 11101 && m_Tencent != null && m_LoginListener != null) {
            Tencent.handleResultData(data, m_LoginListener);
        }
    }

    /**
     * 登录成功
     *
     * @param response
     */
    private static void doLoginComplete(JSONObject response) {
        // An empty response or a missing instance returns without any report; getString throws
        // when access_token, expires_in or openid is absent, which falls through to the failure
        // report below.
        if (response != null && response.length() > 0 && m_Tencent != null) {
            try {
                String access_token = response.getString("access_token");
                String expires_in = response.getString("expires_in");
                String open_id = response.getString("openid");
                if (StringUtils.isNotEmpty(access_token) && StringUtils.isNotEmpty(expires_in) && StringUtils.isNotEmpty(open_id)) {
                    // Stored on the Tencent instance so later calls such as getQQToken in
                    // updateUserInfo use this session.
                    m_Tencent.setAccessToken(access_token, expires_in);
                    m_Tencent.setOpenId(open_id);

                    m_LoginObject = response;

                    // Values are trimmed before being handed on, and the return skips the failure
                    // report; success is not reported to SDKAPIListener here.
                    LoginModel.qqLogin(open_id.trim(), access_token.trim(), expires_in.trim());
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when a key is missing, a value is empty or any exception is thrown.
            SDKAPIListener.onLogin(-1, m_Activity.getString(R.string.qqapi_login_fail) + m_Activity.getString(R.string.qqapi_login_data_error), null);
        }
    }
}
