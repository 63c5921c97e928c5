/*
 * Caches security questions as integer id to question text, filled by loadSecurityQuestion from a
 * static endpoint, and sends security-answer updates to the user Sqes_check endpoint. The three
 * public setters all feed updateSqes: setting new answers with no code, changing them with a code
 * taken from BindValidationModel under "updateSqes", or resetting with an SMS code alone. Question
 * ids are checked against the cache, so a set or change is refused with Param_Error until
 * loadSecurityQuestion's reply has filled it.
 */
package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 控制中心模型
 */
public class SqesModel {

    // 密保问题
    private static Map<Integer, String> securityQuestion = new HashMap<>();

    /**
     * 获取密保问题列表
     */
    public static int loadSecurityQuestion() {

        // Requests the list only while the cache is empty and returns 1 at once in every case,
        // before any reply arrives; a cache that already has entries causes no request.
        if (securityQuestion == null || securityQuestion.isEmpty()) {

            // No parameter map is passed, so this request carries neither the common parameters
            // nor a signature.
            HttpUtils.httpGet(SDKCore.getUrl("Static", "Sqes_list"), null, new HttpUtils.Callback() {

                @Override
                public void onResponse(int code, String data) {

                    try {
                        JSONObject object = StringUtils.isBlank(data) ? null : new JSONObject(data);
                        if (object != null) {
                            Iterator<String> it = object.keys();
                            while (it.hasNext()) {
                                // Keys are trimmed and must parse as integers. A non-numeric key
                                // throws and stops loading the remaining entries, but entries
                                // already added are kept. Entries with a blank key or value are
                                // skipped. The value is read under the key as sent.
                                String rawKey = it.next();
                                String key = StringUtils.trim(rawKey);
                                String value = StringUtils.trim(object.getString(rawKey));
                                if (StringUtils.isNotBlank(key) && StringUtils.isNotBlank(value)) {
                                    securityQuestion.put(Integer.valueOf(key), value);
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        return 1;
    }

    /**
     * 设置密保
     *
     * @param q1 密保问题ID
     * @param a1 答案
     * @param q2 密保问题ID
     * @param a2 答案
     */
    public static int setNewSqes(String q1, String a1, String q2, String a2) {
        // With a null sqesCode this passes only while BindValidationModel.getBindSqes() returns
        // null, that is, while no bound answers are recorded.
        return updateSqes(q1, a1, q2, a2, null, null);
    }

    /**
     * 修改密保
     *
     * @param q1 密保问题ID
     * @param a1 答案
     * @param q2 密保问题ID
     * @param a2 答案
     */
    public static int sqesSetSqes(String q1, String a1, String q2, String a2) {
        // A blank code from BindValidationModel returns Param_Error without sending anything.
        String sqesCode = BindValidationModel.getSqesCode("updateSqes");
        return StringUtils.isNotBlank(sqesCode) ? updateSqes(q1, a1, q2, a2, null, sqesCode) : SDKCode.Param_Error;
    }

    /**
     * 重置密保
     *
     * @param smsCode 验证码
     */
    public static int smsResetSqes(String smsCode) {
        // A blank SMS code returns Param_Error; otherwise the question and answer fields are sent
        // as empty strings.
        return StringUtils.isNotBlank(smsCode) ? updateSqes(null, null, null, null, smsCode, null) : SDKCode.Param_Error;
    }

    /**
     * 修改密保
     *
     * @param q1 密保问题ID
     * @param a1 答案
     * @param q2 密保问题ID
     * @param a2 答案
     */
    private static int updateSqes(String q1, String a1, String q2, String a2, String smsCode, String sqesCode) {

        int iRet = SDKCode.Param_Error;

        // Passes either with a non-blank SMS code alone, or with all four values non-blank, both
        // ids numeric and present in the cache, and a sqesCode or no bound answers; the same id
        // may be used for both questions, so q1 "3" and q2 "3" both pass when id 3 is cached.
        if (StringUtils.isNotBlank(smsCode) ||
                (!StringUtils.isBlank(q1) && !StringUtils.isBlank(a1) && !StringUtils.isBlank(q2) && !StringUtils.isBlank(a2) &&
                        StringUtils.isNumeric(q1) && securityQuestion.containsKey(Integer.valueOf(q1)) &&
                        StringUtils.isNumeric(q2) && securityQuestion.containsKey(Integer.valueOf(q2)) &&
                        (!StringUtils.isBlank(sqesCode) || BindValidationModel.getBindSqes() == null))) {

            // A null common map from getUrlCommonParams(true) is reported as NeedLogin instead of
            // Param_Error.
            Map<String, String> urlParams = SDKCore.getUrlCommonParams(true);
            if (urlParams == null) {
                iRet = SDKCode.NeedLogin;
            } else {

                // nullToEmpty keeps the SMS reset path, where all four are null, sending empty
                // values instead of nulls.
                urlParams.put("q1", StringUtils.nullToEmpty(q1));
                urlParams.put("a1", StringUtils.nullToEmpty(a1));
                urlParams.put("q2", StringUtils.nullToEmpty(q2));
                urlParams.put("a2", StringUtils.nullToEmpty(a2));

                if (StringUtils.isNotBlank(smsCode)) {
                    urlParams.put("smsCode", smsCode);
                }
                if (StringUtils.isNotBlank(sqesCode)) {
                    urlParams.put("sqesCode", sqesCode);
                }

                SDKEnv.signUrlParams(urlParams);

                String url = SDKCore.getUrl("user", "Sqes_check");

                HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {

                    @Override
                    public void onResponse(int code, String data) {

                        try {

                            JSONObject jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null) {

                                if (jsonObject.has("retCode")) {

                                    jsonObject.getInt("retCode");

                                    if (jsonObject.has("retMsg")) {
                                        jsonObject.getString("retMsg");
                                    }

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // 1 means only that the request was handed to HttpUtils.
                iRet = 1;
            }
        }

        return iRet;
    }

}
