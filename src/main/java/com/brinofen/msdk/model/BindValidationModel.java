package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定验证
 *
 */
public class BindValidationModel {
	private static String bindPhone;
	private static String bindEmail;
	/**
	 * Question texts taken from the keys of the bind-info "sqes" object, blanks dropped; stays
	 * null until loadBindInfo first runs while logged in.
	 */
	private static List<String> bindSqes;
	/**
	 * Keyed by doType; an entry is written only by a successful onCheckSqes, overwritten by later
	 * successes and never removed here.
	 */
	private static Map<String, String> sqesCode = new HashMap<>();

	/**
	 * Get bind phone
	 * @return null if not bind phone
	 */
	public static String getBindPhone(){
		return bindPhone;
	}
	/**
	 * Get bind email
	 * @return null if not bind email
	 */
	public static String getBindEmail(){
		return bindEmail;
	}
	/**
	 * Get bind questions
	 * @return null if not has 2 bind questions
	 */
	public static List<String> getBindSqes(){
		// Fewer than two questions count as none, since checkSqes always sends exactly the first
		// two.
		return (bindSqes != null && bindSqes.size() >= 2 ? bindSqes : null);
	}
	/**
	 * Get bind sqes_code
	 * @param doType It can be SDKValidateType. ValidateCodeType's value
	 * @return null if not bind any question
	 */
	public static String getSqesCode(String doType){
		return sqesCode.get(doType);
	}

	//获取用户绑定信息
	/**
	 * load the user data
	 * @return error code,it may be:<br>
	 * <table border="1">
	 * <tr><td>1</td><td>success</td></tr>
	 * <tr><td>102</td><td>user did not login</td></tr>
	 * </table>
	 */
	public static int loadBindInfo(){
		int retCode = 1;
		do {
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}

			// Cleared only once the user is logged in, so a 102 return keeps the previous values;
			// until the callback runs, getters return null and the question list is empty.
			bindPhone = null;
			bindEmail = null;
			bindSqes = new ArrayList<>();

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("User", "Bind_info");
			// Asynchronous: a return of 1 means the request was issued, not that bind info has
			// loaded.
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {
					onLoadBindInfo(code, data);
				}
			});

		} while(false);
		return retCode;
	}

	/**
	 * check user validation
	 * @param a1 answer to question one
	 * @param a2 answer to question two
	 * @param doType It can be SDKValidateType. ValidateCodeType's value
	 * @return error code,it may be:<br>
	 * <table border="1">
	 * <tr><td>1</td><td>issued validation success</td></tr>
	 * <tr><td>-3</td><td>doType is Blank,a1 is Blank,a2 is Blank;doType is Incorrect,Have not bind the two question</td></tr>
	 * <tr><td>102</td><td>user did not login</td></tr>
	 * </table>
	 */
	public static int checkSqes(final String a1, final String a2, final String doType){
		int retCode = 1;
		do {
			// Requires a completed loadBindInfo that yielded at least two questions; otherwise -3
			// before any login check.
			if (bindSqes == null || bindSqes.size() < 2 
					|| StringUtils.isBlank(a1) 
					|| StringUtils.isBlank(a2)
					|| StringUtils.isBlank(doType) 
					|| SDKValidateType.getValidateCodeType(doType) == null ) {
				retCode = SDKCode.Param_Error;
				break;
			}
			
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}
			// Answers pair with questions by list position: a1 answers entry 0, a2 answers entry
			// 1.
			params.put("q1", bindSqes.get(0));
			params.put("a1", a1);
			params.put("q2", bindSqes.get(1));
			params.put("a2", a2);
			params.put("type", doType);

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("User", "Sqes_check");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {
					onCheckSqes(code, data, doType);
				}
			});
		} while(false);
		return retCode;
	}

	/**
	 * Blank or unparsable data leaves the cleared values in place; exceptions are only printed.
	 */
	private static void onLoadBindInfo(final int code, final String data){
		try {
			JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
			if (jsonObject != null && jsonObject.has("retCode")) {
				int retCode = jsonObject.getInt("retCode");
				if (jsonObject.has("retMsg")) {
					jsonObject.getString("retMsg");
				}
				if (retCode == 1 && jsonObject.has("data")) {
					JSONObject _data = jsonObject.getJSONObject("data");
					// A missing or JSON null phone or email stays null.
					bindPhone = _data.isNull("phone") ? null : _data.getString("phone");
					bindEmail = _data.isNull("email") ? null : _data.getString("email");
					// Questions are read from the top level of the response, not from "data".
					if (jsonObject.has("sqes") && !jsonObject.isNull("sqes")) {
						JSONObject _sqes = jsonObject.getJSONObject("sqes");
						Iterator<String> _it = _sqes.keys();
						while (_it.hasNext()) {
							String _key = _it.next();
							String _sq = StringUtils.trim(_key);
							StringUtils.trim(_sqes.getString(_key));
							if (StringUtils.isNotBlank(_sq)) {
								bindSqes.add(_sq);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures leave any earlier code stored for this doType untouched.
	 */
	private static void onCheckSqes(final int code, final String data, final String doType){
		try {
			JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
			if (jsonObject != null && jsonObject.has("retCode")) {
				int retCode = jsonObject.getInt("retCode");
				if (jsonObject.has("retMsg")) {
					jsonObject.getString("retMsg");
				}
				if (retCode == 1 && jsonObject.has("data")) {
					sqesCode.put(doType, jsonObject.getString("data"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
