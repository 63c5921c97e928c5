/*
 * Drives a screen that binds a phone number to the current user. Getting an SMS code takes two
 * steps: getPhoneCode checks the number and requests an image code, then onImageCodeResult shows
 * that image, and the text typed for it goes to getPhoneCodeSend, which requests the SMS code.
 * bindPhone then sends the phone number and SMS code through UserModel.bindNewPhone. All server
 * replies come back through one lazily built ISDKResult that bindIlistener registers before each
 * request. SDKAPIListener.listening on that same object blocks a new request while one is pending.
 * onCreate must run first, since every handler uses the fields it binds.
 */
package com.brinofen.msdk.frame.bind;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.frame.SDKFrameBind;
import com.brinofen.msdk.frame.SDKFrameCode;
import com.brinofen.msdk.frame.SDKReloginDialog;
import com.brinofen.msdk.frame.SDKShowToast;
import com.brinofen.msdk.frame.plugin.CountDownView;
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.ImageCodeModel;
import com.brinofen.msdk.model.NumberCodeModel;
import com.brinofen.msdk.model.UserModel;
import com.brinofen.msdk.util.StringUtils;

public class BindPhone extends SubLayout {

	private EditText m_editText_phone;
	private EditText m_editText_code;
	private View m_button_to_name_bind;
	/**
	 * Built in bindListener around the get-code button; onDestroy cancels it and clears it.
	 */
	private CountDownView m_GetCodeCountDown;
	/**
	 * 60 * 1000 = 60000 ms is the countdown handed to CountDownView.time after each code request.
	 */
	private final int mGetCodeCallTick = 60 * 1000;

	/**
	 * Created once and reused, because SDKAPIListener.listening checks this exact instance to
	 * detect a pending request.
	 */
	private ISDKResult m_listener;
	
	public BindPhone() {
		super();
	}

	@Override
	public boolean onCreate() {
		View view = setLayout(R.layout.ui_sdk_frame_bind_phone);
		// With no layout view nothing is bound, so false is returned before any listener touches a
		// null field.
		if (view == null) {
			return false;
		}

		m_editText_phone = view.findViewById(R.id.editText_phone);
		m_editText_code = view.findViewById(R.id.editText_code);
		m_button_to_name_bind = view.findViewById(R.id.button_to_name_bind);

		// bindListener needs the fields found above and m_layout; initData then resets the inputs.
		bindListener();
		initData();
		return true;
	}

	@Override
	public void onDestroy() {
		m_editText_phone = null;
		m_editText_code = null;
		m_button_to_name_bind = null;
		// Stops a running countdown before the reference is dropped.
		if(m_GetCodeCountDown!=null){
			m_GetCodeCountDown.getDuration();
			m_GetCodeCountDown.cancel();
        }
		m_GetCodeCountDown = null;
	}

