/*
 * Starts the game's login flows (anonymous, password or phone code, WeChat, QQ) and its image and
 * SMS code requests, and routes the results back to the caller. Each entry point returns false
 * when the game has no onApiLogin extension. Otherwise it stores the caller's callback in a static
 * field, registers one shared result listener with SDKAPIListener, and fires the request through a
 * model or entry class. The listener forwards each result to the stored callback, clears it, and
 * returns true so SDKAPIListener drops the listener after one result.
 */
package com.brinofen.msdk.core;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKInterface;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.frame.SDKFrameLogin;
import com.brinofen.msdk.model.ImageCodeModel;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.model.NumberCodeModel;
import com.brinofen.msdk.qqapi.QQEntry;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.wxapi.WXEntry;

public class APILogin
{
	// 登录回调
	private static SDKInterface.OnLogin m_onLogin = null;
	// 验证码
	private static SDKInterface.OnImageCode m_onImageCode = null;
	private static SDKInterface.OnNumberCode m_onNumberCode = null;

	// 游戏是否有登录的回调
	public static boolean onApiLogin()
	{
		return SDKCore.haveExtend(SDKGameInfo.ExtendFun.onApiLogin);
	}

	/**
	 * 自动登录（游客登录）
	 * @param call -
	 * @return true 已经调用了登录
	 */
	public static boolean loginAnonymity(SDKInterface.OnLogin call)
	{
		if (!onApiLogin())
			return false;
		// While the shared listener is still registered, whether by an earlier login or by a
		// pending image or number code request, a second login is refused instead of replacing the
		// callback of the one in flight.
		if (SDKAPIListener.listening(m_listener))
			return false;
		m_onLogin = call;
		bindIlistener();
		LoginModel.anonymityLogin();
		return true;
	}

	/**
	 * 用户登录
	 * @param uname 用户名 或 手机号
	 * @param pwd 密码（为空且用户名是手机号时使用验证码登录）
	 * @param code 验证码
	 * @param reg 用户名登录时，是否是注册模式
	 * @param call -
	 * @param callCode -
	 * @return true 已经调用了登录
	 */
	public static boolean userLogin(String uname, String pwd, String code, boolean reg, SDKInterface.OnLogin call, SDKInterface.OnImageCode callCode)
	{
		if (!onApiLogin())
			return false;
		if (SDKAPIListener.listening(m_listener))
			return false;
		m_onLogin = call;
		m_onImageCode = callCode;
		bindIlistener();
		// The repaired account is used both for the phone test and for the request. An empty
		// password with a phone-shaped account sends a code login; anything else, including a
		// phone with a password, is a password login where reg selects registration.
		String account = StringUtils.repairPhone(uname);
		if (StringUtils.isEmpty(pwd) && StringUtils.isPhone(account))
			LoginModel.phoneLogin(account, code, true);
		else
			LoginModel.pwdLogin(account, pwd, reg);
		return true;
	}

	/**
	 * 获得登录验证图片
	 * @param type SDKValidateType
	 * @param must  Boolean 是否必须有
	 * @param call -
	 * @return true 已经发出请求
	 */
	public static boolean imageCode(String type, boolean must, SDKInterface.OnImageCode call)
	{
		if (!onApiLogin() || !SDKValidateType.isLogin(type))
			return false;
		// Unlike the login methods, there is no in-flight check here, so an image code can be
		// requested while a login is pending.
		bindIlistener();
		m_onImageCode = call;
		ImageCodeModel.getImageCode(type, must);
		return true;
	}
	/**
	 * 发送登录验证码
	 * @param type SDKValidateType
	 * @param imageCode String 图片验证码（如果没有可以不传）
	 * @param phone String
	 * @param email String
	 * @param call -
	 * @return true 已经发出请求
	 */
	public static boolean numberCode(String type, String imageCode, String phone, String email, SDKInterface.OnNumberCode call)
	{
		if (!onApiLogin())
			return false;

		// 邮箱登录类型不发送
		if (!SDKValidateType.LoginPhone.getTypes().equals(type) && SDKValidateType.LoginEmail.getTypes().equals(type))
			return false;
		bindIlistener();
		m_onNumberCode = call;
		NumberCodeModel.getNumberCode(type, phone, email, imageCode);
		return true;
	}

	/** 是否有微信 */
	public static boolean wxIsRegister()
	{
		return WXEntry.isRegisterApi();
	}
	/** 是否安装微信 */
	public static boolean wxIsInstalled()
	{
		return WXEntry.isAppInstalled();
	}
	/** 调起微信登录 */
	public static boolean loginWX(SDKInterface.OnLogin call)
	{
		if (!onApiLogin())
			return false;
		if (SDKAPIListener.listening(m_listener))
			return false;
		m_onLogin = call;
		bindIlistener();
		if (WXEntry.login())
			return true;
		else
		{
			// When the WeChat login could not be started, the callback and the registration are
			// undone, so the next login call is not refused by the listening check.
			m_onLogin = null;
			SDKAPIListener.del(m_listener);
			return false;
		}
	}

	/** 是否有QQ */
	public static boolean qqIsRegister()
	{
		return QQEntry.isRegisterApi();
	}
	/** 是否安装QQ */
	public static boolean qqIsInstalled()
	{
		return QQEntry.isAppInstalled();
	}
	/** 调起QQ登录 */
	public static boolean loginQQ(SDKInterface.OnLogin call)
	{
		if (!onApiLogin())
			return false;
		if (SDKAPIListener.listening(m_listener))
			return false;
		m_onLogin = call;
		bindIlistener();
		if (QQEntry.login())
			return true;
		else
		{
			m_onLogin = null;
			SDKAPIListener.del(m_listener);
			return false;
		}
	}

	private static ISDKResult m_listener = null;
	private static void bindIlistener()
	{
		// The listener is created once and reused; put ignores a listener already in the list, so
		// repeated binding never doubles the callbacks.
		if (m_listener ==null)
		{
			m_listener = new ISDKResult()
			{
				@Override
				public boolean onLogin(int code, String msg, SDKUser user)
				{
					// Code 1 is success: the user goes to SDKFrameLogin and the game's OnLogin is
					// not called. Any other code reaches the game's callback with the code and
					// message. Both login and image callbacks are cleared either way, but a
					// pending number-code callback survives a login result.
					if (code == 1)
						SDKFrameLogin.onLogin(user);
					if (code != 1 && m_onLogin != null)
						m_onLogin.onLogin(code, msg);

					m_onLogin = null;
					m_onImageCode = null;
					// Returning true tells SDKAPIListener to remove this listener after the
					// result, so the next request must bind it again.
					return true;
				}

				@Override
				public boolean onImageCode(String type, int code, String msg, byte[] retImage)
				{
					if (m_onImageCode != null)
					{
						m_onImageCode.onImageCode(type, code, msg, retImage);
					}
					m_onImageCode = null; //只用一次
					return true;
				}
				//短信验证码
				@Override
				public boolean onNumberCode(String type, int code, String msg)
				{
					//获取短信验证码回调
					if (m_onNumberCode != null)
						m_onNumberCode.onNumberCode(type, code, msg);

					m_onNumberCode = null;
					return true;
				}
			};
		}
		SDKAPIListener.put(m_listener);
	}
}
