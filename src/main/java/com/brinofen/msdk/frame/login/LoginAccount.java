/*
 * Shows the account-and-password login panel with a dropdown of saved accounts. onCreate inflates
 * the layout, builds the dropdown once, binds the listeners and then fills the fields and the list
 * from SDKCore. userLogin checks the input, registers an ISDKResult with SDKAPIListener and starts
 * LoginModel.pwdLogin. The outcome reaches onLoginResult, or onImageCodeResult when an image code
 * comes back, and a confirmed code retries with recoveryLogin. onDestroy drops the view
 * references, clears the list and cancels the dropdown icon handler.
 */
package com.brinofen.msdk.frame.login;

import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFrameLogin;
import com.brinofen.msdk.frame.SDKShowToast;
import com.brinofen.msdk.frame.SDKWebActivity;
import com.brinofen.msdk.frame.dropDown.DropDownUserHandler;
import com.brinofen.msdk.frame.dropDown.DropDownUserHandler.SelectableUser;
import com.brinofen.msdk.frame.plugin.DropDown;
import com.brinofen.msdk.frame.plugin.DropDown.OnUpdateView;
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginAccount extends SubLayout {

	private EditText m_editText_username;
	private EditText m_editText_pwd;
	
	private View m_viewUserDropDown;
	private DropDown<SelectableUser> m_userDropDown;
	private DropDownUserHandler m_userDropDownHandler;
	/**
	 * Multiplied by ScreenUtil.getDensity when the dropdown opens, so a density of 3 gives 300.
	 */
	private final int userDropDownMaxHeight = 100;
	/**
	 * Key and name pairs of the non-anonymous saved users, rebuilt by initData and used as the
	 * dropdown adapter's data.
	 */
	private final List<SelectableUser> m_userSelectable = new ArrayList<SelectableUser>();
	private SDKUser m_currUser;
	/**
	 * Created once in bindIlistener and reused; userLogin also uses it to tell whether a request
	 * is still pending.
	 */
	private ISDKResult m_listener;

	public LoginAccount() {
		super();
		m_userDropDown = null;
	}

	@Override
	public boolean onCreate() {
		View _layout = setLayout(R.layout.ui_sdk_frame_login);
		if (_layout == null) { return false; }
		m_editText_username = _layout.findViewById(R.id.editText_username);
		m_editText_pwd = _layout.findViewById(R.id.editText_pwd);
		m_viewUserDropDown = _layout.findViewById(R.id.user_drop_down);
		
        // onDestroy sets the dropdown to null, so the next onCreate builds a fresh one.
        if (m_userDropDown == null) {
    		m_userDropDown = new DropDown<SelectableUser>(m_activity);
    		m_userDropDown.setOnSelected(new DropDown.OnSelected() {
    			
    			@Override
    			public void onSelected(View view, int index, Object object) {
    				if (object != null && object instanceof SelectableUser) {
    					// The user is looked up again by key, and setCurrUser clears both fields
    					// if that user is anonymous.
    					setCurrUser(SDKCore.getUser(((SelectableUser)object).ukey));
    				}
    			}
    		});
    		m_userDropDown.setOnDismiss(new DropDown.OnDismiss() {
				
				@Override
				public void onDismiss() {
					rotateMoreUser(true);
				}
			});
    		m_userDropDown.setOnUpdateView(new OnUpdateView<SelectableUser>(){
    			
    			@Override
    			public void onUpdateView(final ArrayAdapter<SelectableUser> adapter, 
    									 View view, final SelectableUser object, final int index) {
    				if (view != null && object != null) {
    					TextView userIdText = view.findViewById(R.id.user_name);
    					if (userIdText != null){
    						userIdText.setText(object.name);
    					}
    					ImageView deleteUser = view.findViewById(R.id.delete_user);
    					if (deleteUser != null) {
    						deleteUser.setOnClickListener(new OnClickListener() {
    							
    							@Override
    							public void onClick(View v) {
    								// The stored user is deleted first, and then the row is
    								// removed from the adapter and the list is redrawn.
    								SelectableUser _user = adapter.getItem(index);
    								onDeleteUser(_user.ukey, _user.name);
    								adapter.remove(object);
    								adapter.notifyDataSetChanged();
    							}
    						});
    					}
    				}
    			}
    		});
        }

		// Both calls use m_userDropDown, so they must run after it is built above.
		bindListener();
		initData();
		
		return true;
	}

	@Override
	public void onDestroy() {
		m_currUser = null;
		m_editText_username = null;
		m_editText_pwd = null;
		m_viewUserDropDown = null;
		m_userDropDown = null;
		if (m_userDropDownHandler != null) {
			m_userDropDownHandler.cancel();
		}
		m_userDropDownHandler = null;
		m_userSelectable.clear();
	}

	private void bindListener() {
		ScreenUtil.offFocusHideSoftInputWindow(m_editText_pwd);
		m_editText_pwd.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
				// Done on the keyboard starts the same login as the button; every action is
				// reported as handled.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					userLogin();
				}
				return true;
			}
		});

		ToggleButton _btn = m_layout.findViewById(R.id.toggleButton_pwd);
		_btn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				int type = m_editText_pwd.getInputType();
				// Checked shows the password by clearing the password variation bit; unchecked
				// sets the bit again.
				if (checked) {
					type &= ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
				} else {
					type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
				m_editText_pwd.setInputType(type);
			}
		});

		View _view_findPwd = m_layout.findViewById(R.id.button_findPwd);
		_view_findPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl(
						"Static", "find_Pwd", false));
			}
		});

		View _view_reg = m_layout.findViewById(R.id.imageButton_reg);
		_view_reg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				SDKFrameLogin.showInclude(SDKFrameLogin.UI_UnameReg);
			}
		});

		View _view_login = m_layout.findViewById(R.id.button_login);
		_view_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				userLogin();
			}
		});
		
        m_viewUserDropDown.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                ViewParent _parent = m_viewUserDropDown.getParent();
                if (_parent != null && _parent instanceof View) {
                    // Opens only when the dropdown is not already showing and there is at least
                    // one saved account, at the parent's width.
                    if (!m_userDropDown.isShowing()) {
                        if (m_userSelectable.size() > 0) {
                        	m_userDropDown.setWidth(((View)_parent).getWidth());
                        	m_userDropDown.setMaxHeight((int)(userDropDownMaxHeight * ScreenUtil.getDensity()));
                            m_userDropDown.showAsDropDown((View)_parent, 0, 0);
                            rotateMoreUser(false);
                        }
                    }                
                }
            }
        });
	}

	private void initData() {
		setCurrUser(SDKCore.getCurrUser());
		m_userSelectable.clear();
		Map<String, SDKUser> _ulist = SDKCore.getUserList();
		if (_ulist != null && !_ulist.isEmpty()) {
			SDKUser _user;
			for (Map.Entry<String, SDKUser> _entry : _ulist.entrySet()) {
				_user = _entry.getValue();
				// Users with a non-blank anonymity value are skipped; the first other user in map
				// order becomes current if none was set.
				if (_user != null && StringUtils.isBlank(_user.getAnonymity())) {
					if (m_currUser == null) {
						setCurrUser(_user);
					}
					m_userSelectable.add(new SelectableUser(_user.getKey(), _user.getAccountName()));
				}
			}
		}
        m_userDropDown.setAdapter(R.layout.ui_sdk_item_user, R.id.user_name, m_userSelectable);
	}

	private void setCurrUser(SDKUser user) {
		// Anonymous users are treated as null, which empties both fields.
		if (user != null && StringUtils.isNotBlank(user.getAnonymity())) {
			user = null;
		}
		SDKUser _user = user;
		m_currUser = _user;
		TextViewUtil.setText(m_editText_username, _user != null ? _user.getAccountName() : null);
		TextViewUtil.setText(m_editText_pwd, _user != null ? _user.getPassword() : null);
	}

	private void bindIlistener() {
		if (m_listener == null) {
			m_listener = new ISDKResult() {
				
				@Override
				public boolean onLogin(int code, String msg, SDKUser user) {
					SDKFrameCode.onResult(code);
					onLoginResult(code, msg, user);
					return true;
				}
				
				@Override
				public boolean onImageCode(String cid, int code, String msg, byte[] image) {
					onImageCodeResult(cid, code, msg, image);
					return true;
				}
			};
		}
		// Registers on every call, including when the listener object is reused.
		SDKAPIListener.put(m_listener);
	}
	
	private void userLogin() {
		ScreenUtil.hideSoftInputWindow(m_editText_pwd);
		// While the listener is still registered a request is pending, so repeated taps send
		// nothing.
		if (SDKAPIListener.listening(m_listener)) {
			return;
		}
		
		String _username = m_editText_username.getText().toString();
		String _pwd = m_editText_pwd.getText().toString();
		// The account must pass the username check or the email check; any failure shows a toast
		// and sends no request.
		if (!StringUtils.isUsername(_username) && !StringUtils.isEmail(_username)) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_user_error_account));
			return;
		}
		if (!StringUtils.isPassword(_pwd)) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_user_error_pwd));
			return;
		}
		
		bindIlistener();
		LoginModel.pwdLogin(_username, _pwd, false);
	}

	private void onDeleteUser(String ukey, String name) {
		if (StringUtils.isBlank(ukey)) {
			return;
		}
		String _username = m_editText_username.getText().toString();
		// If the deleted account is the one in the field, the fields are cleared first.
		if (name.equals(_username)) {
			setCurrUser(null);
		}
		SDKCore.deleteUser(ukey);
	}

	public void onImageCodeResult(final String cid, final int code, final String msg, final byte[] image) {
		if (code == SDKCode.Yes) {
			SDKFrameCode.showImage(cid, image, new SDKFrameCode.OnConfirm() {

                @Override
                public void OnConfirm(String code) {
                	// Registers again before recoveryLogin, because the confirmed code starts a
                	// new request.
                	bindIlistener();
                	LoginModel.recoveryLogin(code);
                }
            });
		} else {
			// On any other result, onLoginResult shows the error.
			onLoginResult(code, msg, null);
		}
	}

	public void onLoginResult(int code, String msg, SDKUser user) {
		String _msg = null;
		switch (code) {
		case SDKCode.Yes:
			SDKFrameLogin.onLogin(user);
			break;
		// The raw codes 0 and 103 share the generic login-failure text.
		case 0:
		case 103:
			_msg = m_activity.getString(R.string.frame_bind_login_fail);
			break;
		case SDKCode.Param_Error:
			_msg = m_activity.getString(R.string.frame_bind_param_error);
			break;
        case SDKCode.UserNameExsited:
        	_msg = m_activity.getString(R.string.frame_bind_username_exist);
        	break;
        case SDKCode.EmailNeedActive:
        	_msg = m_activity.getString(R.string.frame_login_email_unactivation);
        	break;
        case SDKCode.WeixinLoginEexception:  
        	// The server's own message is preferred when present; otherwise the local fallback
        	// text is used.
        	_msg = StringUtils.isNotBlank(msg) ? msg : m_activity.getString(R.string.frame_login_weixin_fail); 
        	break; 
        case SDKCode.QQLoginEexception:  
        	_msg = StringUtils.isNotBlank(msg) ? msg : m_activity.getString(R.string.frame_login_qq_fail); 
	        break;
        case SDKCode.Cancel:
	        _msg = m_activity.getString(R.string.frame_login_user_cancel);
	        break;
        case SDKCode.ValidateCodeError:
        	// _msg stays null, so no toast is shown for this code.
        	break;
    	default:
	        // Appends the code, for example the system error text followed by 500.
	        _msg = m_activity.getString(R.string.frame_systemerror) + code;
	        break;
		}
		if (StringUtils.isNotBlank(_msg)) {
			// The server message is appended unless it is exactly the chosen text, so it is not
			// shown twice.
			SDKShowToast.showToast(m_activity, _msg.equals(msg) ? _msg : _msg + StringUtils.nullToEmpty(msg));
		}
	}

    private void rotateMoreUser(boolean remember) {
		if (m_viewUserDropDown != null) {
            ImageView imageView = m_viewUserDropDown.findViewById(R.id.imageView);
            if (imageView != null) {
                // Created once and reused; its handleMessage only defers to the parent class.
                if (m_userDropDownHandler == null) {
                    m_userDropDownHandler = new DropDownUserHandler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
						}
					};
                }
                // Opening the dropdown passes false (-180) and dismissing it passes true (0).
                m_userDropDownHandler.begin(imageView, remember?0:-180, 0);
            }
        }
    }
}
