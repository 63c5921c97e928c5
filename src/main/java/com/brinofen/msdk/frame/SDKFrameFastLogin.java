/*
 * Shows a one-tap login screen for accounts already stored on the device. onCreate sets the layout
 * and wires the login button and an account drop-down. It then fills the account list from SDKCore
 * and selects the current user, or the first non-null stored user when there is no current one.
 * Picking a row switches the selected user, the delete icon in a row removes that account from the
 * list and from SDKCore, and the drop-down's arrow image turns as the list opens and closes. Login
 * sends a check request for the selected user; onCheckLoginResult then either hides this frame and
 * hands the user to SDKFrameLogin or shows a toast about the failure.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.dropDown.DropDownUserHandler;
import com.brinofen.msdk.frame.plugin.DropDown;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.util.ResourceUtil;
import com.brinofen.msdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDKFrameFastLogin extends SDKFrameBasic {

    /**
     * Drop-down height in density units, multiplied by the screen density when the list opens; at
     * density 2.0, 114 gives 228 pixels for both the maximum and the minimum height.
     */
    private final int userDropDownMaxHeight;

    private static SDKFrameFastLogin m_instance;

    private EditText m_editText_user;
    private ImageView m_imageView_user;
    /**
     * The account the login button uses; while it is null, userLogin does nothing.
     */
    private SDKUser m_currUser;

    /**
     * Created once in bindIlistener and registered for each login request;
     * SDKAPIListener.listening on it blocks a second request.
     */
    private ISDKResult m_listener;

    /**
     * 切换账号效果控制句柄
     */
    private DropDownUserHandler m_userDropDownHandler;
    /**
     * 切换账号的布局包裹
     */
    private View m_viewUserDropDown;
    /**
     * 切换账号控件
     */
    private DropDown<DropDownUserHandler.SelectableUser> m_userDropDown;
    /**
     * 可以选择的账号信息的ArrayList
     */
    private final List<DropDownUserHandler.SelectableUser> m_userSelectable;

    public static SDKFrameFastLogin getInstance() {
        return m_instance;
    }

    public static void instantiate(Activity activity) {
        if (m_instance == null) {
            m_instance = new SDKFrameFastLogin();
        }

        m_instance.initialize(activity);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }

        m_instance = null;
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

    /**
     * The selectable list is created once here and is only cleared later, never replaced.
     */
    public SDKFrameFastLogin() {
        super();

        userDropDownMaxHeight = 114;

        m_userDropDown = null;

        m_userSelectable = new ArrayList<>();
    }

    @Override
    protected boolean onCreate() {
        View view = setLayout(R.layout.ui_sdk_frame_fast_login);
        if (view == null) {
            return false;
        }

        ImageView imageView_logo = view.findViewById(R.id.imageView_logo);
        SDKPlatType.setImageLogo(m_activity, imageView_logo, 1);

        // 用户头像
        view.findViewById(R.id.imageView_User);
        // 登录用户名称
        view.findViewById(R.id.editText_username);
        // 快速登录按钮
        view.findViewById(R.id.button_login);

        // 绑定[按钮]
        bindButton();

        // 绑定[监听]
        bindListener();

        // 初始化显示账号数据
        initData();

        return true;
    }

    @Override
    protected void onShow() {
    }

    @Override
    protected void onHide() {
        // Views and the drop-down are dropped so the next onCreate builds new ones, since
        // bindButton creates a DropDown only when this field is null.
        m_currUser = null;
        m_imageView_user = null;
        m_editText_user = null;
        m_viewUserDropDown = null;
        m_userDropDown = null;
        // The rotation handler is cancelled before it is dropped.
        if (m_userDropDownHandler != null) {
            m_userDropDownHandler.cancel();
        }
        m_userDropDownHandler = null;
        // Cleared in place because the field is final.
        m_userSelectable.clear();
    }

    protected void bindButton() {
        m_imageView_user = m_layout.findViewById(R.id.imageView_User);
        m_editText_user = m_layout.findViewById(R.id.editText_username);

        View bt_backoff = m_layout.findViewById(R.id.imageView_backOff);
        if (bt_backoff != null) {
            bt_backoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back returns to the pre-login frame.
                    SDKFrameFastLogin.hide();
                    SDKFramePreLogin.show();
                }
            });
        }

        // Must be found here, before bindListener attaches its click handler to it.
        m_viewUserDropDown = m_layout.findViewById(R.id.user_drop_down);
        //初始化切换账号的效果
        if (m_userDropDown == null) {
            // Created only when absent, so each new layout gets a drop-down built with the current
            // activity.
            m_userDropDown = new DropDown<>(m_activity);
            //切换账号的item被选中的事件
            m_userDropDown.setOnSelected(new DropDown.OnSelected() {
                @Override
                public void onSelected(View view, int pos, Object item) {
                    // The chosen row is turned back into a stored user by its key; if SDKCore
                    // returns null for that key, the selection is cleared.
                    if (item != null && item instanceof DropDownUserHandler.SelectableUser) {
                        setCurrUser(SDKCore.getUser(((DropDownUserHandler.SelectableUser) item).ukey));
                    }
                }
            });
            //切换账号关闭后的相关效果设置
            m_userDropDown.setOnDismiss(new DropDown.OnDismiss() {
                @Override
                public void onDismiss() {
                    // Turns the arrow back when the list closes.
                    rotateMoreUser(true);
                }
            });
            //更新切换账号中的各item的显示样式
            m_userDropDown.setOnUpdateView(new DropDown.OnUpdateView<DropDownUserHandler.SelectableUser>() {
                @Override
                public void onUpdateView(final ArrayAdapter<DropDownUserHandler.SelectableUser> adapter, final View v, final DropDownUserHandler.SelectableUser item, final int pos) {
                    // Fills one row with its type icon, account name and delete button.
                    if (v == null || item == null)
                        return;

                    ImageView user_type = v.findViewById(R.id.user_type);
                    if (user_type != null)
                        user_type.setImageResource(item.type);

                    TextView userIdText = v.findViewById(R.id.user_name);
                    if (userIdText != null)
                        userIdText.setText(item.name);

                    ImageView deleteUser = v.findViewById(R.id.delete_user);
                    if (deleteUser != null) {
                        //切换账号item中删除按钮的点击响应事件
                        deleteUser.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // onDeleteUser clears the selection when the deleted key belongs
                                // to the current user, then the adapter drops the row and redraws.
                                DropDownUserHandler.SelectableUser _user = adapter.getItem(pos);
                                onDeleteUser(_user.ukey, _user.name);
                                adapter.remove(item);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    private void bindListener() {
        View button_login = m_layout.findViewById(R.id.button_login);
        button_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });
        //切换账号点击后弹出切换页面的响应事件
        m_viewUserDropDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewParent viewParent = m_viewUserDropDown.getParent();
                // Opens only when the list is closed and holds at least one entry; its width
                // matches the parent view so it lines up underneath.
                if (viewParent != null && viewParent instanceof View
                        && !m_userDropDown.isShowing() && m_userSelectable.size() > 0) {//若popup没有显现
                    m_userDropDown.setWidth(((View) viewParent).getWidth());
                    m_userDropDown.setMaxHeight((int) (ScreenUtil.getDensity() * userDropDownMaxHeight));
                    m_userDropDown.setMinHeight((int) (ScreenUtil.getDensity() * userDropDownMaxHeight));
                    m_userDropDown.showAsDropDown((View) viewParent, 0, 0);

                    rotateMoreUser(false);
                }
            }
        });
    }

    private void initData() {
        // Starts from SDKCore's current user. If that is null, the first non-null entry in the map
        // becomes the selection inside the loop. Every non-null stored user, including the current
        // one, is added to the list.
        setCurrUser(SDKCore.getCurrUser());

        m_userSelectable.clear();
        Map<String, SDKUser> userList = SDKCore.getUserList();
        if (userList != null && !userList.isEmpty()) {
            SDKUser _user;
            for (Map.Entry<String, SDKUser> _entry : userList.entrySet()) {
                _user = _entry.getValue();
                if (_user == null) {
                    continue;
                }

                if (m_currUser == null) {
                    setCurrUser(_user);
                }
                m_userSelectable.add(new DropDownUserHandler.SelectableUser(getUserLogo(m_activity, _user), _user.getKey(), _user.getAccountName()));
            }
        }

        // The adapter is set after the list is filled, with the row layout and its user_name text
        // view.
        m_userDropDown.setAdapter(R.layout.ui_sdk_item_user, R.id.user_name, m_userSelectable);
    }

    /**
     * The field, the name text and the avatar change together; a null user gives empty text and
     * resource id 0 from getUserLogo.
     */
    private void setCurrUser(SDKUser user) {
        m_currUser = user;
        TextViewUtil.setText(m_editText_user, user == null ? null : user.getAccountName());
        m_imageView_user.setImageResource(getUserLogo(m_activity, user));
    }

    // 绑定监听
    private void bindIlistener() {
        if (m_listener == null) {
            m_listener = new ISDKResult() {
                @Override
                public boolean onCheckLogin(int ercd, String ermsg, SDKUser user) {
                    onCheckLoginResult(ercd, ermsg, user);
                    return true;
                }

                @Override
                public boolean onImageCode(String event, int ercd, String ermsg, byte[] image) {
                    // Image-code replies are taken without action while this listener is
                    // registered.
                    return true;
                }
            };
        }

        SDKAPIListener.put(m_listener);
    }

    private void userLogin() {
        // Nothing is sent while a check is already pending or while no account is selected.
        if (SDKAPIListener.listening(m_listener) || m_currUser == null) {
            return;
        }

        bindIlistener();

        LoginModel.checkLogin(m_currUser);
    }

    public void onCheckLoginResult(int ercd, String ermsg, SDKUser user) {
        String info = null;
        // Yes hides this frame and passes the user to SDKFrameLogin, and ValidateCodeError returns
        // with no message; every other code picks a message and falls through to the toast.
        switch (ercd) {
            case SDKCode.Cancel:
                info = m_activity.getString(R.string.frame_login_user_cancel);
                break;
            case SDKCode.Yes: {
                // 登录成功
                SDKFrameFastLogin.hide();
                // 调用CP登录
                SDKFrameLogin.onLogin(user);
            }
            return;

            case SDKCode.ValidateCodeError:
                return;

            case SDKCode.Param_Error:
                // 错误参数
                info = m_activity.getString(R.string.frame_bind_param_error);
                break;
            case SDKCode.EmailNeedActive:
                // 邮箱未激活
                info = m_activity.getString(R.string.frame_bind_email_unactivation);
                break;
            // Literal codes 0 and 103 share the login-failed text.
            case 0:
            case 103:
                // 登录失败
                info = m_activity.getString(R.string.frame_bind_login_fail);
                break;
            case SDKCode.UserNameExsited:
                // 用户名已存在
                info = m_activity.getString(R.string.frame_bind_username_exist);
                break;

            case SDKCode.QQLoginEexception:
                // qq登录失败
                if (StringUtils.isNotBlank(ermsg)) {
                    info = ermsg;
                } else {
                    info = m_activity.getString(R.string.frame_login_qq_fail);
                }
                break;
            case SDKCode.WeixinLoginEexception:
                // 微信登录失败
                if (StringUtils.isNotBlank(ermsg)) {
                    info = ermsg;
                } else {
                    info = m_activity.getString(R.string.frame_login_weixin_fail);
                }
                break;

            default:
                // Unknown codes add the number; code 500 gives the system-error text followed by
                // 500.
                info = m_activity.getString(R.string.frame_systemerror) + ercd;
                break;
        }

        // ermsg is appended unless it already is the whole message, and it is joined with no
        // space. Info "fail" with ermsg "timeout" shows "failtimeout", while a QQ error that used
        // ermsg shows it once. A null ermsg adds nothing.
        if (StringUtils.isNotBlank(info)) {
            SDKShowToast.showToast(m_activity, info.equals(ermsg) ? info : info+ StringUtils.nullToEmpty(ermsg));
        }
    }

    private void onDeleteUser(String ukey, String account) {
        // A blank key is ignored; deleting the selected account clears the selection before
        // SDKCore removes the user.
        if (StringUtils.isBlank(ukey)) {
            return;
        }

        if (m_currUser != null && ukey.equals(m_currUser.getKey())) {
            setCurrUser(null);
        }

        SDKCore.deleteUser(ukey);
    }

    /**
     * 切换账号的效果处理（递进和逆进）
     */
    private void rotateMoreUser(boolean reverse) {
        if (m_viewUserDropDown != null) {
            ImageView imageView = m_viewUserDropDown.findViewById(R.id.imageView);
            if (imageView != null) {
                // Created once and reused; onHide cancels and drops it.
                if (m_userDropDownHandler == null) {
                    m_userDropDownHandler = new DropDownUserHandler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    };
                }

                // Opening passes -180 and closing passes 0 as the first argument to begin.
                m_userDropDownHandler.begin(imageView, reverse ? 0 : -180, 0);
            }
        }
    }

    private int getUserLogo(Context context, SDKUser user) {
        // A null user gives 0. A user with a phone gets the phone icon, then an anonymous user
        // gets the anonymous icon. Any other user gets the default icon, unless hide-logo is on
        // and a mipmap named sdk_user_logo_hide resolves to a positive id.
        if (user == null) {
            return 0;
        }

        if (StringUtils.isNotBlank(user.getPhone())) {
            return R.mipmap.sdk_user_logo_p;

        } else if (StringUtils.isNotBlank(user.getAnonymity())) {
            return R.mipmap.sdk_user_logo_a;

        } else {
            if (SDKCore.isHideLogo()) {
                int id = ResourceUtil.getMipmap(context, "sdk_user_logo_hide");
                if (id > 0) {
                    return id;
                }
            }
            return R.mipmap.sdk_user_logo;
        }
    }
}
