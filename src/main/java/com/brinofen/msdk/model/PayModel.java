/*
 * Starts server-side recharge flows for an amount in rmb: a query for which pay methods are on,
 * WeChat app pay, WeChat H5 pay and Alipay WAP pay. Each of the four public entries calls its
 * underscore helper, which checks the arguments, fills a parameter map from SDKCore, signs it with
 * SDKEnv and sends an asynchronous HTTP GET. The helper returns 1 once the request is handed to
 * HttpUtils; any other code is reported at once through the matching SDKAPIListener callback. Each
 * HTTP callback parses a JSON reply of retCode, retMsg and data, mapping parse failures to -1 and
 * a missing retCode or blank body to -2. In the three payment flows, recharge-limit codes also go
 * through payLimit, which swaps the recharge frame for the limit dialog.
 */
package com.brinofen.msdk.model;

import android.util.Base64;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKDialogLimit;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.wxapi.WXEntry;
import com.brinofen.msdk.wxapi.WXPayReq;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PayModel {

    /**
     * A return of 1 means the request is in flight and onPaySwitch will come from the HTTP
     * callback; any other code is sent to onPaySwitch here with an empty message and a null switch
     * set and discount.
     */
    public static void paySwitch(int rmb) {

        int iRet = _paySwitch(rmb);
        if (iRet != 1) {
            SDKAPIListener.onPaySwitch(iRet, "", null, null);
        }
    }

    /**
     * On an immediate failure onWechatPay gets the code, an empty message and a null prepay id; on
     * 1 the outcome is left to the HTTP callback.
     */
    public static void wechatPay(long sid, long playerId, String player_name,
                                 int rmb, String guild_id, String guild_name, String ext) {

        int iRet = _wechatPay(sid, playerId, player_name, rmb, guild_id, guild_name, ext);
        if (iRet != 1) {
            SDKAPIListener.onWechatPay(iRet, "", null);
        }
    }

    /**
     * Same pattern as wechatPay, except that onWechatH5Pay gets null for both the H5 URL and the
     * referer on an immediate failure.
     */
    public static void wechatH5Pay(long sid, long playerId, String player_name,
                                   int rmb, String guild_id, String guild_name, String ext) {

        int iRet = _wechatH5Pay(sid, playerId, player_name, rmb, guild_id, guild_name, ext);
        if (iRet != 1) {
            SDKAPIListener.onWechatH5Pay(iRet, "", null, null);
        }
    }

    /**
     * Same pattern, reporting immediate failures through onAlipayWapDirect with a null pay URL and
     * a null referer.
     */
    public static void alipayWapDirect(long sid, long playerId, String player_name,
                                       int rmb, String guild_id, String guild_name, String ext) {

        int iRet = _alipayWapDirect(sid, playerId, player_name, rmb, guild_id, guild_name, ext);
        if (iRet != 1) {
            SDKAPIListener.onAlipayWapDirect(iRet, "", null, null);
        }
    }

    /**
     * Returns Param_Error without sending anything when rmb is zero or less or when
     * getUrlCommonParams(false) gives null; for example rmb 30 adds "rmb"="30" and returns 1.
     */
    private static int _paySwitch(int rmb) {

        int iRet = SDKCode.Param_Error;

        if (rmb > 0) {

            Map<String, String> urlParams = SDKCore.getUrlCommonParams(false);
            if (urlParams != null) {

                urlParams.put("rmb", String.valueOf(rmb));

                // Signing runs only after every parameter is in the map, so a parameter added
                // after this call would not be part of what signUrlParams saw.
                SDKEnv.signUrlParams(urlParams);

                String url = SDKCore.getUrl("game", "Pay_Switch");

                HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {

                    @Override
                    public void onResponse(int code, String data) {

                        // The HTTP status code is not consulted: a blank body or a reply without
                        // retCode leaves -2, while any JSON parse or type error ends as -1.
                        int internalRet = -2;
                        String retMsg = null;
                        Integer discount = null;
                        Set<String> setSwitch = null;

                        try {

                            JSONObject jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null) {

                                if (jsonObject.has("retCode")) {

                                    internalRet = jsonObject.getInt("retCode");

                                    if (jsonObject.has("retMsg")) {
                                        retMsg = jsonObject.getString("retMsg");
                                    }

                                    // "data" is read only for retCode 1: a missing or non-object
                                    // "data" then throws and ends as -1, while any other retCode
                                    // reaches the caller as the server sent it.
                                    JSONObject _data = internalRet == 1 ? jsonObject.getJSONObject("data") : null;
                                    if (internalRet == 1 && _data != null) {
                                        if (_data.has("discount")) {
                                            discount = _data.getInt("discount");
                                        }
                                        // Only switch entries whose value reads as int 1 are
                                        // collected, so {"wechat":1,"ali":0} yields the set
                                        // {"wechat"}; with no "switch" key the set stays null, and
                                        // with no "discount" key the discount stays null.
                                        JSONObject _switch = _data.has("switch") ? _data.getJSONObject("switch") : null;
                                        if (_switch != null) {
                                            setSwitch = new HashSet<>();
                                            Iterator<String> sIterator = _switch.keys();
                                            while (sIterator.hasNext()) {
                                                String key = sIterator.next();
                                                if (_switch.getInt(key) == 1) {
                                                    setSwitch.add(key);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            internalRet = -1;
                            e.printStackTrace();
                        }

                        SDKAPIListener.onPaySwitch(internalRet, retMsg, setSwitch, discount);
                    }
                });

                // 1 only means the request was sent; the real result reaches the caller solely
                // through onPaySwitch.
                iRet = 1;

            }
        }

        return iRet;
    }

    /**
     * Requires playerId > 0 and rmb >= 1 and a non-null map from getUrlPayParams(sid), otherwise
     * returns Param_Error; player_name, guild_id and guild_name are put exactly as passed, null
     * included.
     */
    public static int _wechatPay(long sid, long playerId, String player_name,
                                 int rmb, String guild_id, String guild_name, String ext) {

        int iRet = SDKCode.Param_Error;

        if (playerId > 0 && rmb >= 1) {

            Map<String, String> urlParams = SDKCore.getUrlPayParams(sid);
            if (urlParams != null) {

                urlParams.put("player_id", String.valueOf(playerId));
                urlParams.put("player_name", player_name);
                urlParams.put("rmb", String.valueOf(rmb));
                urlParams.put("guild_id", guild_id);
                urlParams.put("guild_name", guild_name);

                if (StringUtils.isNotEmpty(ext)) {
                    // ext is sent Base64-encoded with NO_WRAP so the value has no line breaks; for
                    // example "abc" is sent as "YWJj".
                    urlParams.put("ext", Base64.encodeToString(ext.getBytes(), Base64.NO_WRAP));
                }

                SDKEnv.signUrlParams(urlParams);

                String url = SDKCore.getUrl("pay", "wechat");

                HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {

                    @Override
                    public void onResponse(int code, String data) {

                        int internalRet = -2;
                        String retMsg = null;
                        WXPayReq payReq = null;
                        JSONObject jsonLimit = null;

                        try {

                            JSONObject jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null) {

                                if (jsonObject.has("retCode")) {

                                    internalRet = jsonObject.getInt("retCode");

                                    if (jsonObject.has("retMsg")) {
                                        retMsg = jsonObject.getString("retMsg");
                                    }

                                    // data may arrive as a JSON object or as a string that holds
                                    // one, which the next branches re-parse with new JSONObject.
                                    Object _data = jsonObject.has("data") ? jsonObject.get("data") : null;
                                    if (_data != null) {

                                        if (internalRet == 1) {

                                            // For retCode 1 all seven fields must be present as
                                            // strings; any missing field throws and the result
                                            // becomes -1 with payReq left partly filled.
                                            _data = _data instanceof JSONObject ? _data : new JSONObject(_data.toString());
                                            if (_data != null) {
                                                payReq = new WXPayReq();
                                                payReq.appid = ((JSONObject) _data).getString("appid");
                                                payReq.packageValue = ((JSONObject) _data).getString("package");
                                                payReq.sign = ((JSONObject) _data).getString("sign");
                                                payReq.partnerid = ((JSONObject) _data).getString("partnerid");
                                                payReq.prepayid = ((JSONObject) _data).getString("prepayid");
                                                payReq.noncestr = ((JSONObject) _data).getString("noncestr");
                                                payReq.timestamp = ((JSONObject) _data).getString("timestamp");
                                            }
                                        } else if(SDKCode.Limit_RechargeMonth == internalRet) {
                                            // Only Limit_RechargeMonth keeps the data object for
                                            // payLimit to read "usable"; for Limit_RechargeEvery
                                            // jsonLimit stays null and the dialog gets a null
                                            // usable.
                                            jsonLimit =_data instanceof JSONObject ? (JSONObject) _data : new JSONObject(_data.toString());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            internalRet = -1;
                            e.printStackTrace();
                        }

                        // A successful reply hands payReq to WXEntry.payReq; if that returns false
                        // the result becomes -1 with the localized "call failed" message.
                        if (internalRet == 1) {

                            // call WXAPI
                            if (!WXEntry.payReq(payReq)) {
                                internalRet = -1;
                                retMsg = SDKCore.getString(R.string.frame_weipay_call_fail);
                            }

                        }

                        // onWechatPay is called here only for failures; the prepay id is still
                        // passed when payReq was built, as when the WeChat call itself failed.
                        if (internalRet != 1) {

                            payLimit(internalRet, retMsg, jsonLimit);

                            SDKAPIListener.onWechatPay(internalRet, retMsg, payReq != null ? payReq.prepayid : null);
                        }
                    }
                });

                iRet = 1;

            }
        }

        return iRet;
    }

    /**
     * Same checks and parameters as _wechatPay but sent to wechat_mweb; here the listener is
     * called for every reply, success included.
     */
    public static int _wechatH5Pay(long sid, long playerId, String player_name,
                                   int rmb, String guild_id, String guild_name, String ext) {

        int iRet = SDKCode.Param_Error;

        if (playerId > 0 && rmb >= 1) {

            Map<String, String> urlParams = SDKCore.getUrlPayParams(sid);
            if (urlParams != null) {

                urlParams.put("player_id", String.valueOf(playerId));
                urlParams.put("player_name", player_name);
                urlParams.put("rmb", String.valueOf(rmb));
                urlParams.put("guild_id", guild_id);
                urlParams.put("guild_name", guild_name);

                if (StringUtils.isNotEmpty(ext)) {
                    urlParams.put("ext", Base64.encodeToString(ext.getBytes(), Base64.NO_WRAP));
                }

                SDKEnv.signUrlParams(urlParams);

                String url = SDKCore.getUrl("pay", "wechat_mweb");

                HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {

                    @Override
                    public void onResponse(int code, String data) {

                        int internalRet = -2;
                        String retMsg = null;
                        String mweb_url = null;
                        String referer = null;
                        JSONObject jsonLimit = null;

                        try {

                            JSONObject jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null) {

                                if (jsonObject.has("retCode")) {

                                    internalRet = jsonObject.getInt("retCode");

                                    if (jsonObject.has("retMsg")) {
                                        retMsg = jsonObject.getString("retMsg");
                                    }

                                    Object _data = jsonObject.has("data") ? jsonObject.get("data") : null;
                                    if (_data != null) {

                                        if (internalRet == 1) {

                                            _data = _data instanceof JSONObject ? _data : new JSONObject(_data.toString());
                                            if (_data != null) {
                                                // mweb_url and referer are each optional and stay
                                                // null when absent, so a successful reply can still
                                                // deliver null URLs.
                                                mweb_url = ((JSONObject) _data).has("mweb_url") ?
                                                        ((JSONObject) _data).getString("mweb_url") : null;
                                                referer = ((JSONObject) _data).has("referer") ?
                                                        ((JSONObject) _data).getString("referer") : null;
                                            }
                                        }else if(SDKCode.Limit_RechargeMonth == internalRet) {
                                            jsonLimit =_data instanceof JSONObject ? (JSONObject) _data : new JSONObject(_data.toString());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            internalRet = -1;
                            e.printStackTrace();
                        }

                        // payLimit is called for every outcome but acts only on the two
                        // recharge-limit codes, so for other codes it has no effect.
                        payLimit(internalRet, retMsg, jsonLimit);

                        SDKAPIListener.onWechatH5Pay(internalRet, retMsg, mweb_url, referer);
                    }
                });

                iRet = 1;

            }
        }

        return iRet;
    }

    /**
     * Same checks as the WeChat helpers, plus app_pay "true" and a referer parameter; the reply is
     * delivered through onAlipayWapDirect for every outcome.
     */
    public static int _alipayWapDirect(long sid, long playerId, String player_name,
                                       int rmb, String guild_id, String guild_name, String ext) {

        int iRet = SDKCode.Param_Error;

        if (playerId > 0 && rmb >= 1) {

            // The referer is held in a one-element array so the anonymous callback can read it,
            // because captured locals must be effectively final.
            final String[] referer = {"*"};

            Map<String, String> urlParams = SDKCore.getUrlPayParams(sid);
            if (urlParams != null) {

                urlParams.put("app_pay", String.valueOf(true));
                urlParams.put("player_id", String.valueOf(playerId));
                urlParams.put("player_name", player_name);
                urlParams.put("rmb", String.valueOf(rmb));
                urlParams.put("guild_id", guild_id);
                urlParams.put("guild_name", guild_name);
                urlParams.put("referer", referer[0]);

                if (StringUtils.isNotEmpty(ext)) {
                    urlParams.put("ext", Base64.encodeToString(ext.getBytes(), Base64.NO_WRAP));
                }

                SDKEnv.signUrlParams(urlParams);

                String url = SDKCore.getUrl("pay", "ali");

                HttpUtils.httpGet(url, urlParams, new HttpUtils.Callback() {

                    @Override
                    public void onResponse(int code, String data) {

                        int internalRet = -2;
                        String retMsg = null;
                        String url_pay = null;
                        String url_referer = null;
                        JSONObject jsonLimit = null;

                        try {

                            JSONObject jsonObject = StringUtils.isBlank(data) ? null : new JSONObject(data);
                            if (jsonObject != null) {

                                if (jsonObject.has("retCode")) {

                                    internalRet = jsonObject.getInt("retCode");

                                    if (jsonObject.has("retMsg")) {
                                        retMsg = jsonObject.getString("retMsg");
                                    }

                                    Object _data = jsonObject.has("data") ? jsonObject.get("data") : null;
                                    if (_data != null) {

                                        if (internalRet == 1) {

                                            if (StringUtils.isEmpty(referer[0])) {

                                                url_pay = jsonObject.has("data") ?
                                                        jsonObject.getString("data") : null;

                                            } else {

                                                // pay_url and referer are read from the data object
                                                // and each stays null when its key is missing.
                                                _data = _data instanceof JSONObject ? _data : new JSONObject(_data.toString());
                                                if (_data != null) {
                                                    url_pay = ((JSONObject) _data).has("pay_url") ?
                                                            ((JSONObject) _data).getString("pay_url") : null;
                                                    url_referer = ((JSONObject) _data).has("referer") ?
                                                            ((JSONObject) _data).getString("referer") : null;
                                                }
                                            }
                                        }else if(SDKCode.Limit_RechargeMonth == internalRet) {
                                            jsonLimit =_data instanceof JSONObject ? (JSONObject) _data : new JSONObject(_data.toString());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            internalRet = -1;
                            e.printStackTrace();
                        }

                        payLimit(internalRet, retMsg, jsonLimit);

                        SDKAPIListener.onAlipayWapDirect(internalRet, retMsg, url_pay, url_referer);
                    }
                });

                iRet = 1;

            }
        }

        return iRet;
    }

    /**
     * Acts only for Limit_RechargeEvery and Limit_RechargeMonth and returns true only in that
     * case; usable stays null when jsonLimit is null, lacks "usable" or cannot be read as an int,
     * and that error is swallowed so the dialog still opens.
     */
    private static boolean payLimit(int code, String retMsg, JSONObject jsonLimit){
        boolean isLimit = false;
        if(SDKCode.Limit_RechargeEvery == code || SDKCode.Limit_RechargeMonth == code) {
            Integer usable = null;
            if (jsonLimit != null) {
                try {
                    usable = jsonLimit.has("usable") ? jsonLimit.getInt("usable") : null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // close frame view.
            SDKFrameRecharge.hide();
            // show dialog.
            SDKDialogLimit.openDialog(retMsg, usable, false);
            // The recharge frame is hidden before the limit dialog opens, so the dialog is not
            // shown over the frame.
            isLimit = true;
        }
        return isLimit;
    }
}
