package com.brinofen.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;

import com.brinofen.msdk.core.APILogin;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.core.SDKReportDuration;
import com.brinofen.msdk.frame.SDKFrame;
import com.brinofen.msdk.frame.SDKFrameFloating;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.wxapi.WXEntry;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 游戏
 *
 */
public class SDK {

	public static boolean setPlat(int plat) {
		return setPlat(plat, 0);
	}
	
	/**
	 * Always returns true. An unknown plat becomes Official and a negative index becomes 0.
	 */
	public static boolean setPlat(int plat,int index){
		return SDKPlatType.setPlat(plat, index);
	}

	public static void showWindow() {
		SDKCore.showWindow();
	}

	public static void hideBar(Activity activity) {
		ScreenUtil.hideBar(activity);
	}

	public static void fullScreen(Activity activity) {
		ScreenUtil.fullScreen(activity);
	}

	/**
	 * true hides the floating button and false shows it.
	 */
	public static void floatingShow(boolean hide) {
		if (hide) {
			SDKFrameFloating.hide();
		} else {
			SDKFrameFloating.show();
		}
	}
	
	/**
	 * SDK慢调用接口，需反复调用
	 * @param wrapper
	 * @param context
	 * @return
	 */
	public static boolean initSDK(ContextWrapper wrapper, Context context){
		return SDKCore.initSDK(wrapper, context);
	}
	
	public static void initEntry(Activity activity) {
		SDKCore.initEntry(activity);
	}

	/**
	 * Does nothing.
	 */
	public static void onNewIntent(Intent intent) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		SDKCore.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Duration timing restarts here. onPause and onDestroy both stop it.
	 */
	public static void onResume() {
		SDKCore.onResume();
		SDKReportDuration.onResume();
	}

	public static void onRestart() {
		SDKFrame.recoveryShow();
	}


	public static void onPause() {
		SDKReportDuration.onPause();
	}

	/**
	 * Does nothing.
	 */
	public static void onStop() {
	}

	/**
	 * Frames are torn down first, then duration timing is stopped, even if onPause already stopped
	 * it.
	 */
	public static void onDestroy() {
		SDKFrame.uninstantiate();
		SDKReportDuration.onPause();
	}

	public static void onConfigurationChanged(Configuration newConfig) {
		SDKFrame.onConfigurationChanged(newConfig);
	}

	/**
	 * 微信分享、登陆等回调处理
	 * 
	 * @param intent
	 */
	public static void handleIntent(Intent intent) {
		WXEntry.handleIntent(intent);
	}
	
	
	public static IWXAPI createPayWXAPI(Activity activity){
		return SDKCore.createPayWXAPI(activity);
	}
	
	/**
	 * Each of these switches turns one SDK log level on or off on its own.
	 */
	public static void logInfo(boolean open) {
		SDKLog.open_i(open);
	}

	public static void logError(boolean open) {
		SDKLog.open_e(open);
	}

	public static void logWarn(boolean open) {
		SDKLog.open_w(open);
	}

	public static void logDebug(boolean open) {
		SDKLog.open_d(open);
	}

	public static void logVerbose(boolean open) {
		SDKLog.open_v(open);
	}



	/**
	 * 退出账号
	 */
	public static void userLogout(){
		SDKCore.userLogout();
	}

	/**
	 * 充值操作，需要充值sdk expand属性支持rechargeShow,才能显示充值界面，否则会直接返回false
	 * @param moneyAmount 金额，单位元,该金额必须在设置的区间内，否则不能下订单。 金额区间在服务器后台设置
	 * @param playerId 游戏用户id
	 * @param player_name 角色名
	 * @param guildID 公会id
	 * @param guildName 公会名
	 * @param ext 用户扩展信息，用于回调
	 * @return
	 */
	public static boolean Recharge(int moneyAmount, long playerId, String player_name, String guildID, String guildName, String ext){
		// Server id defaults to 0 when not given.
		return Recharge(0, moneyAmount, playerId, player_name, guildID, guildName, ext);
	}
	/**
	 * 充值操作，需要充值sdk expand属性支持rechargeShow,才能显示充值界面，否则会直接返回false
	 * @param moneyAmount 金额，单位元,该金额必须在设置的区间内，否则不能下订单。 金额区间在服务器后台设置
	 * @param playerId 游戏用户id
	 * @param player_name 角色名
	 * @param guildID 公会id
	 * @param guildName 公会名
	 * @return
	 */
	public static boolean Recharge(int moneyAmount, long playerId, String player_name, String guildID, String guildName){
		// ext defaults to null when not given.
		return Recharge(moneyAmount, playerId, player_name, guildID, guildName, null);
	}
	/**
	 * 充值操作，需要充值sdk expand属性支持rechargeShow,才能显示充值界面，否则会直接返回false
	 * @param sid 服务器ID
	 * @param moneyAmount 金额，单位元,该金额必须在设置的区间内，否则不能下订单。 金额区间在服务器后台设置
	 * @param playerId 游戏用户id
	 * @param player_name 角色名
	 * @param guildID 公会id
	 * @param guildName 公会名
	 * @return
	 */
	public static boolean Recharge(long sid, int moneyAmount, long playerId, String player_name, String guildID, String guildName){
		return Recharge(sid, moneyAmount, playerId, player_name, guildID, guildName, null);
	}

