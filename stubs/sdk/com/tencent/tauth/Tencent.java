/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: a sign-in stand-in
 * written for this project from its callers. Only the members the project calls.
 *
 * login starts an authorisation request (action ACTION_LOGIN) for request code 11101. Whoever
 * answers it returns an intent with the extras openid, access_token and expires_in, or error
 * (an int code) with error_msg; handleResultData turns that intent into the JSON object the
 * caller reads, and a missing intent into onCancel.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    public static final int REQUEST_LOGIN = 11101;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || context == null ? null : new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.getAccessToken() != null && token.getOpenId() != null
                && System.currentTimeMillis() < token.getExpireTimeMillis();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("appid", token.getAppId())
                .putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
            return -1;
        }
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) return false;
        if (data == null) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.onError(new UiError(data.getIntExtra("error", -1), data.getStringExtra("error_msg"), null));
        } else {
            JSONObject json = new JSONObject();
            try {
                for (String key : new String[]{"openid", "access_token", "expires_in"}) {
                    if (data.hasExtra(key)) json.put(key, String.valueOf(data.getExtras().get(key)));
                }
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
                return true;
            }
            listener.onComplete(json);
        }
        return true;
    }
}
