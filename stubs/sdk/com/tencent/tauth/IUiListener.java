/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves: a sign-in stand-in
 * written for this project from its callers. Only the members the project calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