	private void bindListener() {

		ScreenUtil.offFocusHideSoftInputWindow(m_editText_phone);
		ScreenUtil.offFocusHideSoftInputWindow(m_editText_code);

		m_editText_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action submits, but true is returned for every action, so all of
				// them are consumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					bindPhone();
				}
				return true;
			}
		});

		View button_login = m_layout.findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});

		View button_getImage = m_layout.findViewById(R.id.button_getImage);
		button_getImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPhoneCode();
			}
		});
        if(button_getImage!=null){
        	m_GetCodeCountDown = new CountDownView(button_getImage);
        }

		m_button_to_name_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDKFrameBind.showInclude(SDKFrameBind.UI_Name);
			}
		});
	}

	private void initData() {
		TextViewUtil.setText(m_editText_phone, null);
		TextViewUtil.setText(m_editText_code, null);

		SDKUser user = SDKCore.getCurrUser();
		// The name-bind shortcut appears only when a user exists with a negative age; INVISIBLE
		// keeps its space in the layout.
		m_button_to_name_bind.setVisibility(user!=null && user.getAge()<0 ? View.VISIBLE : View.INVISIBLE);
	}

	private void bindPhone() {
		// Ignores the tap while a request made through this listener is still pending.
		if (SDKAPIListener.listening(m_listener)) {
			return;
		}

		// 手机号
		String phone = m_editText_phone.getText().toString();
		// 验证码
		String code = m_editText_code.getText().toString();
		// Here the phone only has to be non-blank digits; the 8 to 11 length rule is applied only
		// when a code is requested.
		if (StringUtils.isBlank(phone) || !StringUtils.isNumeric(phone)) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_phone_error));
			return;
		}
		if(StringUtils.isBlank(code)){
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_validatecode_error));
			return;
		}
		// 已绑定手机
		SDKUser user = SDKCore.getCurrUser();
		// A user who already has a phone bound goes straight to the success path with SDKCode.Yes,
		// and no request is sent.
		if (user != null && user.getIs_phone()>0) {
			onBindPhoneResult(SDKCode.Yes, null, false);
			return;
		}
		// Registers the listener before the model call so the reply reaches this screen.
		bindIlistener();
		UserModel.bindNewPhone(phone, code);
	}

	private void getPhoneCode() {
		if (SDKAPIListener.listening(m_listener)) {
			return;
		}

		SDKUser user = SDKCore.getCurrUser();
		// A user whose is_phone is above 0 has a phone bound and gets the already-bound message;
		// zero or below may request a code.
		if (user != null && user.getIs_phone()>0) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_username_bind));
			return;
		}

		// 手机号
		String phone = m_editText_phone.getText().toString();
		// A 7-digit "1234567" is rejected, an 11-digit number passes, and 12 digits are rejected
		// again.
		if (!StringUtils.isNumeric(phone) || phone.length() < 8 || phone.length() > 11) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_phone_error));
			return;
		}

		// The countdown starts before the image-code request and runs whatever that request
		// returns.
		m_GetCodeCountDown.time(mGetCodeCallTick, m_activity.getString(R.string.second_cn), true);
		bindIlistener();
		ImageCodeModel.getImageCode(SDKValidateType.PhoneBind.getTypes());
	}

	private void getPhoneCodeSend(String code){
		// Blank image-code input or a pending request returns silently, without a toast.
		if (StringUtils.isBlank(code) || SDKAPIListener.listening(m_listener)) {
			return;
		}

		// 手机号
		String phone = m_editText_phone.getText().toString();
		// Checked again because the phone field can change while the image is on screen.
		if (!StringUtils.isNumeric(phone) || phone.length() < 8 || phone.length() > 11) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_bind_phone_error));
			return;
		}

		bindIlistener();
		NumberCodeModel.getNumberCode(SDKValidateType.PhoneBind.getTypes(), phone, null, code);
	}

	private void bindIlistener() {
		if (m_listener == null) {
			// A single instance forwards all three callbacks to this screen's handlers, and each
			// returns true.
			m_listener = new ISDKResult() {
				@Override
				public boolean onBindPhone(int code, String message, boolean isChange) {
					onBindPhoneResult(code, message, isChange);
					return true;
				}

				@Override
				public boolean onImageCode(String type, int code, String message, byte[] pic) {
					onImageCodeResult(type, code, message, pic);
					return true;
				}

				@Override
				public boolean onNumberCode(String type, int code, String message) {
					// SDKFrameCode gets the result code before the toast for it is chosen.
					SDKFrameCode.onResult(code);
					onNumberCodeResult(type, code, message);
					return true;
				}
			};
		}
		// put runs on every call, including when the listener already existed.
		SDKAPIListener.put(m_listener);
	}

	private void onBindPhoneResult(int code, String message, boolean isChange) {
		String msg = null;
		// NeedLogin opens the relogin dialog and shows no toast, so it is handled before the
		// switch.
		if (code == SDKCode.NeedLogin) {
			SDKReloginDialog.openDialog(m_activity);
			return;
		}
		switch (code) {
		case SDKCode.Yes:
			// On success msg stays null, and the isNotBlank check below means no toast is shown.
			SDKFrameBind.bindSuccess(true, false);
			msg = null;
			break;
		// Codes 0 and 103 share the generic bind-failure text.
		case 0:
		case 103:
			msg = m_activity.getString(R.string.frame_bind_fail);
			break;
		case SDKCode.PhoneExsited:
			msg = m_activity.getString(R.string.frame_bind_have_done);
			break;
		case SDKCode.Param_Error:
			msg = m_activity.getString(R.string.frame_bind_param_error);
			// The server message is appended, with null treated as empty.
			msg += StringUtils.nullToEmpty(message);
			break;
		case SDKCode.EmailNeedActive:
			msg = m_activity.getString(R.string.frame_bind_email_unactivation);
			break;
		case SDKCode.ValidateCodeError:
			msg = m_activity.getString(R.string.frame_valicode_error);
			break;
		default:
			// For an unmapped code such as 500, the system-error text is followed by "500".
			msg = m_activity.getString(R.string.frame_systemerror) + code;
			break;
		}
		if (StringUtils.isNotBlank(msg)) {
			SDKShowToast.showToast(m_activity, msg);
		}
	}

	// 图形验证码
	private void onImageCodeResult(String type, int code, String message, byte[] pic) {
		// On success the image is shown, and the text the user confirms goes on to
		// getPhoneCodeSend; any other code toasts the message, with null as empty, and the numeric
		// code.
		if(code==SDKCode.Yes){
			SDKFrameCode.showImage(type, pic, new SDKFrameCode.OnConfirm() {
				@Override
				public void OnConfirm(String input) {
					getPhoneCodeSend(input);
				}
			});
			return;
		}
		SDKShowToast.showToast(m_activity, String.format("获取显示图形码失败！%s[code:%d]", message == null ? "" : message, code));
	}

	// 短信验证码
	private void onNumberCodeResult(String type, int code, String message) {
		String msg = null;
		switch (code) {
		case SDKCode.Yes:
			msg = m_activity.getString(R.string.frame_bind_validatecode_send);
			break;
		case 0:
			msg = m_activity.getString(R.string.frame_bind_validatecode_fail);
			break;
		case SDKCode.Param_Error:
			msg = m_activity.getString(R.string.frame_bind_param_error);
			msg += StringUtils.nullToEmpty(message);
			break;
		case SDKCode.TOOMANY:
			msg = m_activity.getString(R.string.frame_bind_validatecode_toomany);
			break;
		case SDKCode.ValidateCodeError:
			msg = m_activity.getString(R.string.frame_bind_validatecode_error);
			break;
		case SDKCode.Send_Error:
			msg = m_activity.getString(R.string.frame_bind_sms_error);
			break;
		default:
			msg = m_activity.getString(R.string.frame_systemerror) + code;
			break;
		}
		// Every outcome shows a toast here, success included, unlike onBindPhoneResult.
		SDKShowToast.showToast(m_activity, msg);
	}
}
