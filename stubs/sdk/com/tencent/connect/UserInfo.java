/*
 * Stand-in for the QQ open SDK (com.tencent.connect), which no registry serves: a sign-in
 * stand-in written for this project from its callers. There is no QQ profile service behind it,
 * so the profile request always reports an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ profile service for " + token.getOpenId(), null));
    }
}
