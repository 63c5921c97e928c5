/*
 * Central static state and entry point for the SDK: initSDK stores the application contexts and
 * sets up ads, then initEntry takes the host activity, builds the frame and asks for permissions.
 * Once permissions are settled, loadData reads device info and saved users, then requests game
 * info. A listener fills m_gameInfo and starts the QQ and WeChat entries. Until then, the getters
 * that depend on game info return defaults or null. Logged-in state lives in the current key, uid
 * and session fields, kept in step with the in-memory user map and the SQLite store. The host must
 * forward onActivityResult so that the permission result can trigger loadData.
 */
package com.brinofen.msdk.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.MokyAdv;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKInterface;
import com.brinofen.msdk.SDKPlatType;
import com.brinofen.msdk.SDKPlayUser;
import com.brinofen.msdk.SDKUser;
import com.brinofen.msdk.activity.ReqPermissionsActivity;
import com.brinofen.msdk.frame.SDKFrame;
import com.brinofen.msdk.frame.SDKShowToast;
import com.brinofen.msdk.model.GameModel;
import com.brinofen.msdk.plugin.SQLiteData;
import com.brinofen.msdk.qqapi.QQEntry;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.ResourceUtil;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.wxapi.WXEntry;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDKCore {

    /**
     * Request code passed to the permission activity; onActivityResult matches it to know when
     * permissions are done.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private static Activity m_activity = null;

    /**
     * Users keyed by SDKUser key, filled from SQLite in loadHistoryUser and kept in step by
     * addUser, updateUser and deleteUser.
     */
    private static final Map<String, SDKUser> m_userList = new HashMap<>();
    private static SQLiteData m_userData = null;

    private static String m_currUserKey;
    private static String m_currUserID;
    private static String m_currUserSession;
    private static SDKPlayUser m_playUser;
    private static String m_urlGameInfo;
    private static ContextWrapper m_ApplicationWrapper;
    private static Context m_ApplicationCtx;
    private static SDKInterface.OnEnterGame m_enterGame;
    private static SDKInterface.OnExitGame m_exitGame;
    private static SDKInterface.OnInit m_onInit;
    private static SDKInterface.OnAllowLogin m_allowLogin;

    /**
     * Set by showWindow when the first login check fails, so the login check is repeated after
     * game info arrives.
     */
    private static boolean m_openLogin = false;

    private static SDKGameInfo m_gameInfo = null;
    public static boolean isHideLogo(){ return haveExtend(SDKGameInfo.ExtendFun.hideLogo);}
    /**
     * Defaults to true while game info is not loaded, unlike haveExtend, which defaults to false.
     */
    public static boolean haveFloating(SDKGameInfo.FloatingShow fun){
        return m_gameInfo == null || m_gameInfo.isFloating(fun);
    }
    public static boolean haveExtend(SDKGameInfo.ExtendFun fun){
        return m_gameInfo != null && m_gameInfo.isExtend(fun);
    }
    public static int getRechargeRatio(){
        return m_gameInfo == null ? 0 : m_gameInfo.getRechargeRatio();
    }
    public static String getCashName(){
        return m_gameInfo == null ? "": m_gameInfo.getCashName();
    }
    public static void setOnEnterGame(SDKInterface.OnEnterGame call){
        m_enterGame = call;
    }
    public static void setOnExitGame(SDKInterface.OnExitGame call){
        m_exitGame = call;
    }
    public static void setOnInit(SDKInterface.OnInit call){
        m_onInit = call;
    }
    public static void setOnAllowLogin(SDKInterface.OnAllowLogin call){
        m_allowLogin = call;
    }

    /**
     * 用户登出,关闭登录
     */
    public static void userLogout(){
        SDKFrame.Logout();
    }

    /**
     * Returns false if either context is null or ad init fails; in the second case the contexts
     * are already stored. Clearing SDKAPIListener here drops listeners from any earlier init
     * before loadData registers its own.
     */
    public static boolean initSDK(ContextWrapper context, Context APPCtx) {
        if (null == context || null == APPCtx) return false;
        m_ApplicationCtx = APPCtx;
        m_ApplicationWrapper = context;
        if (!initAdv(context, APPCtx)) return false;
        SDKAPIListener.clear();
        m_urlGameInfo = ResourceUtil.getStrValue(APPCtx, "url_gameinfo");
        return true;
    }

    /**
     * Must run before getString, onResume or the game-info listener, all of which use m_activity.
     */
    public static void initEntry(Activity activity) {
        m_activity = activity;
        SDKFrame.instantiate(activity);
        checkPermission(activity);
        SDKReport.init(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        SDKFrame.onActivityResult(requestCode, resultCode, data);
        QQEntry.onActivityResult(requestCode, resultCode, data);
        // The permission activity has returned, whatever was granted, so data loading proceeds.
        if( requestCode == PERMISSION_REQUEST_CODE ){
            loadData();
        }
    }

    public static void onResume(){
        SDKReport.onResume(m_activity);
    }

    /**
     * Returns null until game info has loaded, because the WeChat app IDs come from it.
     */
    public static IWXAPI createPayWXAPI(Activity activity){
        return m_gameInfo == null ? null : WXEntry.createWXAPI(activity, m_gameInfo.getWxPayID(), true);
    }
    public static IWXAPI createLoginWXAPI(Context activity){
        return m_gameInfo == null ? null : WXEntry.createWXAPI(activity, m_gameInfo.getWxLoginID(), true);
    }

    /**
     * The SDK's init result: calls the registered OnInit once game info has loaded, whatever the
     * onApiLogin extension says. Returns true even if no callback is registered.
     */
    public static boolean OnInit(){
        if( m_onInit != null && m_gameInfo != null ){
            m_onInit.OnInit( m_gameInfo.getGameName(), m_gameInfo.getQqLoginID(), m_gameInfo.getWxLoginID());
        }
        return true;
    }

    /**
     * Returns false when game info lacks the onApiLogin extension, including before game info
     * loads. Otherwise returns true, even when no callback is registered.
     */
    public static boolean onAllowLogin(){
        if( !haveExtend(SDKGameInfo.ExtendFun.onApiLogin)){
            return false;
        }
        if( m_allowLogin != null ){
            m_allowLogin.OnAllowLogin();
        }
        return true;
    }

    /**
     * 初始化广告联盟
     */
    static boolean initAdv(ContextWrapper context, Context APPCtx) {
        return MokyAdv.initAdv(context, APPCtx, SDKPlatType.getPlat());
    }

    /**
     * Resolution order: the game-info key "game_app_info" is answered without m_gameInfo, which is
     * set only after game info loads. Every other key is looked up in the loaded game info. For
     * example, ("Game", "APP_INFO") and ("game", "app_info") both map to "game_app_info". Returns
     * null if either part is blank or nothing matches.
     */
    public static String getUrl(String endpoin, String doUrl) {
        if (StringUtils.isBlank(endpoin) || StringUtils.isBlank(doUrl)) return null;
        final String _key = linkApiName(endpoin, doUrl);
        String _url = apiGameInfo(_key);
        if( !StringUtils.isNotEmpty(_url)){
            _url = m_gameInfo != null ? m_gameInfo.getApiUrl(_key) : null;
        }
        return _url;
    }

    public static String getWebUrl(String endpoin, String doUrl, boolean bCurrUser) {
        String _url = getUrl(endpoin, doUrl);
        if (StringUtils.isBlank(_url)) return null;
        // If formatting throws, the += never completes and the bare URL is returned without a
        // query string.
        try {
            _url += "?" + StringUtils.nullToEmpty(
                    HttpUtils.urlParamsFormat(
                            getUrlCommonParams(bCurrUser)
                            , "UTF-8")
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _url;
    }

    /**
     * With bCurrUser, returns null unless both uid and session are non-blank; otherwise it adds
     * them to the map from SDKEnv. It returns null if device info has not been initialised.
     */
    public static Map<String, String> getUrlCommonParams(boolean bCurrUser) {
        if (bCurrUser && (StringUtils.isBlank(m_currUserID) || StringUtils.isBlank(m_currUserSession))) {
            return null;
        }
        Map<String, String> _mapParams = SDKEnv.getUrlCommonParams();
        if (_mapParams == null) return null;
        if (bCurrUser) {
            _mapParams.put("uid", m_currUserID);
            _mapParams.put("session", m_currUserSession);
        }
        return _mapParams;
    }

    /**
     * The sid sent is the play user's own when it is positive, otherwise the argument. For
     * example, a stored sid of 7 gives "7" whatever is passed, while a stored sid of 0 or null
     * with argument 5 gives "5". Returns null with no play user, or when neither value is
     * positive.
     */
    public static Map<String, String> getUrlPayParams(long sid) {
        if (m_playUser == null || ((m_playUser.getSid() == null || m_playUser.getSid() <= 0) && sid <= 0))
            return null;
        Map<String, String> _mapParams = getUrlCommonParams(true);
        if (_mapParams == null) return null;
        _mapParams.put("sid", String.valueOf(m_playUser.getSid() != null && m_playUser.getSid() > 0 ? m_playUser.getSid() : sid));
        return _mapParams;
    }

    //SDK内部数据管理
    public static void addUser(SDKUser _user) {
        // updateUser runs first, so the cached entry is merged before it becomes current; the
        // current ids are persisted only when the uid is non-blank.
        if (_user == null) return;
        updateUser(_user);
        m_currUserKey = _user.getKey();
        m_currUserID = _user.getUid();
        m_currUserSession = _user.getSession();
        if (StringUtils.isNotBlank(m_currUserID)) {
            if (m_userData != null) {
                m_userData.updateCurrentUKey(m_currUserKey);
                m_userData.updateCurrentUser(m_currUserID);
                m_userData.updateCurrentSession(m_currUserSession);
            }
        }
    }

    /**
     * Only the session is cleared; key and uid stay, so the user remains listed, but isLoginState
     * becomes false because the session is blank.
     */
    public static void currUserLogout(){
        m_currUserSession = "";
        m_userData.updateCurrentSession(m_currUserSession);
        m_playUser = null;
        if (m_exitGame != null) {
            m_exitGame.onExitGame();
        }
        SDKReportDuration.stopDuration();
        SDKReport.setUserUniqueID(null);
    }

    /**
     * A duration of 0 or more starts duration reporting; a null player or a negative duration
     * stops it.
     */
    public static void enterGame(SDKPlayUser playuser){
        m_playUser = playuser;
        if (m_enterGame != null) {
            m_enterGame.onEnterGame(playuser);
        }
        if( m_playUser != null && m_playUser.getDuration() >= 0){
            SDKReportDuration.startDuration();
        } else{
            SDKReportDuration.stopDuration();
        }
        SDKReport.setUserUniqueID( playuser != null ? playuser.getUid() : null );
    }

    public static void setDuration(Integer duration){
        if( m_playUser != null ){
            m_playUser.setDuration(duration);
        }
    }

    /**
     * When the deleted user is the current one, the in-memory current fields and the stored
     * current user and session are cleared before removal from the map and the database.
     */
    public static void deleteUser(String _ukey) {
        if (StringUtils.isBlank(_ukey)) return;
        if (_ukey.equals(m_currUserKey)) {
            m_currUserKey = "";
            m_currUserID = "";
            m_currUserSession = "";
            if (m_userData != null) {
                m_userData.updateCurrentUser("");
                m_userData.updateCurrentSession("");
            }
        }
        m_userList.remove(_ukey);
        if (m_userData != null) {
            m_userData.deleteUser(_ukey);
        }
    }

    public static void updateUser(SDKUser _user) {
        // For a known key, blank text fields of the incoming user are filled from the cached one.
        // Age, adult, email and phone flags, vip and login type go the other way, onto the cached
        // object. The merged incoming user then replaces the cached one and is persisted.
        if (_user == null) return;
        if (m_userList.containsKey(_user.getKey())) {
            SDKUser _cachedUser = m_userList.get(_user.getKey());
            if (_cachedUser != null) {
                if (StringUtils.isBlank(_user.getAnonymity()))
                    _user.setAnonymity(_cachedUser.getAnonymity());
                if (StringUtils.isBlank(_user.getUsername()))
                    _user.setUsername(_cachedUser.getUsername());
                if (StringUtils.isBlank(_user.getPhone())) _user.setPhone(_cachedUser.getPhone());
                if (StringUtils.isBlank(_user.getEmail())) _user.setEmail(_cachedUser.getEmail());
                if (StringUtils.isBlank(_user.getPassword()))
                    _user.setPassword(_cachedUser.getPassword());
                if (StringUtils.isBlank(_user.getSession()))
                    _user.setSession(_cachedUser.getSession());
                if (StringUtils.isBlank(_user.getNickname()))
                    _user.setNickname(_cachedUser.getNickname());
                _cachedUser.setAge(_user.getAge());
                _cachedUser.setIs_adult(_user.getIs_adult());
                _cachedUser.setIs_email(_user.getIs_email());
                _cachedUser.setIs_phone(_user.getIs_phone());
                _cachedUser.setPt_vip(_user.getPt_vip());
                _cachedUser.setLoginType(_user.getLoginType());
            }
        }
        // The incoming object replaces the cached one even for a new key, so the map always holds
        // the latest instance.
        m_userList.put(_user.getKey(), _user);
        if (m_userData != null) {
            m_userData.updateUser(_user);
        }
    }

    /**
     * All three ids must be non-blank and the key must still resolve to a cached user.
     */
    public static boolean isLoginState() {
        return !StringUtils.isBlank(m_currUserKey) && !StringUtils.isBlank(m_currUserID) && !StringUtils.isBlank(m_currUserSession) && getCurrUser() != null;
    }

    public static SDKUser getCurrUser() {
        return getUser(m_currUserKey);
    }

    public static int getUserCacheCount() {
        return m_userList == null ? 0 : m_userList.size();
    }

    public static SDKUser getUser(String ukey) {
        return StringUtils.isBlank(ukey) ? null : m_userList.get(ukey);
    }

    public static boolean hasAnonymityUser() {
        if (m_userList == null) return false;
        for (Map.Entry<String, SDKUser> _entry : m_userList.entrySet()) {
            final SDKUser _user = _entry.getValue();
            if (_user != null && StringUtils.isNotBlank(_user.getAnonymity())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live map that this class mutates, not a snapshot.
     */
    public static Map<String, SDKUser> getUserList() {
        return m_userList;
    }


    /**
     * True only after loadData has opened the store, device info exists and game info has arrived.
     */
    public static boolean isLoadData() {
        return  m_userData != null
                && SDKEnv.getPhoneUtil() != null
                && m_gameInfo != null;
    }

    public static void showWindow() {
        m_openLogin = !SDKFrame.checkLogin();
    }

    /**
     * Order matters: device info and saved users must be ready before the game-info request,
     * because the listener may trigger checkLogin, which relies on both.
     */
    private static void loadData() {
        SDKEnv.initDeviceInfo(m_ApplicationWrapper, m_ApplicationCtx);
        loadHistoryUser(m_ApplicationCtx);
        ISDKResult _listener = new ISDKResult() {
            @Override
            public boolean onGameInfo(int code, String msg, SDKGameInfo gameinfo) {
                String eMsg = SDKCore.getString(R.string.sdk_gameinfo_fail);
                // Java matches by value, so the position of default among the cases does not
                // change which branch runs. Each branch ends with break.
                switch (code) {
                    case 0:
                        eMsg = SDKCore.getString(R.string.sdk_config_error);
                        break;
                    default:
                        eMsg = eMsg + SDKCore.getString(R.string.sdk_sys_error) + code + StringUtils.nullToEmpty(msg);
                        break;
                    // 网络错误
                    case SDKCode.NetworkError:
                        eMsg += SDKCore.getString(R.string.sdk_network_error);
                        break;
                    // 参数错误
                    case SDKCode.Param_Error:
                        eMsg += SDKCore.getString(R.string.sdk_params_error);
                        eMsg += StringUtils.nullToEmpty(msg);
                        break;
                    // A success code with null game info leaves eMsg at the failure text, so a
                    // toast is still shown.
                    case 1:
                        if (gameinfo != null) {
                            eMsg = null;
                            m_gameInfo = gameinfo;
                            WXEntry.instantiate(m_activity, m_gameInfo.getWxLoginID());
                            QQEntry.instantiate(m_activity, m_gameInfo.getQqLoginID());
                            OnInit();
                        }
                        break;
                }
                if( StringUtils.isNotBlank(eMsg)) {
                    SDKShowToast.showToast(m_activity, eMsg);
                }
                // Repeats the login check that showWindow found failing before game info was
                // available.
                if (m_openLogin) {
                    SDKFrame.checkLogin();
                }
                return true;
            }
        };
        SDKAPIListener.put(_listener);
        GameModel.getGameInfo();
        // 取游戏初始化配置
    }

    /**
     * Restores the saved current user only if its key is still in the loaded map; otherwise all
     * three current fields are nulled. The uid is then taken from the cached user. A saved session
     * survives only if it equals that user's session. For example, a saved "a" against a cached
     * "b" becomes null, leaving the user logged out.
     */
    private static void loadHistoryUser(Context APPCtx) {
        m_userData = new SQLiteData(APPCtx);
        Map<String, SDKUser> _loadList = m_userData.loadUser();
        if (m_userList != null) m_userList.putAll(_loadList);
        m_currUserKey = m_userData.getCurrentUKey();
        m_currUserID = m_userData.getCurrentUser();
        m_currUserSession = m_userData.getCurrentSession();
        final SDKUser _currUser = getUser(m_currUserKey);
        if (_currUser == null) {
            m_currUserKey = null;
            m_currUserID = null;
            m_currUserSession = null;
        } else {
            m_currUserID = _currUser.getUid();
            if (m_currUserSession != null) {
                if( !m_currUserSession.equals(_currUser.getSession()) ){
                    m_currUserSession = null;
                }
            }
        }
    }

    /**
     * 动态请求权限
     * <uses-permission android:name="android.permission.INTERNET" />
     * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />
     * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
     * <uses-permission android:name="android.permission.READ_PHONE_STATE" />
     * <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
     */
    private static void checkPermission(Activity activity) {
        final ArrayList<String> needPermissions = new ArrayList<>();
        needPermissions.add(Manifest.permission.INTERNET);
        needPermissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        needPermissions.add(Manifest.permission.ACCESS_WIFI_STATE);
        needPermissions.add(Manifest.permission.READ_PHONE_STATE);
        needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKLog.i("SDK initEntry ", "checkPermission");
        // When the permission activity is not started, data loads immediately; otherwise loadData
        // waits for onActivityResult with this request code.
        if (!ReqPermissionsActivity.startActivityForResult(activity, SDKCore.PERMISSION_REQUEST_CODE, needPermissions.toArray(new String[0]))) {
            loadData();
        }
    }

    /**
     * Lower-cases both parts and joins them with "_", or returns null if either part is blank.
     */
    private static String linkApiName(String apiType, String api) {
        return !StringUtils.isBlank(apiType) && !StringUtils.isBlank(api) ? apiType.toLowerCase() + "_" + api.toLowerCase() : null;
    }

    private static String apiGameInfo(String _key) {
        String url = null;
        String gameInfoKey = linkApiName("game", "app_info");
        if (!gameInfoKey.equals(_key)) return url;
        // Platform 0 uses a fixed development address; any other platform uses the url_gameinfo
        // string resource read in initSDK.
        url = SDKPlatType.getPlat() == 0 ? "https://gameinfo-dev.example/gameinfo/app/getAppInfo" : m_urlGameInfo;
        return url;
    }

    public static String getString(int resid){
        return m_activity.getString(resid);
    }

    public static Activity getActivity() {
        return m_activity;
    }
}
