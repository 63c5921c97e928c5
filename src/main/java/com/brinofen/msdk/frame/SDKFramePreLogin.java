/*
 * Presents the first login choice as a singleton frame. The choices are back to fast login, guest
 * login, phone login, username login, and WeChat or QQ login when those APIs are registered.
 * Buttons that switch frames hide this one and show another. The guest, WeChat and QQ buttons
 * instead register one shared ISDKResult listener with SDKAPIListener and start the login. The
 * outcome arrives in onLoginResult, which on success passes the user to SDKFrameLogin.onLogin and
 * otherwise shows a toast built from the result code and message.
 */
package com.brinofen.msdk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.qqapi.QQEntry;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.wxapi.WXEntry;

public class SDKFramePreLogin extends SDKFrameBasic {

    private ViewGroup m_includeGroup = null;


    /**
     * One listener shared by the guest, WeChat and QQ logins; it is created on first use in
     * bindIlistener.
     */
    private ISDKResult m_listener;

    // ----------------------------------------------------------------------------------------- Base
    @SuppressLint("StaticFieldLeak")
    private static SDKFramePreLogin m_instance = null;

    public static SDKFramePreLogin getInstance() {
        return m_instance;
    }

    public static void instantiate(Activity ac) {
        if (m_instance == null) {
            m_instance = new SDKFramePreLogin();
        }
        m_instance.initialize(ac);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }
        m_instance = null;
    }

    public static void show() {
        if (m_instance != null)
            m_instance.setShow();
    }

    public static void hide() {
        if (m_instance != null)
            m_instance.setHide();
    }

    @Override
    protected boolean onCreate() {
        View root = setLayout(R.layout.ui_sdk_frame_pre_login);
        if (root == null)
            return false;

        // logo
        ImageView logo_image = root.findViewById(R.id.imageView_logo);
        SDKPlatType.setImageLogo(m_activity, logo_image, 1);

        m_includeGroup = m_layout.findViewById(R.id.include_group);

        if (m_includeGroup != null) {
            View _subView;
            // With neither WeChat nor QQ registered, the _si sub-layout is inflated, otherwise the
            // _st one. A null inflate result is not added.
            if (!WXEntry.isRegisterApi() && !QQEntry.isRegisterApi()) {
                _subView = ScreenUtil.inflate(m_activity,
                        R.layout.ui_sdk_frame_pre_login_si, null, false);
            } else {
                _subView = ScreenUtil.inflate(m_activity,
                        R.layout.ui_sdk_frame_pre_login_st, null, false);
            }
            if (_subView != null)
                m_includeGroup.addView(_subView);
        }

        bindListener();
        return true;
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void onHide() {
        m_includeGroup = null;
    }

    // -------------------------------------------------------------------------------------- bindView
    private void bindListener() {

        // 返回按钮
        View backoff = m_layout.findViewById(R.id.imageView_backOff);
        // Back appears only when SDKCore reports one or more cached users; with zero it is gone.
        backoff.setVisibility(SDKCore.getUserCacheCount() > 0 ? View.VISIBLE : View.GONE);
        backoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                SDKFrameFastLogin.show();
            }
        });

        // 访客登陆
        View alogin = m_layout.findViewById(R.id.imageView_alogin);
        // Guest login is offered only while no anonymous user exists.
        alogin.setVisibility(!SDKCore.hasAnonymityUser() ? View.VISIBLE : View.GONE);
        alogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When SDKAPIListener reports the shared listener as still listening, a request
                // counts as pending and the tap is ignored, which keeps repeated taps from
                // starting a second login.
                if (SDKAPIListener.listening(m_listener))
                    return;

                // 监听
                bindIlistener();

                LoginModel.anonymityLogin();
            }
        });

        // 手机登录
        View plogin = m_layout.findViewById(R.id.imageView_plogin);
        plogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the login frame before switching its sub-layout, because showInclude acts
                // only once that frame has its list and group.
                hide();
                SDKFrameLogin.show();
                SDKFrameLogin.showInclude(SDKFrameLogin.UI_PhoneLogin);
            }
        });

        // 用户名登陆
        ImageView ulogin = m_layout.findViewById(R.id.imageView_ulogin);
        ulogin.setImageResource(SDKPlatType.getUserLoginImage(m_activity));
        ulogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                SDKFrameLogin.show();
            }
        });

        // 微信登陆
        View imageButton_weixin = m_layout.findViewById(R.id.imageView_weixin);
        if (imageButton_weixin != null) {

            // 按钮是否显示
            imageButton_weixin.setVisibility(WXEntry.isRegisterApi() ? View.VISIBLE : View.GONE);

            // 微信登陆
            imageButton_weixin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (SDKAPIListener.listening(m_listener))
                        return;

                    bindIlistener();

                    // When login reports that it could not start, the listener is removed at once,
                    // so the listening check does not block the next tap.
                    if (!WXEntry.login()) {
                        SDKAPIListener.del(m_listener);
                    }

                }
            });

        }

        // QQ登陆
        View imageButton_qq = m_layout.findViewById(R.id.imageView_qq);
        if (imageButton_qq != null) {

            imageButton_qq.setVisibility(QQEntry.isRegisterApi() ? View.VISIBLE : View.GONE);
            // QQ登陆
            imageButton_qq.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (SDKAPIListener.listening(m_listener))
                        return;

                    bindIlistener();

                    // Same rule as WeChat: a failed start removes the listener so QQ login can be
                    // tried again.
                    if (!QQEntry.login()) {
                        SDKAPIListener.del(m_listener);
                    }
                }
            });


        }

    }

    /**
     * The listener object is built once and reused. put runs on every attempt and pairs with the
     * del calls made after a failed start.
     */
    private void bindIlistener() {

        // 监听器
        if (m_listener == null) {
            m_listener = new ISDKResult() {
                @Override
                public boolean onLogin(int code, String msg, SDKUser user) {
                    // Login results go to onLoginResult and are reported as handled; onImageCode
                    // is acknowledged with true and otherwise ignored.
                    onLoginResult(code, msg, user);
                    return true;
                }

                @Override
                public boolean onImageCode(String type, int code, String msg, byte[] image) {
                    return true;
                }

            };
        }

        SDKAPIListener.put(m_listener);
    }


    /*
     * ISDKResult
     * */
    public void onLoginResult(int code, String msg, SDKUser user) {

        String showMsg = null;

        switch (code) {
            case SDKCode.ValidateCodeError://验证码错误
                showMsg = "登录失败！验证码错误！";
                break;
            // Success shows no toast: showMsg stays null, this frame hides, and
            // SDKFrameLogin.onLogin opens the bind or server window.
            case SDKCode.Yes:// 登录成功
                // 隐藏界面
                hide();
                // 弹出绑定/选服窗口
                SDKFrameLogin.onLogin(user);
                break;
            case SDKCode.QQLoginEexception:// QQ授权登录失败
                // A non-blank message from the result replaces the default text. Because showMsg
                // then equals msg, the toast shows it once, not twice.
                if (StringUtils.isNotBlank(msg)) {
                    showMsg = msg;
                    break;
                }
                showMsg = m_activity.getString(R.string.frame_login_qq_fail);
                break;
            case SDKCode.WeixinLoginEexception:// 微信登录失败
                if (StringUtils.isNotBlank(msg)) {
                    showMsg = msg;
                    break;
                }
                showMsg = m_activity.getString(R.string.frame_login_weixin_fail);
                break;
            case SDKCode.Cancel:// 取消授权
                showMsg = m_activity.getString(R.string.frame_login_user_cancel);
                break;
            // Codes 103 and 0 share the bind-login failure text.
            case 103:// 用户已登录游戏
            case 0:
                showMsg = m_activity.getString(R.string.frame_bind_login_fail);
                break;
            case SDKCode.UserNameExsited:// 用户名已存在
                showMsg = m_activity.getString(R.string.frame_bind_username_exist);
                break;
            case SDKCode.EmailNeedActive:// 绑定邮箱未激活
                showMsg = m_activity.getString(R.string.frame_bind_email_unactivation);
                break;
            case SDKCode.Param_Error://参数错误
                showMsg = m_activity.getString(R.string.frame_bind_param_error);
                break;
            default:
                // Unlisted codes append the number to the system error text; for example, code 500
                // gives that text followed by 500, then any msg.
                showMsg = m_activity.getString(R.string.frame_systemerror) + code;
                break;
        }

        // msg is appended to every toast that is not msg itself. A null msg adds nothing.
        if (StringUtils.isNotBlank(showMsg)) {
            SDKShowToast.showToast(m_activity, showMsg.equals(msg) ? showMsg : showMsg + StringUtils.nullToEmpty(msg));
        }
    }

}
