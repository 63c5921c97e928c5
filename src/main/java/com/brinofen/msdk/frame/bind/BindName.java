/*
 * Binds a real name and ID card number to the current user. beginBind checks both fields locally,
 * then either reports success at once or registers a listener and requests an image code.
 * SDKFrameCode shows that image, and the confirmed code goes to bindNameIDSend, which checks again
 * and calls UserModel.bindIdCard. The listener routes the bind result to onBindIdCardResult. While
 * SDKAPIListener reports the listener as listening, new attempts and the switch to phone binding
 * are ignored.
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
import com.brinofen.msdk.frame.plugin.SubLayout;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.ImageCodeModel;
import com.brinofen.msdk.model.UserModel;
import com.brinofen.msdk.util.StringUtils;

public class BindName extends SubLayout {
	private EditText m_editText_name = null;
	private EditText m_editText_id = null;
	private View m_button_to_phone_bind = null;
	/**
	 * Created once and reused; it is registered with SDKAPIListener before each image-code or bind
	 * request.
	 */
	private ISDKResult m_listener = null;

	public boolean onCreate() {
		View layout = setLayout(R.layout.ui_sdk_frame_bind_name_id);
		if (layout == null) {
			return false;
		}
		m_editText_name = layout.findViewById(R.id.editText_name);
		m_editText_id = layout.findViewById(R.id.editText_id);
		m_button_to_phone_bind = layout
				.findViewById(R.id.button_to_phone_bind);
		bindListener();
		initData();
		return true;
	}

	/**
	 * Only the view fields are cleared; m_listener is kept for reuse.
	 */
	public void onDestroy() {
		m_editText_name = null;
		m_editText_id = null;
		m_button_to_phone_bind = null;
	}

	private void bindListener() {
		ScreenUtil.offFocusHideSoftInputWindow(m_editText_id);

		m_editText_id
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView textView, int actionId,
							KeyEvent keyEvent) {
						// Returning true consumes every editor action, not only DONE.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							BindName.this.beginBind();
						}
						return true;
					}
				});
		// The login button is not null-checked, so the layout must contain it.
		View button_login = m_layout.findViewById(R.id.button_login);
		button_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				BindName.this.beginBind();
			}
		});
		m_button_to_phone_bind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!SDKAPIListener.listening(m_listener)) {
					SDKFrameBind.showInclude(SDKFrameBind.UI_Phone);
				}
			}
		});
	}

	private void initData() {
		TextViewUtil.setText(m_editText_name, null);
		TextViewUtil.setText(m_editText_id, null);
		SDKUser user = SDKCore.getCurrUser();
		// The button is hidden when there is no user or when getIs_phone() is above 0.
		// getIs_phone() must not return null.
		m_button_to_phone_bind
				.setVisibility(((user == null) || (user.getIs_phone()
						.intValue() > 0)) ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * A name must be at least 2 characters and the ID at least 10. For example, "Li" passes, but a
	 * 9-character ID shows the ID card error toast.
	 */
	private void beginBind() {
		if (SDKAPIListener.listening(m_listener)) {
			return;
		}
		String name = m_editText_name.getText().toString();
		String idCard = m_editText_id.getText().toString();
		if ((StringUtils.isBlank(name)) || (name.length() < 2)) {
			SDKShowToast.showToast(m_activity,
					m_activity.getString(R.string.frame_bind_name_error));
			return;
		}
		if ((StringUtils.isBlank(idCard)) || (idCard.length() < 10)) {
			SDKShowToast.showToast(m_activity,
					m_activity.getString(R.string.frame_bind_idcard_error));
			return;
		}
		SDKUser user = SDKCore.getCurrUser();
		// A current user whose getAge() is 0 or more skips the request and goes straight to the
		// success path; getAge() must not be null.
		if ((user != null) && (user.getAge().intValue() >= 0)) {
			onBindIdCardResult(SDKCode.Yes, null);
		} else {
			bindIlistener();
			ImageCodeModel.getImageCode(SDKValidateType.IdCardBind.getTypes());
		}
	}

	/**
	 * Called with the code typed for the image. The fields are checked again because they stay
	 * editable while the image is shown.
	 */
	private void bindNameIDSend(String code) {
		if ((StringUtils.isBlank(code)) || (SDKAPIListener.listening(m_listener))) {
			return;
		}
		String name = m_editText_name.getText().toString();
		String idCard = m_editText_id.getText().toString();
		if ((StringUtils.isBlank(name)) || (name.length() < 2)) {
			SDKShowToast.showToast(m_activity,
					m_activity.getString(R.string.frame_bind_name_error));
			return;
		}
		if ((StringUtils.isBlank(idCard)) || (idCard.length() < 10)) {
			SDKShowToast.showToast(m_activity,
					m_activity.getString(R.string.frame_bind_idcard_error));
			return;
		}
		SDKUser user = SDKCore.getCurrUser();
		if ((user != null) && (user.getAge().intValue() >= 0)) {
			onBindIdCardResult(SDKCode.Yes, null);
		} else {
			bindIlistener();
			UserModel.bindIdCard(name, idCard, code);
		}
	}

	/**
	 * put registers the same listener object each time, so one handler serves both image-code and
	 * bind results.
	 */
	private void bindIlistener() {
		if (m_listener == null) {
			m_listener = new ISDKResult() {
				public boolean onBindIdCard(int code, String msg) {
					// SDKFrameCode gets the result code before this class handles it.
					SDKFrameCode.onResult(code);
					BindName.this.onBindIdCardResult(code, msg);
					return true;
				}

				public boolean onImageCode(String type, int code, String msg,
						byte[] retImage) {
					BindName.this.onImageCodeResult(type, code, msg, retImage);
					return true;
				}
			};
		}
		SDKAPIListener.put(this.m_listener);
	}

	private void onImageCodeResult(String type, int code, String msg,
			byte[] retImage) {
		if (code == SDKCode.Yes) {
			SDKFrameCode
					.showImage(type, retImage, new SDKFrameCode.OnConfirm() {
						public void OnConfirm(String code) {
							BindName.this.bindNameIDSend(code);
						}
					});
		} else {
			SDKShowToast.showToast(m_activity,
					String.format("获取显示图形码失败！%s[code:%d]",
							msg == null ? "" : msg, code));
		}
	}

	/**
	 * NeedLogin is handled before the switch. Yes shows no toast and calls bindSuccess instead.
	 * Param_Error appends the server message. Unknown codes append the number, so code 42 shows
	 * the system error text followed by 42.
	 */
	private void onBindIdCardResult(int code, String msg) {
		if (code == SDKCode.NeedLogin) {
			SDKReloginDialog.openDialog(m_activity);
		} else {
			String showMsg = null;
			switch (code) {
			case SDKCode.Param_Error:
				showMsg = this.m_activity
						.getString(R.string.frame_bind_param_error);
				showMsg += StringUtils.nullToEmpty(msg);
				break;
			case 0:
				showMsg = this.m_activity.getString(R.string.frame_bind_fail);
				break;
			case SDKCode.Yes:
				SDKFrameBind.bindSuccess(false, true);
				break;
			case SDKCode.ValidateCodeError:
				showMsg = this.m_activity
						.getString(R.string.frame_valicode_error);
				break;
			case SDKCode.IdCard_Invalid:
				showMsg = this.m_activity
						.getString(R.string.frame_bind_IdCard_Invalide);
				break;
			case SDKCode.IdCard_NotCorrect:
				showMsg = this.m_activity
						.getString(R.string.frame_bind_IdCard_NotCorrect);
				break;
			case SDKCode.HaveDone:
				showMsg = this.m_activity
						.getString(R.string.frame_bind_have_done);
				break;
			case SDKCode.TOOMANY:
				showMsg = this.m_activity
						.getString(R.string.frame_bind_validatecode_toomany);
				break;
			default:
				showMsg = this.m_activity.getString(R.string.frame_systemerror)
						+ code;
			}
			if (StringUtils.isNotBlank(showMsg)) {
				SDKShowToast.showToast(this.m_activity, showMsg);
			}
		}
	}
}
