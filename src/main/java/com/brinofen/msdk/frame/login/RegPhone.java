/*
 * Runs a phone-number registration screen: onCreate inflates the layout, finds the phone, code and
 * agreement views, then wires listeners and pre-fills the phone field. Getting an SMS code takes
 * two steps: the get-code button starts a 60-second countdown and requests an image code, and the
 * confirm callback of the image dialog calls getPhoneCodeSend to request the SMS code. The
 * register button or the keyboard Done action calls regPhone, which submits phone and SMS code
 * through LoginModel.phoneLogin. Each request needs the agreement toggle checked, returns while
 * SDKAPIListener.listening(m_listener) is true, and registers m_listener through bindIlistener
 * before calling the model; the listener routes every result back into the on...Result methods.
 */
package com.brinofen.msdk.frame.login;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKFrameLogin;
import com.brinofen.msdk.frame.SDKShowToast;
import com.brinofen.msdk.frame.SDKWebActivity;
import com.brinofen.msdk.frame.plugin.CountDownView;
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.ImageCodeModel;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.model.NumberCodeModel;
import com.brinofen.msdk.util.StringUtils;

/*
 * 注册手机
 * 
 */
public class RegPhone extends SubLayout{

	
	/**
	 * Countdown drawn on the get-code button; created in setListener and cancelled in onDestroy so
	 * it stops ticking once the screen is gone.
	 */
	private CountDownView m_GetCodeCountDown;
	/**
	 * 60 * 1000 = 60000 ms, handed to CountDownView.time each time a code is requested.
	 */
	private final int      mGetCodeCallTick = 60 * 1000;//1 minutes
	
	private EditText m_editText_phone;
	private EditText m_editText_code;
	private ToggleButton  m_toggleButton_agree;
	/**
	 * Built once by bindIlistener and reused for every request; it is also the key passed to
	 * SDKAPIListener.listening, so it is still null before the first request.
	 */
	private ISDKResult m_listener;
	
	
	@Override
	public boolean onCreate(){
		View layout = setLayout(R.layout.ui_sdk_frame_reg_phone);
		// Without an inflated layout no views are looked up and creation reports failure.
		if(layout == null){
			return false;
		}
		
		//注册框
		m_editText_phone = layout.findViewById(R.id.editText_phone);
    	m_editText_code = layout.findViewById(R.id.editText_code);
    	m_toggleButton_agree = layout.findViewById(R.id.toggleButton_agree);
    	
    	//初始化数据
		setListener();
        initData();
        
		return true;
	}
	
