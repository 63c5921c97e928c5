/*
 * Process-wide environment for SDK requests. initEnv loads game identity from the
 * app_env.properties asset, and initDeviceInfo captures device and package details.
 * getUrlCommonParams joins both into a fresh parameter map that callers extend and then pass to
 * signUrlParams. getUrlCommonParams returns null until initDeviceInfo has run.
 */
package com.brinofen.msdk.core;

import android.content.Context;
import android.content.ContextWrapper;

import com.brinofen.msdk.frame.utils.SDKUtil;
import com.brinofen.msdk.util.AppUtils;
import com.brinofen.msdk.util.ParamsUtils;
import com.brinofen.msdk.util.PhoneUtil;
import com.brinofen.msdk.util.PropertiesUtils;
import com.brinofen.msdk.util.SignUtils;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.util.Util;

import java.util.HashMap;
import java.util.Map;

public class SDKEnv {
    private static String m_deviceID;
    private static Integer m_gameId;
    private static String m_gameToken;
    private static String m_gameChannel;
    private static String m_gameVer;
    private static Integer t_appId;
    private static String t_appName;
    private static String m_package_id;
    private static String m_appName;
    private static String m_imei;

    private static PhoneUtil m_phoneUtil = null;
    private static final ParamsUtils m_cfgSDK = new ParamsUtils();
    private static final ParamsUtils m_deviceInfo = new ParamsUtils();

    private static final String m_AppEnvFile = "app_env.properties";

    public static String getDeviceID(){ return m_deviceID; }
    public static int getGameID(){ return m_gameId == null ? 0 : m_gameId;}
    public static int getAppID(){ return t_appId == null ? 0 : t_appId;}
    public static String getAppName(){ return t_appName;}
    public static String getGameChannel(){ return m_gameChannel;}

    public static PhoneUtil getPhoneUtil(){ return m_phoneUtil;}

    /**
     * Fails when either context is null, or when game id, token, channel or version is missing
     * after the version falls back to the app's versionName.
     */
    public static boolean initEnv(ContextWrapper context, Context APPCtx){
        if (null == context || null == APPCtx) return false;
        m_cfgSDK.setParams(PropertiesUtils.getAssetPropConfig(APPCtx, m_AppEnvFile));
        SDKLog.i("SDK initCfg", "m_cfgSDK init complete");
        m_gameId = m_cfgSDK.getInt("game_id");
        m_gameToken = m_cfgSDK.getString("game_Token");
        m_gameChannel = m_cfgSDK.getString("game_Channel");
        m_gameVer = m_cfgSDK.getString("game_ver");
        t_appId = m_cfgSDK.getInt("t_app_id");
        t_appName = m_cfgSDK.getString("t_app_name");

        if (m_gameVer == null) {
            m_gameVer = Util.versionName(APPCtx);
        }

        if (m_gameId <= 0 || StringUtils.isBlank(m_gameToken) || StringUtils.isBlank(m_gameChannel) || StringUtils.isBlank(m_gameVer)) {
            // The token is never logged; only "***" shows that one is present.
            SDKLog.e("SDK initCfg ", " m_gameId: " + m_gameId + " m_gameToken: " + (StringUtils.isBlank(m_gameToken) ? "" : "***") + " m_gameChannel: " + StringUtils.trimToEmpty(m_gameChannel) + " m_gameVer: " + m_gameVer);
            return false;
        }
        return true;
    }
// 取设备信息
    public static boolean initDeviceInfo(ContextWrapper context, Context APPCtx){
        // The PhoneUtil instance is created once and reused on later calls.
        if (m_phoneUtil == null) {
            m_phoneUtil = PhoneUtil.getInstance(context);
        }

        m_deviceID = m_phoneUtil.getDeviceId();
        m_imei = m_phoneUtil.getIMEI();
        m_package_id = AppUtils.getPackageName(APPCtx);
        m_appName = AppUtils.getAppName(APPCtx);
        // Package and app name are recorded even when the device ID is blank and false is
        // returned.
        if (StringUtils.isBlank(m_deviceID)) return false;
        m_deviceInfo.setParams(PhoneUtil.collectDeviceInfo(APPCtx));
        return !m_deviceInfo.isEmpty();
    }
// 取基础网络参数map
    public static Map<String, String> getUrlCommonParams(){
        // m_deviceID is set only by initDeviceInfo, so this returns null before it has run.
        if (m_deviceID == null || m_phoneUtil == null) {
            return null;
        }

        // The IMEI is retried on each call while it is still blank.
        if (StringUtils.isBlank(m_imei)) {
            m_imei = m_phoneUtil.getIMEI();
        }

        // Each call builds a new map, so callers such as SDKCore can add uid, session or sid
        // without affecting later requests.
        Map<String, String> _mapParams = new HashMap<>();
        _mapParams.put("ver", m_gameVer);
        _mapParams.put("deviceId", m_deviceID);
        _mapParams.put("gid", String.valueOf(m_gameId));
        _mapParams.put("channel", StringUtils.trimToEmpty(m_gameChannel));
        _mapParams.put("at", m_cfgSDK.getString("adv_at_ID"));
        _mapParams.put("subtype", m_cfgSDK.getString("adv_atSub_ID"));
        _mapParams.put("adgid", m_cfgSDK.getString("adv_ad_id"));
        _mapParams.put("ad", m_cfgSDK.getString("adv_adSub_ID"));
        if (m_package_id != null) {
            _mapParams.put("package_id", m_package_id);
        }
        if (m_appName != null) {
            _mapParams.put("app_name", m_appName);
        }
        if (m_imei != null) {
            _mapParams.put("imei", m_imei);
        }

        return _mapParams;
    }

    /**
     * Returns false and leaves the map unchanged when it is empty or no token is loaded. Any
     * earlier time and sign are removed so a re-signed map gets a fresh timestamp and a sign built
     * without the old one.
     */
    public static boolean signUrlParams(Map<String, String> mapParams) {
        if (mapParams == null || mapParams.isEmpty()) return false;
        if (StringUtils.isBlank(m_gameToken)) return false;
        mapParams.remove("time");
        mapParams.remove("sign");
        mapParams.put("time", String.valueOf(SDKUtil.currTimeSecond()));
        mapParams.put("sign", SignUtils.buildSign(mapParams, m_gameToken, "sign"));
        return true;
    }
}
