/*
 * Sends account-maintenance requests for the signed-in user: password changes, phone, email,
 * account-name and ID-card binding, and a check of an account or password. Each request path first
 * validates its input locally. It then builds the parameter map from SDKCore.getUrlCommonParams,
 * adds its fields, signs the map with SDKEnv.signUrlParams and sends it with HttpUtils to a "User"
 * endpoint through a callback. The int these methods return only describes that local step: 1 once
 * the HTTP call has been made, or SDKCode.Param_Error, SDKCode.NeedLogin, 1001 or -1 when it was
 * refused before sending. Phone and ID-card outcomes reach SDKAPIListener from the HTTP callback,
 * and the void wrappers send their local failures to the same listener methods.
 */
package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class UserModel {

	/**
	 * Proves identity with the old password only; the other three proof arguments are null, so
	 * updatePassword's at-least-one-proof check passes only when oldPwd is non-blank.
	 */
	public static int pwdSetPwd(String newPwd, String oldPwd, String validateCode) {
		return updatePassword(newPwd, oldPwd, null, null, null, validateCode);
	}

	public static int smsSetPwd(String newPwd, String smsCode, String validateCode) {
		return updatePassword(newPwd, null, smsCode, null, null, validateCode);
	}

	public static int mailSetPwd(String newPwd, String mailCode, String validateCode) {
		return updatePassword(newPwd, null, null, mailCode, null, validateCode);
	}

	public static int sqesSetPwd(String newPwd, String sqesCode, String validateCode) {
		return updatePassword(newPwd, null, null, null, BindValidationModel.getSqesCode("updatePassword"),
				validateCode);
	}

	/**
	 * A local failure from _bindNewPhone is passed to onBindPhone at once with an empty message
	 * and the rebind flag false; on 1 nothing is reported here, because the callback in bindPhone
	 * reports later.
	 */
	public static void bindNewPhone(String phone, String smsCode) {

		int retCode = _bindNewPhone(phone, smsCode);
		if (retCode != 1) {
			SDKAPIListener.onBindPhone(retCode, "", false);
		}
	}

	/**
	 * The old code is null, so bindPhone answers 1001 when the current user already has a phone
	 * bound.
	 */
	public static int _bindNewPhone(String phone, String smsCode) {
		return bindPhone(phone, smsCode, null);
	}

	/**
	 * Same reporting pattern as bindNewPhone, except local failures carry the rebind flag true.
	 */
	public static void rebindNewPhone(String phone, String msmCode, String msmCodeOld) {
		int retCode = _rebindNewPhone(phone, msmCode, msmCodeOld);
		if (retCode != 1) {
			SDKAPIListener.onBindPhone(retCode, "", true);
		}
	}

	private static int _rebindNewPhone(String phone, String msmCode, String msmCodeOld) {
		return bindPhone(phone, msmCode, msmCodeOld);
	}

	public static int bindNewEmail(String email, String mailCode) {
		return bindEmail(email, mailCode, null);
	}

	public static int rebindNewEmail(String email, String mailCode, String mailCodeOld) {
		return bindEmail(email, mailCode, mailCodeOld);
	}

	/**
	 * Only one of account or password may be given. The password path needs a logged-in parameter
	 * map, while the account path asks for the map with false.
	 */
	public static int checkUser(String account, String password, String validateCode) {

		int ret = SDKCode.Param_Error;
		// either an account or a password is checked, not both
		if (StringUtils.isNotBlank(account) && StringUtils.isNotBlank(password)) {
			return ret;
		}

		Map<String, String> urlParams = null;

		// Password path: the trimmed password must be 6 to 40 characters, e.g. "  abc123 " trims
		// to "abc123" (6) and passes. A null map from getUrlCommonParams(true) is reported as
		// NeedLogin.
		if (StringUtils.isNotBlank(password)) {

			String pwd = StringUtils.trim(password);
			if (pwd == null || pwd.length() < 6 || pwd.length() > 40) {
				return SDKCode.Param_Error;
			}

			urlParams = SDKCore.getUrlCommonParams(true);
			if (urlParams == null) {
				return SDKCode.NeedLogin;
			}

			urlParams.put("password", pwd);

		} else {
			// Account path: checkAccountType picks which field carries the account, and a type of
			// 0 or below is returned as Param_Error.
			int accountType = SDKUser.checkAccountType(account);
			if (accountType <= 0) {
				return ret;
			}

			urlParams = SDKCore.getUrlCommonParams(false);
			if (urlParams == null) {
				return -1;
			}

			// Any account type other than phone or email is sent in the "username" field.
			if (accountType == SDKUser.Account_Phone) {
				urlParams.put("phone", account);
			} else if (accountType == SDKUser.Account_Email) {

				urlParams.put("email", account);
			} else {

				urlParams.put("username", account);
			}
		}

		if (urlParams == null) {
			return -1;
		}

		// A null validateCode is sent as an empty string. Signing comes after the last put, the
		// same order every request builder in this class follows.
		urlParams.put("validateCode", StringUtils.nullToEmpty(validateCode));
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "check_User");
		HttpUtils.httpPost(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						res.getInt("retCode");
						if (res.has("retMsg")) {
							res.getString("retMsg");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The result becomes 1 once httpPost has been called, whatever the callback later
		// receives.
		ret = 1;

		return ret;
	}

	/**
	 * Attaches a username and password to the current user. Both are trimmed first; the password
	 * must be 6 to 40 characters, and the username must be 6 to 80 characters and pass
	 * StringUtils.isUsername.
	 */
	public static int bindAccount(String username, String password) {

		int ret = 1;

		username = StringUtils.trim(username);
		password = StringUtils.trim(password);

		if (StringUtils.isBlank(password) || password.length() < 6 || password.length() > 40) {
			ret = SDKCode.Param_Error;
			return ret;
		}

		if (StringUtils.isBlank(username) || username.length() < 6 || username.length() > 80
				|| !StringUtils.isUsername(username)) {
			ret = SDKCode.Param_Error;
			return ret;
		}

		SDKUser user = SDKCore.getCurrUser();
		// Only a loaded user with no username yet may bind one. A null user gives Param_Error
		// here, not NeedLogin.
		if (user == null || StringUtils.isNotBlank(user.getUsername())) {
			ret = SDKCode.Param_Error;
			return ret;
		}

		Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
		if (urlParams == null) {
			ret = SDKCode.NeedLogin;
			return ret;
		}

		urlParams.put("username", username);
		urlParams.put("password", password);
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "bind_Account");
		HttpUtils.httpPost(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						res.getInt("retCode");
						if (res.has("retMsg")) {
							res.getString("retMsg");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return ret;
	}

	/**
	 * Local failures go to onBindIdCard with an empty message; when the request is sent, the
	 * callback in _bindIdCard reports the server's result instead.
	 */
	public static void bindIdCard(String name, String idCard, String code) {

		int retCode = _bindIdCard(name, idCard, code);
		if (retCode != 1) {
			SDKAPIListener.onBindIdCard(retCode, "");
		}
	}

	public static int _bindIdCard(String name, String idCard, String code) {

		int ret = 1;

		// Name, idCard and code must be non-blank, and idCard must be at least 10 characters long,
		// e.g. a 9-character idCard gives Param_Error.
		if (StringUtils.isBlank(name) || StringUtils.isBlank(idCard) || idCard.length() < 4 || idCard.length() < 10
				|| StringUtils.isBlank(code)) {
			ret = SDKCode.Param_Error;
			return ret;
		}

		SDKUser user = SDKCore.getCurrUser();
		// A current user whose age is 0 or more gets 1001 without a request. A negative age, or no
		// current user, goes on to the login check.
		if (user != null && user.getAge() >= 0) {
			ret = 1001;
			return ret;
		}

		Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
		if (urlParams == null) {
			ret = SDKCode.NeedLogin;
			return ret;
		}

		urlParams.put("name", name);
		urlParams.put("idCard", idCard);
		urlParams.put("code", code);
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "bind_Id_Card");
		HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				// retCode stays -2 when the reply is blank or has no retCode, and becomes -1 when
				// parsing throws. In every case the listener is called once after the try block.
				int retCode = -2;
				String retMsg = null;
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						retCode = res.getInt("retCode");
						if (res.has("retMsg")) {
							retMsg = res.getString("retMsg");
						}
					}
				} catch (Exception e) {
					retCode = -1;
					e.printStackTrace();
				}
				SDKAPIListener.onBindIdCard(retCode, retMsg);
			}
		});
		return ret;
	}

	/**
	 * The new password is trimmed and must be 6 to 40 characters, e.g. " secret1 " becomes
	 * "secret1" (7). At least one of oldPwd, smsCode, mailCode or sqesCode must be non-blank.
	 * Unused proofs are still put into the map as null values.
	 */
	private static int updatePassword(String newPwd, String oldPwd, String smsCode, String mailCode, String sqesCode,
			String validateCode) {

		int ret = SDKCode.Param_Error;

		String pwd = StringUtils.trim(newPwd);
		if (pwd == null || pwd.length() < 6 || pwd.length() > 40) {
			return ret;
		}

		if (StringUtils.isBlank(oldPwd) && StringUtils.isBlank(smsCode) && StringUtils.isBlank(mailCode)
				&& StringUtils.isBlank(sqesCode)) {
			return ret;
		}

		Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
		if (urlParams == null) {
			ret = SDKCode.NeedLogin;
			return ret;
		}

		urlParams.put("newPwd", pwd);
		urlParams.put("oldPwd", oldPwd);
		urlParams.put("smsCode", smsCode);
		urlParams.put("mailCode", mailCode);
		urlParams.put("sqesCode", sqesCode);
		urlParams.put("validateCode", validateCode);
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "update_Password");
		HttpUtils.httpPost(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						res.getInt("retCode");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ret = 1;

		return ret;
	}

	/**
	 * The phone must be non-blank and numeric, and smsCode must be non-blank. A non-blank
	 * msmCodeOld marks a rebind and is also what lets a user who already has a phone (getIs_phone
	 * above 0) proceed.
	 */
	private static int bindPhone(String phone, String smsCode, String msmCodeOld) {
		int ret = 1;

		if (StringUtils.isBlank(phone) || StringUtils.isBlank(smsCode) || !StringUtils.isNumeric(phone)) {
			ret = SDKCode.Param_Error;
			return ret;
		}

		SDKUser user = SDKCore.getCurrUser();
		if (user != null && user.getIs_phone() > 0 && StringUtils.isBlank(msmCodeOld)) {
			ret = 1001;
			return ret;
		}

		Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
		if (urlParams == null) {
			ret = SDKCode.NeedLogin;
			return ret;
		}

		urlParams.put("phone", phone);
		urlParams.put("smsCode", smsCode);
		urlParams.put("msmCodeOld", msmCodeOld);
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "bind_Phone");

		HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				int retCode = -2;
				String retMsg = null;
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						retCode = res.getInt("retCode");
						if (res.has("retMsg")) {
							retMsg = res.getString("retMsg");
						}
					}
				} catch (Exception e) {
					retCode = -1;
					e.printStackTrace();
				}
				// The rebind flag reported here comes from whether an old code was supplied, not
				// from which public wrapper was called.
				SDKAPIListener.onBindPhone(retCode, retMsg, !StringUtils.isBlank(msmCodeOld));
			}
		});

		return ret;
	}

	/**
	 * The email must pass StringUtils.isEmail, and at least one of mailCode or mailCodeOld must be
	 * non-blank. Unlike bindPhone, there is no check of the current user before sending.
	 */
	private static int bindEmail(String email, String mailCode, String mailCodeOld) {
		int ret = SDKCode.Param_Error;

		if (StringUtils.isBlank(email) || !StringUtils.isEmail(email)
				|| (StringUtils.isBlank(mailCode) && StringUtils.isBlank(mailCodeOld))) {
			return ret;
		}

		Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
		if (urlParams == null) {
			ret = SDKCode.NeedLogin;
			return ret;
		}

		urlParams.put("email", email);
		urlParams.put("mailCode", mailCode);
		urlParams.put("mailCodeOld", mailCodeOld);
		SDKEnv.signUrlParams(urlParams);
		String url = SDKCore.getUrl("User", "bind_Mail");

		HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {
			@Override
			public void onResponse(int code, String data) {
				try {
					JSONObject res = StringUtils.isBlank(data) ? null : new JSONObject(data);
					if (res != null && res.has("retCode")) {
						int rc = res.getInt("retCode");

						if (rc == 1) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		ret = 1;

		return ret;
	}
}