	private void setListener(){
		if(m_layout != null){
			//阅读协议
			View reading = m_layout.findViewById(R.id.imageView_readingProtocol);
			if(reading != null){
				reading.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						//阅读SDK用户使用协议
						if(SDKCore.isHideLogo()){
							SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "protocol_hide", false));
						}else{
							SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "protocol", false));
						}
					}});
			}
		}
		//当焦点不属于EditText时隐藏软键盘
		ScreenUtil.offFocusHideSoftInputWindow(m_editText_phone);
		ScreenUtil.offFocusHideSoftInputWindow(m_editText_code);
		
		//软键盘回车事件
		m_editText_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					// Done on the code field submits registration exactly like the register
					// button.
					regPhone();
				}
				// Returning true consumes every editor action, not only Done.
				return true;
			}});
    	
		//获取验证码
		View button_get_code = m_layout.findViewById(R.id.button_get_code);
		button_get_code.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getPhoneCode();
			}});
		
		//倒数计时器显示时间用
		if(button_get_code != null){
			// m_GetCodeCountDown stays null if the layout has no get-code button.
			m_GetCodeCountDown = new CountDownView(button_get_code);
		}
		
		//注册按扭
		View button_reg = m_layout.findViewById(R.id.button_reg);
		button_reg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				regPhone();
			}});
	}
	
	@Override
	public void onDestroy(){
		m_editText_phone = null;
		m_editText_code = null;
		m_toggleButton_agree = null;
		if(m_GetCodeCountDown != null){
			// cancel stops the running countdown before the reference is dropped.
			m_GetCodeCountDown.getDuration();
			m_GetCodeCountDown.cancel();
		}
		m_GetCodeCountDown = null;
	}
	
	/**
	 * 初始化
	 * */
	private void initData(){
		// Phone field is pre-filled from the device phone utility while the code field starts
		// empty.
		TextViewUtil.setText(m_editText_phone, SDKEnv.getPhoneUtil().getPhoneNumber());
		TextViewUtil.setText(m_editText_code, null);
		
	}
	
	//绑定事件
	private void bindIlistener(){
		if(m_listener == null){
			m_listener = new ISDKResult() {
				//登录
				@Override
				public boolean onLogin(int code, String showMsg, SDKUser user) {
					onRegPhoneResult(code, showMsg, user);
					return true;
				}
				
		        //图形验证码
				@Override
				public boolean onImageCode(String deviceTag, int code, String showMsg, byte[] imageData) {
					onImageCodeResult(code, showMsg, imageData, deviceTag);
					return true;
				} 
				
				//数字验证码
				public boolean onNumberCode(String deviceTag, int code, String showMsg) {
					SDKFrameCode.onResult(code);
					onNumberCodeResult(code, showMsg);
					return true;
				};
			};
		}
		// put runs on every call, even when the existing listener is reused, so each request
		// re-registers it.
		SDKAPIListener.put(m_listener);
	}

	//获取手机验证码
	private void getPhoneCode(){
		if(!m_toggleButton_agree.isChecked()){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_need_agree));
			return;
		}
		
		//查询是否有“进行中”的，没有返回失败
		if(SDKAPIListener.listening(m_listener)){
			return;
		}
		
		String phone = m_editText_phone.getText().toString();
		// Accepts 8 to 11 digits: "12345678" passes, "1234567" and "123456789012" fail.
		if(!StringUtils.isNumeric(phone) || phone.length() < 8 || phone.length() > 11){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_phone_error));
			return;
		}
		//开始倒数
		m_GetCodeCountDown.time(mGetCodeCallTick, m_activity.getString(R.string.second_cn), true);
		//绑定监听器
		bindIlistener();
		//获取验证码
		ImageCodeModel.getImageCode(SDKValidateType.LoginPhone.getTypes(), true);
	}
	
	//发送手机验证码
	private void getPhoneCodeSend(String imagecode){
		// A blank entry from the image dialog ends the flow without a toast.
		if(StringUtils.isBlank(imagecode)){
			return;
		}
		
		// Agreement, busy state and phone are checked again because they may have changed while
		// the image dialog was open.
		if(!m_toggleButton_agree.isChecked()){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_need_agree));
			return;
		}
		
		//查询是否有“进行中”的，没有返回失败
		if(SDKAPIListener.listening(m_listener)){
			return;
		}
		
		String phone = m_editText_phone.getText().toString();
		if(!StringUtils.isNumeric(phone) || phone.length() < 8 || phone.length() > 11){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_phone_error));
			return;
		}
		
		//绑定监听器
		bindIlistener();
		//发送手机验证码
		NumberCodeModel.getNumberCode(SDKValidateType.LoginPhone.getTypes(), phone, null, imagecode);
	}
	
	//注册并登录
	public void regPhone(){
		if(!m_toggleButton_agree.isChecked()){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_need_agree));
			return;
		}
		
		//如果已经开启，返回
		if(SDKAPIListener.listening(m_listener)){
			return;
		}
		
		String phone = m_editText_phone.getText().toString();
		String smscode = m_editText_code.getText().toString();
		// SMS code must be numeric and at least 4 characters with no upper limit: "1234" passes,
		// "123" and "12a4" fail; both phone and code errors share one toast.
		if(!StringUtils.isNumeric(phone) || phone.length() < 8 || phone.length() > 11
				|| smscode.length() < 4 || !StringUtils.isNumeric(smscode)){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_phone_validatecode_error));
			return;
		}
		//启动事件
		bindIlistener();
		//手机注册
		LoginModel.phoneLogin(phone, smscode, true);
	}
	
	
	//---- 处理结果 --------------------------------------------
	//图形验证码
	public void onImageCodeResult(int code, String showMsg, byte[] imageData, String deviceTag) {
		if(code == SDKCode.Yes){
			// Shows the returned image; the text typed in the dialog is passed to getPhoneCodeSend
			// to request the SMS code.
			SDKFrameCode.showImage(deviceTag, imageData, new SDKFrameCode.OnConfirm() {
				@Override
				public void OnConfirm(String codetxt) {
					getPhoneCodeSend(codetxt);
				}});
		}else{
			// A null message becomes empty, so code 5 with no message ends the toast with
			// "[code:5]".
			SDKShowToast.showToast(m_activity, String.format("获取显示图形码失败！%s[code:%d]", showMsg == null ? "" : showMsg, code));
		}
	}
	//手机验证码
	public void onNumberCodeResult(int code, String showMsg){
		String msg;
		// Literal 0 gets the send-failure text; any unlisted code gets the system-error text with
		// the number appended, e.g. 42 gives that text followed by "42".
		switch(code){
		//手机和账号注册限制日最大获取验证码次数，请明天再试或使用其它注册方式
		case SDKCode.TOOMANY:
			msg = m_activity.getString(R.string.frame_bind_validatecode_toomany);
			break;
		//请输入手机验证码
		case SDKCode.Yes:
			msg = m_activity.getString(R.string.frame_bind_validatecode_send);
			break;
		//参数错误
		case SDKCode.Param_Error:
			msg = m_activity.getString(R.string.frame_bind_param_error);
			msg += StringUtils.nullToEmpty(showMsg);
			break;
		//发送验证码失败，请稍候再试
		case 0:
			msg = m_activity.getString(R.string.frame_bind_validatecode_fail);
			break;
		//手机号错误，请重试
		case SDKCode.Send_Error:
			msg = m_activity.getString(R.string.frame_login_smsphone_error);
			break;
		//手机验证码错误，请重试
		case SDKCode.ValidateCodeError:
			msg = m_activity.getString(R.string.frame_bind_validatecode_error);
			break;
		default:
			msg = m_activity.getString(R.string.frame_systemerror) + code;
		}
		SDKShowToast.showToast(m_activity, msg);
	}
	
	public void onRegPhoneResult(int code, String showMsg, SDKUser user){
		// msg stays null for 0, 103, EmailNeedActive and Yes, so those cases show no toast.
		String msg = null;
		switch(code){
		//页面验证错误
		case SDKCode.Param_Error:
			msg = m_activity.getString(R.string.frame_bind_param_error);
			msg += StringUtils.nullToEmpty(showMsg);
			break;
		//不提示
		case 0:
		case 103:
		case SDKCode.EmailNeedActive:
			break;
		//登录成功
		case SDKCode.Yes:
			// Success hands the user to SDKFrameLogin.onLogin without any toast.
			SDKFrameLogin.onLogin(user);
			break;
		//手机短信验证码错误，请重试
		case SDKCode.ValidateCodeError:
			// A server message, when present, is shown in place of the local string.
			msg = showMsg != null ? showMsg : m_activity.getString(R.string.frame_login_valicode_error);
			break;
		//手机/邮箱 已经被注册
		case SDKCode.UserNameExsited:
			msg = showMsg != null ? showMsg : m_activity.getString(R.string.frame_bind_username_exist);
			break;
		default:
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
