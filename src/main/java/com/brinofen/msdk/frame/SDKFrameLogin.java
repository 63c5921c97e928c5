/*
 * Hosts the account login window as a singleton frame whose middle area swaps between three
 * sub-layouts keyed by the UI_ constants: account login, username registration and phone login.
 * onCreate loads the layout, wires the back, logo and help views, then registers the sub-layouts
 * and shows account login; onHide clears them again. showInclude lets other frames switch the
 * sub-layout. onLogin decides, after a login, whether the bind window or the server list comes
 * next, then hides this frame.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.login.LoginAccount;
import com.brinofen.msdk.frame.login.RegPhone;
import com.brinofen.msdk.frame.login.RegUsername;
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.plugin.SubLayoutList;

public class SDKFrameLogin extends SDKFrameBasic {

    public static final int UI_Login       = 0x0;
    public static final int UI_UnameReg    = 0x1;
    public static final int UI_PhoneLogin  = 0x2;

    private final LoginAccount  m_LoginAccount = new LoginAccount();
    private final RegUsername   m_RegUsername = new RegUsername();
    private final RegPhone      m_RegPhone = new RegPhone();

    private SubLayoutList m_Includelist = null;

    private ViewGroup m_includeGroup = null;

    private static SDKFrameLogin m_instance = null;

    public static SDKFrameLogin getInstance() {
        return m_instance;
    }

    public static void show() {
        if (m_instance != null)
            m_instance.setShow();
    }

    public static void hide() {
        if (m_instance != null)
            m_instance.setHide();
    }

    public static void showInclude(int type) {
        if (m_instance != null)
            m_instance._showInclude(type);
    }

    /**
     * A null user leaves every window as it is. Unless the offBindWin extension is on, the bind
     * window opens when age is missing or negative, or when is_phone is missing or not positive.
     * For example, age 20 with is_phone 0 opens the bind window, and age 20 with is_phone 1 goes
     * to the server list.
     */
    public static void onLogin(SDKUser user) {
        if (user != null) {
            boolean isShowBdind = false;
            if (!SDKCore.haveExtend(SDKGameInfo.ExtendFun.offBindWin)) {
                // 弹出绑定窗口
                if (user.getAge() == null || user.getAge() < 0 ||
                        user.getIs_phone() == null || user.getIs_phone() <= 0) {
                    isShowBdind = true;
                    SDKFrameBind.show();
                }
            }
            // Bind window and server list are exclusive here: the server list opens only when the
            // bind window was not shown.
            if (!isShowBdind)
                SDKFrameServer.showServer();

            // 隐藏登录窗口
            hide();
        }
    }

    public static void instantiate(Activity ac) {
        if (m_instance == null)
            m_instance = new SDKFrameLogin();
        m_instance.initialize(ac);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }
        m_instance = null;
    }
    // ----------------------------------------------------------------------------------------- Base

    @Override
    protected boolean onCreate() {
        View root = setLayout(R.layout.ui_sdk_frame_user);
        if (root == null)
            return false;

        // Order matters: bindButton sets m_includeGroup, and _showInclude inside initIncludeList
        // returns at once while that group is null.
        bindButton();
        initIncludeList();

        return true;
    }

    @Override
    protected void onHide() {
        // clear(true) tears down the sub-layouts before the list and group are dropped. Until
        // initIncludeList rebuilds them, showInclude does nothing.
        if (m_Includelist != null)
            m_Includelist.clear(true);
        m_Includelist = null;
        m_includeGroup = null;
    }

    // ----------------------------------------------------------------------------------------- bindListener
    private void bindButton() {

        View bt_backoff = m_layout.findViewById(R.id.imageView_back_off);// 返回按钮
        if (bt_backoff != null) {

            bt_backoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the group's first child counts as the visible sub-layout; an empty
                    // group gives null.
                    View currView = m_includeGroup.getChildCount() > 0 ? m_includeGroup.getChildAt(0) : null;

                    // Back from username registration returns to account login within this frame.
                    // From account or phone login it leaves for the pre-login frame.
                    if (m_RegUsername.getLayout() == currView) {
                        showInclude(UI_Login);
                    } else {
                        hide();
                        SDKFramePreLogin.show();
                    }
                }
            });
        }

        ImageView imageView_logo = m_layout.findViewById(R.id.imageView_logo);
        SDKPlatType.setImageLogo(m_activity, imageView_logo);

        // 帮助按钮
        View bt_help = m_layout.findViewById(R.id.imageView_help);
        if (bt_help != null) {

            bt_help.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "help", false));
                }
            });
        }

        // Must be set before initIncludeList runs; both _showInclude and the back button read it.
        m_includeGroup = m_layout.findViewById(R.id.include_group);

    }

    // -------------------------------------------------------------------------------------------------------- include
    // 初始化
    private void initIncludeList() {

        if (m_Includelist == null) {
            m_Includelist = new SubLayoutList();
        }

        // 用户注册登录
        m_Includelist.put(UI_UnameReg, m_RegUsername);

        // 手机注册登录
        m_Includelist.put(UI_PhoneLogin, m_RegPhone);
        // Registered last but shown first: the call below picks UI_Login whatever the insertion
        // order.
        m_Includelist.put(UI_Login, m_LoginAccount);

        _showInclude(UI_Login);
    }

    // 显示
    private void _showInclude(int type) {
        // Does nothing before onCreate has built the list and group, or after onHide has cleared
        // them.
        if (m_Includelist == null || m_includeGroup == null)
            return;

        View currView = m_includeGroup.getChildCount() > 0 ? m_includeGroup.getChildAt(0) : null;

        SubLayout showLayout = m_Includelist.get(type);
        // 显示
        if (showLayout != null && (currView == null || showLayout.getLayout() != currView)) {
            // destroyList runs with the target layout, then create inflates the target into
            // m_includeGroup. There it becomes the child that the back button and later calls
            // compare against.
            m_Includelist.destroyList(showLayout);
            // 渲染UI
            showLayout.create(m_activity, m_includeGroup);
        }
    }

}
