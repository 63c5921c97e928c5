/*
 * Requests numeric codes from the server and reports each result through SDKAPIListener.
 * getNumberCode sends a phone and/or email to User/Number_Code. getBindNumberCode sends a type, an
 * object and a validate code to User/Bind_Number_Code, using common parameters built with true.
 * Each private method validates its input, signs the parameters and starts an HTTP GET whose
 * callback forwards retCode and retMsg. A return other than 1 means no request was sent, and the
 * public wrapper reports it at once with a null message.
 */
package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKValidateType;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.Map;

import org.json.JSONObject;

public class NumberCodeModel {

    public static void getNumberCode(String type, String phone, String email, String validateCode) {
        int retCode = _getNumberCode(type, phone, email, validateCode);
        if (retCode != 1) {
            SDKAPIListener.onNumberCode(type, retCode, null);
        }
    }

    /**
     * Returns Param_Error in these cases: type or validateCode blank, type unknown to
     * SDKValidateType, both phone and email blank, an invalid email, or unavailable common
     * parameters. It returns 1 once the GET is started. The phone is not format-checked here, and
     * phone and email may be sent together.
     */
    private static int _getNumberCode(final String codeType, final String phone, final String email, String validateCode) {
        int result = SDKCode.Param_Error;
        if (StringUtils.isBlank(codeType) || StringUtils.isBlank(validateCode) || SDKValidateType.getValidateCodeType(codeType) == null || (StringUtils.isBlank(phone) && StringUtils.isBlank(email))) {
        } else {
            Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams != null) {
                urlParams.put("type", codeType);
                urlParams.put("validateCode", validateCode);
                if (StringUtils.isNotBlank(phone)) {
                    urlParams.put("phone", phone);
                }
                if (StringUtils.isNotBlank(email)) {
                    // An invalid email returns before signing or sending, so a request with a
                    // valid phone but a bad email is rejected entirely.
                    if (!StringUtils.isEmail(email)) {
                        return result;
                    }
                    urlParams.put("email", email);
                }
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "Number_Code"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        // The reply carries no payload: retCode stays -2 for a blank reply or one
                        // without retCode, and becomes -1 when parsing throws.
                        int retCode = -2;
                        String retMsg = null;
                        JSONObject jsonObject;
                        try {
                            jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null && jsonObject.has("retCode")) {
                                retCode = jsonObject.getInt("retCode");
                                if (jsonObject.has("retMsg")) {
                                    retMsg = jsonObject.getString("retMsg");
                                } else {
                                    retMsg = null;
                                }
                            }
                        } catch (Exception e) {
                            retCode = -1;
                            e.printStackTrace();
                        }
                        SDKAPIListener.onNumberCode(codeType, retCode, retMsg);
                    }
                });
                result = 1;
            }
        }
        return result;
    }

    public static void getBindNumberCode(String type, String object, String validateCode) {
        int retCode = _getBindNumberCode(type, object, validateCode);
        if (retCode != 1) {
            SDKAPIListener.onBindNumberCode(type, object, retCode, null);
        }
    }

    /**
     * result is set to 1 before the request, so every path that reaches the GET returns 1. A null
     * map from getUrlCommonParams(true) is reported as SDKCode.NeedLogin rather than Param_Error.
     */
    private static int _getBindNumberCode(final String type, final String object, String validateCode) {
        int result;
        if (StringUtils.isBlank(type) || StringUtils.isBlank(object) || StringUtils.isBlank(validateCode) || SDKValidateType.getValidateCodeType(type) == null) {
            result = SDKCode.Param_Error;
        } else {
            result = 1;
            final Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
            if (urlParams == null) {
                result = SDKCode.NeedLogin;
            } else {
                urlParams.put("type", type);
                urlParams.put("object", object);
                urlParams.put("validateCode", validateCode);
                SDKEnv.signUrlParams(urlParams);
                HttpUtils.httpGet(SDKCore.getUrl("User", "Bind_Number_Code"), urlParams, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(int code, String data) {
                        int retCode = -2;
                        String retMsg = null;
                        JSONObject jsonObject;
                        try {
                            jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null && jsonObject.has("retCode")) {
                                retCode = jsonObject.getInt("retCode");
                                if (jsonObject.has("retMsg")) {
                                    retMsg = jsonObject.getString("retMsg");
                                } else {
                                    retMsg = null;
                                }
                            }
                        } catch (Exception e) {
                            retCode = -1;
                            e.printStackTrace();
                        }
                        // Both type and object are passed back so the listener can match this
                        // reply to its request; retCode uses the same -2 and -1 scheme as
                        // getNumberCode.
                        SDKAPIListener.onBindNumberCode(type, object, retCode, retMsg);
                    }
                });
            }
        }
        return result;
    }
}
