/*
 * Runs an account-name registration screen: onCreate inflates the layout, finds the name,
 * password, show-password and agreement views, then wires listeners and clears the fields. The
 * register button or the keyboard Done action calls regUsername, which checks the agreement
 * toggle, returns while SDKAPIListener.listening(m_listener) is true, validates name and password,
 * registers the listener and calls LoginModel.pwdLogin. Results come back through the listener:
 * onLogin goes to onRegResult, while an image-code result either shows a code dialog whose
 * confirmation retries through LoginModel.recoveryLogin or reports the failure through
 * onRegResult.
 */
package com.brinofen.msdk.frame.login;

import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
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
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.util.StringUtils;

/*
 * 普通帐号注册
 * 
 */
public class RegUsername extends SubLayout{

	private EditText m_editText_uname;
	private EditText m_editText_pwd;
	private ToggleButton m_button_ShowPwd;
	private ToggleButton m_button_agree;
	/**
	 * Built once by bindIlistener and reused; also the key passed to SDKAPIListener.listening, so
	 * it is null before the first request.
	 */
	private ISDKResult m_listener;
	
	@Override
	public boolean onCreate(){
		View layout = setLayout(R.layout.ui_sdk_frame_reg_uname);
		if(layout == null){
			return false;
		}
		
		//注册框
		m_editText_uname = layout.findViewById(R.id.editText_uname);
    	m_editText_pwd = layout.findViewById(R.id.editText_pwd);
    	m_button_agree = layout.findViewById(R.id.toggleButton_agree);
    	
    	//密码明暗输入
    	m_button_ShowPwd = layout.findViewById(R.id.toggleButton_pwd);
    	
    	//绑定事件
		bindListener();
		//初始化数据
        initData();
        
		return true;
	}
	
	@Override
	public void onDestroy(){
		m_editText_uname = null;
		m_editText_pwd = null;
		m_button_ShowPwd = null;
		m_button_agree = null;
	}
	
	/**
	 * All wiring sits inside the layout check, so without a layout no listener is attached.
	 */
	private void bindListener(){
		if(m_layout != null){
			//当焦点不属于EditText时隐藏软键盘
			ScreenUtil.offFocusHideSoftInputWindow(m_editText_pwd);
			//软键盘回车事件
			m_editText_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if(actionId == EditorInfo.IME_ACTION_DONE){
						regUsername();
					}
					// Returning true consumes every editor action, not only Done.
					return true;
				}});
			
			//阅读协议
			View reading = m_layout.findViewById(R.id.imageView_readingProtocol);
			if(reading != null){
				reading.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//阅读SDK用户使用协议
						if(SDKCore.isHideLogo()){
							SDKWebActivity.startUrl(m_activity, SDKCore.getUrl("Static", "protocol_hide"));
						}else{
							SDKWebActivity.startUrl(m_activity, SDKCore.getUrl("Static", "protocol"));
						}
					}});
			}
			
	    	//选中是否显示密码
	    	m_button_ShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Toggles only the password variation bit: with TYPE_CLASS_TEXT 0x01 and
					// TYPE_TEXT_VARIATION_PASSWORD 0x80, a type of 0x81 becomes 0x01 when checked
					// (text visible) and returns to 0x81 when unchecked.
					int type = m_editText_pwd.getInputType();
					if(isChecked){
						type &= (~InputType.TYPE_TEXT_VARIATION_PASSWORD);
					}else{
						type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
					m_editText_pwd.setInputType(type);
				}
			});
			
			
			//注册按扭
			View button_reg = m_layout.findViewById(R.id.button_reg);
			button_reg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					regUsername();
				}});
		}
	}
	
	
	/**
	 * 初始化
	 * */
	private void initData(){
		TextViewUtil.setText(m_editText_uname, null);
		TextViewUtil.setText(m_editText_pwd, null);
		// Starting unchecked keeps the password hidden; if the toggle was checked, this change
		// fires the listener above and sets the password bit again.
		m_button_ShowPwd.setChecked(false);
	}
	
	//绑定事件
	private void bindIlistener(){
		if(m_listener == null){
			m_listener = new ISDKResult() {
				//登录
				@Override
				public boolean onLogin(int code, String showMsg, SDKUser user) {
					// SDKFrameCode.onResult runs before the screen's own handling of the login
					// result.
					SDKFrameCode.onResult(code);
					onRegResult(code, showMsg, user);
					return true;
				}
				
		        //验证码
				@Override
				public boolean onImageCode(String deviceTag, int code, String showMsg, byte[] imageData) {
					onImageCodeResult(deviceTag, code, showMsg, imageData);
					return true;
				} 
				
			};
		}
		SDKAPIListener.put(m_listener);
	}
	
	//注册并登录
	private void regUsername(){
		if(!m_button_agree.isChecked()){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_need_agree));
			return;
		}
		
		//查询是否有“进行中”的，返回
		if(SDKAPIListener.listening(m_listener)){
			return;
		}
		
		String account = m_editText_uname.getText().toString();
		String pwd = m_editText_pwd.getText().toString();
		// Name is checked before password, so only the first failing field gets a toast.
		if(!StringUtils.isUsername(account)){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_user_error_account));
			return;
		}
		if(!StringUtils.isPassword(pwd)){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_user_error_pwd));
			return;
		}
		
		//绑定监听器
		bindIlistener();
		//启动事件
		LoginModel.pwdLogin(account, pwd, true);
	}
	
	//---------------- 处理结果 --------------------------------------
	//图形验证码
	public void onImageCodeResult(String deviceTag, int code, String showMsg, byte[] imageData) {
		if(code == SDKCode.Yes){
			SDKFrameCode.showImage(deviceTag, imageData, new SDKFrameCode.OnConfirm() {
				@Override
				public void OnConfirm(String codetxt) {
					// The listener is registered again before recoveryLogin so the retried result
					// reaches this screen.
					bindIlistener();
					LoginModel.recoveryLogin(codetxt);
				}});
		}else{
			// A failed image fetch is reported as a registration result with no user; code 0, for
			// example, shows the registration-fail text.
			onRegResult(code, showMsg, null);
		}
	}
	//注册
	public void onRegResult(int code, String showMsg, SDKUser user) {
		String msg = null;
		// 0 and 103 share the registration-fail text; ValidateCodeError and Yes leave msg null, so
		// no toast follows.
		switch(code){
		//请稍候重试
		case 0:
		//请稍候重试
		case 103:
			//注册失败，请稍候重试
			msg = m_activity.getString(R.string.frame_bind_login_fail);
			break;

		//登录成功
		case SDKCode.Yes:
			SDKFrameLogin.onLogin(user);
			break;
		//手机/邮箱 已经被注册
		case SDKCode.UserNameExsited:
			msg = m_activity.getString(R.string.frame_bind_username_exist);
			break;
		//邮箱未激活
		case SDKCode.EmailNeedActive:
			msg = m_activity.getString(R.string.frame_bind_email_unactivation);
			break;
		//页面验证错误
		case SDKCode.Param_Error:
			msg = m_activity.getString(R.string.frame_bind_param_error);
			msg += StringUtils.nullToEmpty(showMsg);
			break;
		//验证码错误
		case SDKCode.ValidateCodeError:
			break;
		default:
			// Any unlisted code shows the system-error text with the number appended.
			msg = m_activity.getString(R.string.frame_systemerror) + code;
			break;
		}
		// isNotBlank filters out the null left by the silent cases.
		if(StringUtils.isNotBlank(msg)){
			SDKShowToast.showToast(m_activity, msg);
		}
	}
	//-----------------------------------------------------------
}
