/*
 * Implements Tencent's IUiListener with no effects. onComplete casts a non-null response to
 * JSONObject and returns whether or not it is empty, and onError and onCancel do nothing.
 */
package com.brinofen.msdk.qqapi;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录监听</br>
 */

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        if (null != response) {
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
        }
    }

    @Override
    public void onError(UiError uiError) {
    }


    @Override
    public void onCancel() {

    }

}