	/**
	 * 充值操作，需要充值sdk expand属性支持rechargeShow,才能显示充值界面，否则会直接返回false
	 * @param sid 服务器ID
	 * @param moneyAmount 金额，单位元,该金额必须在设置的区间内，否则不能下订单。 金额区间在服务器后台设置
	 * @param playerId 游戏用户id
	 * @param player_name 角色名
	 * @param guildID 公会id
	 * @param guildName 公会名
	 * @param ext 用户扩展信息，用于回调
	 * @return
	 */
	public static boolean Recharge(long sid, int moneyAmount, long playerId, String player_name, String guildID, String guildName, String ext){
		// All four Recharge overloads end here, so any rule added here applies to every one of
		// them.
		return  SDKFrameRecharge.openRecharge(sid, moneyAmount, playerId, player_name, guildID, guildName, ext);
	}


	/**
	 * 当用户进入游戏时，需要调用该接口，游戏服务器，游戏角色id等信息都传给sdk。
	 * @param call
	 */
	public static void setOnEnterGame(SDKInterface.OnEnterGame call){
		SDKCore.setOnEnterGame(call);
	}
	/**
	 * 当用户退出游戏时，需要调用该接口
	 * @param call
	 */
	public static void setOnExitGame(SDKInterface.OnExitGame call){
		SDKCore.setOnExitGame(call);
	}
	/**
	 * 拉起微信小程序
	 * @param userName
	 * @param path
	 * @param extMsg
	 * @return
	 */
	public static boolean wxLaunchMiniProgram(String userName, String path, Integer type, String extMsg, SDKInterface.OnLaunchMiniProgram call) {
		// type is boxed and may be passed as null.
		return WXEntry.launchMiniProgram(userName, path, type, extMsg, call);
	}

	// ====================================登陆
	// 初始化
	public static void setOnInit(SDKInterface.OnInit call) {
		SDKCore.setOnInit(call);
	}

	// 设置允许登陆回调
	public static void setOnAllowLogin(SDKInterface.OnAllowLogin call) {
		SDKCore.setOnAllowLogin(call);
	}

	/**
	 * 1-游客登陆
	 * 
	 * @param call
	 * @return
	 */
	public static boolean loginAnonymity(SDKInterface.OnLogin call) {
		return APILogin.loginAnonymity(call);
	}

	/**
	 * 2-用戶登陆
	 * 
	 * @param uname
	 * @param pwd
	 * @param mobileCode
	 * @param create
	 *            返回的ImageCode回调将使用Login回调，操作方式支持发送短信、email等。
	 *            true：使用新建内容登陆（sdk的mobileCode将用于短信服务进行验证），false:登陆已存
	 * @param call
	 * @return
	 */
	public static boolean userLogin(String uname, String pwd, String mobileCode,
			boolean create, SDKInterface.OnLogin call, SDKInterface.OnImageCode callCode) {

		// The login result goes to call, and image code results go to callCode.
		return APILogin.userLogin(uname, pwd, mobileCode, create, call,
				callCode);

	}

	/**
	 * codeType 验证码类型: reg，login，getpwd mustCode
	 * 是否需要图形验证码:如果为true,会在onImageCode回调中返回codeType为mustCode的图形验证码 call
	 * 短信验证码回调:如果recode为1000，则需要在onImageCode回调中处理msg作为图形验证码，并调用imageCode传递mustCode验证
	 * onImageCode:使用imageCode输入回调的图形验证码
	 */
	public static boolean imageCode(String codeType, boolean mustCode,
			SDKInterface.OnImageCode call) {
		return APILogin.imageCode(codeType, mustCode, call);

	}

	/**
	 * 4-输入图形验证码后，调用短信服务
	 * 
	 * @param imageCode
	 *            图形验证码字符串：
	 * @param number
	 *            手机号码：发送验证码到该手机
	 * @param email
	 *            邮箱
	 * @param codeType
	 *            验证码类型: reg，login，getpwd
	 * @param call
	 *            短信验证码回调:如果recode为1000，则需要在onImageCode回调中处理msg作为图形验证码，并调用imageCode传递mustCode验证
	 * @return
	 */

	public static boolean numberCode(String codeType, String imageCode,
			String number, String email, SDKInterface.OnNumberCode call) {

		return APILogin.numberCode(codeType, imageCode, number, email, call);

	}

	
	/**
	 * 7-是否有微信登陆功能
	 * 
	 * @return
	 */
	public static boolean wxIsRegister() {
		return APILogin.wxIsRegister();
	}

	/**
	 * 8-微信是否安装
	 * 
	 * @return
	 */
	public static boolean wxIsInstalled() {
		return APILogin.wxIsInstalled();
	}

	/**
	 * 9-使用微信登陆
	 * 
	 * @param call
	 * @return
	 */
	public static boolean loginWX(SDKInterface.OnLogin call) {
		return APILogin.loginWX(call);
	}

	/**
	 * 10-是否有QQ登陆功能
	 * 
	 * @return
	 */
	public static boolean qqIsRegister() {
		return APILogin.qqIsRegister();
	}

	/**
	 * 11-QQ是否安装
	 * 
	 * @return
	 */
	public static boolean qqIsInstalled() {
		return APILogin.qqIsInstalled();
	}

	/**
	 * 12-使用QQ登陆
	 * 
	 * @param call
	 * @return
	 */
	public static boolean loginQQ(SDKInterface.OnLogin call) {
		return APILogin.loginQQ(call);
	}
}
