/*
 * Shows a single bind screen that asks the current user to bind a phone and then a real name, with
 * one of two sub-layouts placed inside an include group. The static show, hide and showInclude
 * methods forward to the one instance made by instantiate, and they do nothing until it exists.
 * onCreate wires the close button and registers both sub-layouts, then opens the phone step unless
 * the user already has a phone. bindSuccess updates the user's flags after a bind, then either
 * switches to the step still missing or returns to the server frame and hides this one.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.bind.BindName;
import com.brinofen.msdk.frame.bind.BindPhone;
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.plugin.SubLayoutList;

public class SDKFrameBind extends SDKFrameBasic {

    /**
     * Shared instance; instantiate creates or reuses it and uninstantiate clears it.
     */
    private static SDKFrameBind m_instance;

    /**
     * The two sub-layouts are final and outlive each show; onHide drops only the list and the
     * group that host them.
     */
    private final BindName m_BindName = new BindName();
    private final BindPhone m_BindPhone = new BindPhone();
    private SubLayoutList m_Includelist = null;
    private ViewGroup m_includeGroup = null;

    /**
     * Keys for the sub-layout list, also passed to showInclude.
     */
    public static final int UI_Name = 0;
    public static final int UI_Phone = 1;

    public static SDKFrameBind getInstance() {
        return m_instance;
    }

    public static void show() {
        if (m_instance != null) {
            m_instance.setShow();
        }
    }

    public static void hide() {
        if (m_instance != null) {
            m_instance.setHide();
        }
    }

    public static void showInclude(int index) {
        if (m_instance != null) {
            m_instance._showInclude(index);
        }
    }

    /**
     * An existing instance is reused, but initialize runs again with the given activity on every
     * call.
     */
    public static void instantiate(Activity activity) {
        if (m_instance == null) {
            m_instance = new SDKFrameBind();
        }

        m_instance.initialize(activity);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }

        m_instance = null;
    }

    /**
     * Flags are set before they are checked. Example: is_phone 0, is_adult -1 and bind_phone true
     * give is_phone 1; then is_adult -1 is below 0, so UI_Name is shown. With no current user it
     * goes straight to the server frame.
     */
    public static void bindSuccess(boolean bind_phone, boolean bind_idcard) {
        SDKUser _user = SDKCore.getCurrUser();
        if (_user != null) {
            if (bind_phone)
                _user.setIs_phone(1);
            if (bind_idcard)
                _user.setIs_adult(0);

            // The phone step comes first; a value of 0 or below counts as unbound.
            if (_user.getIs_phone() <= 0) {
                m_instance._showInclude(UI_Phone);
                return;
            }
            // A value below 0 means the name step is still open; bind_idcard sets it to 0, which
            // ends it.
            if (_user.getIs_adult() < 0) {
                m_instance._showInclude(UI_Name);
                return;
            }
        }

        SDKFrameServer.showServer();
        SDKFrameBind.hide();
    }

    @Override
    protected boolean onCreate() {
        View view = setLayout(R.layout.ui_sdk_frame_bind);
        if (view == null) {
            return false;
        }

        // 绑定[按钮]
        bindButton();

        // 初始化内置界面
        initIncludeList();

        return true;
    }

    @Override
    protected void onHide() {
        // With the list and group nulled, _showInclude returns early until the next onCreate
        // rebuilds them.
        if (m_Includelist != null)
            m_Includelist.clear(true);

        m_Includelist = null;
        m_includeGroup = null;
    }

    private void bindButton() {
        ImageView imageView_logo = m_layout.findViewById(R.id.imageView_logo);
        SDKPlatType.setImageLogo(m_activity, imageView_logo);

        View textView_close = m_layout.findViewById(R.id.textView_close);
        textView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing leads to the server frame, the same end as a finished bind.
                SDKFrameServer.showServer();
                SDKFrameBind.this.setHide();
            }
        });

        // This must be found before initIncludeList runs, because that method calls _showInclude
        // and needs the group.
        m_includeGroup = m_layout.findViewById(R.id.include_group);
    }

    private void initIncludeList() {
        if (m_Includelist == null) {
            m_Includelist = new SubLayoutList();
        }

        m_Includelist.put(UI_Name, m_BindName);
        m_Includelist.put(UI_Phone, m_BindPhone);

        SDKUser _user = SDKCore.getCurrUser();
        // A user who already has a phone starts at the name step; no user, or a user with no
        // phone, starts at the phone step.
        if (_user != null && _user.getIs_phone() > 0) {
            _showInclude(UI_Name);
        } else {
            _showInclude(UI_Phone);
        }
    }

    /**
     * The requested sub-layout is rebuilt only when it is not already the first child of the
     * group, so asking again for the visible step does nothing. destroyList runs with the target
     * layout before that layout is created in the group, and an unknown id is ignored.
     */
    private void _showInclude(int id) {
        if (m_Includelist == null || m_includeGroup == null)
            return;

        View _now = null;
        if (m_includeGroup.getChildCount() > 0) {
            _now = m_includeGroup.getChildAt(0);
        }

        SubLayout _layout = m_Includelist.get(id);
        if (_layout != null) {
            if (_now == null || _layout.getLayout() != _now) {
                m_Includelist.destroyList(_layout);
                _layout.create(m_activity, m_includeGroup);
            }
        }
    }
}
