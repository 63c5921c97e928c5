/*
 * Wraps the WeChat OpenSDK for the SDK. It keeps one registered IWXAPI tied to the current
 * Activity, sends login, payment, mini-program and text-share requests, and routes WeChat's
 * responses back to SDK listeners. instantiate must run first, because login, launchMiniProgram,
 * sendReg and the response handlers read the static API, Activity and state it sets. handleIntent
 * then passes each incoming intent to the shared IWXAPIEventHandler, whose onResp dispatches by
 * command type to onSendAuth, onPay or onlaunchMiniProgram. All state is static, so every caller
 * shares it.
 */
package com.brinofen.msdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKInterface;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.model.LoginModel;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.util.Util;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntry {
	
	private static final String TAG = "WXEntry";
	
	//IWXAPI是第三方app和微信通信的openapi接口
	private static IWXAPI m_WXApi = null;
	//app和微信通信的openapi接口 处理程序
	private static IWXAPIEventHandler m_WXApiHandle = null;
	//SDK运行接口 对象
	private static SDKInterface.OnLaunchMiniProgram m_onLaunchMiniProgram = null;
	
	/**
	 * Sent as the SendAuth state on login. It is set to the host package name, or to TAG when that
	 * is blank.
	 */
	private static String m_BaseReqState = null;
	/**
	 * Extras of the last intent passed to handleIntent, which getReqTransaction reads.
	 */
	private static Bundle m_Bundle = null;
	/**
	 * Activity whose context created m_WXApi. Payment API creation and the result message strings
	 * also use it.
	 */
	private static Activity m_Activity = null;
	
	/**
	 * Switching to a different Activity closes and drops the old API before a new one is made, so
	 * the same Activity keeps reusing its API. A null activity does nothing. With an empty appid
	 * nothing is created, though a changed Activity still loses its old API.
	 */
	public static void instantiate(Activity activity, String appid){
		if(activity != null){
			if(m_Activity != activity){
				closeWXAPI(m_WXApi);
				m_WXApi = null;
			}
			if(!StringUtils.isEmpty(appid)){
				m_Activity = activity;
				// registered is false here, so an API whose registerApp failed is still kept.
				if(m_WXApi == null)
					m_WXApi = createWXAPI(m_Activity, appid, false);
				m_BaseReqState = Util.getPackageName(activity);
				if(StringUtils.isBlank(m_BaseReqState))
					m_BaseReqState = TAG;
				newWXApiHandle();
				// Logs the client's supported API level and whether it reaches the
				// timeline-sharing threshold.
				SDKLog.d(TAG, "SdkVersion ("+Integer.toString(m_WXApi.getWXAppSupportAPI())+") timeline"+(isTimelineSupported(m_WXApi) ? "" : " not")+" supported!");
			}
		}
	}
	
	/**
	 * Does nothing until instantiate has set both the API and the handler. The intent's extras are
	 * saved for getReqTransaction.
	 */
	public static void handleIntent(Intent intent){
		if(m_WXApi != null && m_WXApiHandle != null){
			m_WXApi.handleIntent(intent, m_WXApiHandle);
			m_Bundle = (intent != null ? intent.getExtras() : null);
		}
	}
	
	/**
	 * Returns null for a null context, an empty appid or a factory exception. When registerApp
	 * fails, the error is logged; the API is then closed and null returned only if registered is
	 * true, otherwise the unregistered API is returned.
	 */
	public static IWXAPI createWXAPI(Context activity, String appid, boolean registered){
		IWXAPI retWxApi = null;
		if(activity != null && !StringUtils.isEmpty(appid)){
			try {
				retWxApi = WXAPIFactory.createWXAPI(activity, appid);
			} catch (Exception e) {
				retWxApi = null;
				e.printStackTrace();
			}
			if(retWxApi == null){
				
			} else if(!retWxApi.registerApp(appid)){
				SDKLog.e(TAG, "registerApp ("+appid+") error!");
				if(registered){
					closeWXAPI(retWxApi);
					retWxApi = null;
				}
			}
		}
		return retWxApi;
	}
	
	/**
	 * Unregisters and then detaches the given API; null is ignored.
	 */
	public static void closeWXAPI(IWXAPI wxapi){
		if(wxapi != null){
			wxapi.unregisterApp();
			wxapi.detach();
		}
	}
	
	//是否注册成功Api
	public static boolean isRegisterApi(){
		return (m_WXApi != null);
	}
	
	//是否安装微信客户端
	public static boolean isAppInstalled(){
		return (m_WXApi != null && m_WXApi.isWXAppInstalled());
	}
	
	//启动 微信
	public static void openWXApp(){
		if(m_WXApi != null)
			m_WXApi.openWXApp();
	}
	
	/**判断 微信是否支持 微信支付
	 * @returns {boolean}
	 */
	public static boolean isPaySupported(IWXAPI wxapi){
		return (wxapi != null && wxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT);
	}
	
	//判断 微信是否支持 朋友圈
	public static boolean isTimelineSupported(IWXAPI wxapi){
		return (wxapi != null && wxapi.getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT);
	}
	
	//发送微信登录请求,拉起微信APP  MicroMsg.SDK.WXApiImplV10 SendCode
	public static boolean login(){
		boolean isResult = false;
		//微信已安装
		if(m_WXApi != null && m_WXApi.isWXAppInstalled()){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_base,snsapi_userinfo";
			req.state = m_BaseReqState;
			// The transaction is "SendAuth_" followed by the current time in milliseconds.
			req.transaction = buildTransaction("SendAuth");
			try {
				isResult = m_WXApi.sendReq(req);
			} catch (Exception e) {
				isResult = false;
				e.printStackTrace();
			}
		}
		return isResult;
	}
	
	/**
	 * Builds a separate API registered with the order's own appid. registered is true, so a failed
	 * registerApp yields null and no request is sent. The order fields are copied one-for-one into
	 * PayReq. The result is handled by onPay when a pay response reaches the shared handler.
	 */
	public static boolean payReq(WXPayReq payReq){
		boolean isResult = false;
		if(payReq != null){
			IWXAPI payApi = createWXAPI(WXEntry.m_Activity, payReq.appid, true);
			if(payApi != null && isPaySupported(payApi)){
				PayReq req = new PayReq();
				req.appId = payReq.appid;
				req.partnerId = payReq.partnerid;
				req.prepayId = payReq.prepayid;
				req.packageValue = payReq.packageValue;
				req.nonceStr = payReq.noncestr;
				req.timeStamp = payReq.timestamp;
				req.sign = payReq.sign;
				isResult = payApi.sendReq(req);
			}
		}
		return isResult;
	}
	
	/**小程序 拉起
	 * @param userName 小程序原始ID
	 * @param path 拉起小程序页面的可带参路径，不填默认拉起小程序首页。对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
	 * @param type 未使用
	 * @param extMsg 打开小程序的扩展数据。
	 * @param onLaunchMiniProgram 拉起结果回调
	 */
	public static boolean launchMiniProgram(String userName, String path, Integer type, String extMsg, SDKInterface.OnLaunchMiniProgram onLaunchMiniProgram) {
		boolean isResult = false;
		if(!StringUtils.isBlank(userName)){
			// 已注册Api且已安装微信客户端
			if (isRegisterApi() && isAppInstalled()) {
				// The callback is stored before sending so onlaunchMiniProgram can reach it, and
				// any callback still pending is replaced.
				m_onLaunchMiniProgram = onLaunchMiniProgram;
				WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
				req.userName = userName; // 填小程序原始id
				req.path = path; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
				req.extData = extMsg; // 扩展数据
				req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
				try {
					isResult = m_WXApi.sendReq(req);
				} catch (Exception e) {
					isResult = false;
					e.printStackTrace();
				}
				// A failed or throwing sendReq clears the callback, so no stale listener waits for
				// a response.
				if(!isResult ) m_onLaunchMiniProgram = null;
			}
		}
		return isResult;
	}

	/**
	 * Shares text as a plain text message to a WeChat chat session. buildTransaction gets an empty
	 * type, so the transaction is "_" followed by the time in milliseconds.
	 */
	public static boolean sendReg(String text){
		boolean isResult = false;
		if(m_WXApi != null){
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			isResult = m_WXApi.sendReq(req);
		}
		return isResult;
	}
	
	/**
	 * Creates the shared event handler once, and later calls keep the first one. onReq only logs
	 * the request type and openId. onResp dispatches login, pay and mini-program responses by
	 * command type.
	 */
	private static void newWXApiHandle(){
		if(m_WXApiHandle == null){
			m_WXApiHandle = new IWXAPIEventHandler(){
				//微信发送请求到第三方应用时，会回调到该方法
				@Override
				public void onReq(BaseReq baseReq){
					if (baseReq != null){
						String nmsg = "onReq(" + baseReq.openId + ")";
						SDKLog.w(TAG, "type:<" + Integer.toString(baseReq.getType()) + ">" + nmsg);
						switch (baseReq.getType()){
							default:
								break;
						}
					}
				}
				//第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
				@Override
				public void onResp(BaseResp baseResp){
					if (baseResp != null){
						switch (baseResp.getType()){
							case ConstantsAPI.COMMAND_SENDAUTH:	//登录
								onSendAuth(baseResp);
								break;
							case ConstantsAPI.COMMAND_PAY_BY_WX:	//支付
								onPay(baseResp);
								break;
							case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:	//拉取小程序
								onlaunchMiniProgram(baseResp);
								break;
							default:
								break;
						}
						switch (baseResp.errCode){
							case BaseResp.ErrCode.ERR_AUTH_DENIED:
								break;
							case BaseResp.ErrCode.ERR_USER_CANCEL:
								break;
							case BaseResp.ErrCode.ERR_SENT_FAILED:	//普通错误类型。
								break;
							case BaseResp.ErrCode.ERR_UNSUPPORT:	//不支持错误。
								break;
							case BaseResp.ErrCode.ERR_COMM:	//签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。
								break;
							case BaseResp.ErrCode.ERR_OK:	//正确返回
								break;
						}
					}
				}
			};
		}
	}
	
	/**生成请求号，作为请求的凭证。用来标示请求的唯一性。
	 * @param type String [可空]
	 * @returns {string}
	 */
	private static String buildTransaction(String type){
		StringBuilder retStr = new StringBuilder();
		if(type != null)
			retStr.append(type.trim());
		retStr.append("_");
		retStr.append(String.valueOf(System.currentTimeMillis()));
		return retStr.toString();
	}
	
	@SuppressWarnings("unused")
	private static String getReqTransaction(){
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(m_Bundle);
		return req.transaction;
	}
	
	/**
	 * Maps an auth response to an SDK result code and a localized message. Only ERR_OK with a
	 * non-blank code succeeds: it passes the trimmed code to LoginModel.wxLogin and reports
	 * nothing here. Every other case, including a non-SendAuth response, reports failure through
	 * SDKAPIListener.onLogin with a null payload.
	 */
	private static void onSendAuth(BaseResp resp){
		SendAuth.Resp authResp = null;
		if(resp != null && resp instanceof SendAuth.Resp){
			authResp = (SendAuth.Resp) resp;
		}
		int retCode = -1;
		String retMsg = m_Activity.getString(R.string.wx_login_fail);
		if(authResp != null){
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_AUTH_DENIED:		//用户拒绝授权
					retCode = SDKCode.Denied;
					// A denial appends its reason to the generic failure text, whereas a cancel
					// replaces that text.
					retMsg += m_Activity.getString(R.string.wx_login_reject_auth);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL: 	 	//用户取消
					retCode = SDKCode.Cancel;
					retMsg = m_Activity.getString(R.string.wx_login_cancel);
					break;
				case BaseResp.ErrCode.ERR_OK:
					if(StringUtils.isNotBlank(authResp.code)) {
                        retCode = 1;
                        LoginModel.wxLogin(authResp.code.trim());
                    }
                    break;
				default:
					retCode = -1;
					break;
			}
			// A non-blank errStr from WeChat is appended after ">>".
			if(StringUtils.isNotBlank(resp.errStr)) 
				retMsg += (">>"+resp.errStr);
		}
		if(retCode != 1)
			SDKAPIListener.onLogin(retCode, retMsg, null);
	}
	
	/**
	 * Always reports to SDKAPIListener.onWechatPay, passing the prepayId only for a PayResp.
	 * Success and cancel replace the default failure text. Other codes append the error-code label
	 * and the code, so errCode -2 adds the label and "-2".
	 */
	private static void onPay(BaseResp resp){
		PayResp payResp = null;
		if(resp != null && resp instanceof PayResp){
			payResp = (PayResp) resp;
		}
		int retCode = -1;
		String retMsg = m_Activity.getString(R.string.frame_weipay_fail);
		if(payResp != null){
			switch (resp.errCode){
				case BaseResp.ErrCode.ERR_OK:        //成功
					retCode = 1;
					retMsg = m_Activity.getString(R.string.frame_weipay_success);
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
					retCode = SDKCode.Cancel;
					retMsg = m_Activity.getString(R.string.wx_login_cancel);
					break;
				default:
					retCode = -1;
					retMsg += (m_Activity.getString(R.string.frame_weipay_syserror_code)+String.valueOf(resp.errCode));
					break;
			}
			if(StringUtils.isNotBlank(resp.errStr))
				retMsg += (">>"+resp.errStr);
		}
		SDKAPIListener.onWechatPay(retCode, retMsg, (payResp != null ? payResp.prepayId : null));
	}
	
	// 小程序拉起结果回调
	private static void onlaunchMiniProgram(BaseResp resp){
		WXLaunchMiniProgram.Resp launchMiniProgramResp = null;
		if (resp != null && resp instanceof WXLaunchMiniProgram.Resp) {
			launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
			if(m_onLaunchMiniProgram != null) {
				m_onLaunchMiniProgram.onLaunchMiniProgram(launchMiniProgramResp.errCode, launchMiniProgramResp.errStr, launchMiniProgramResp.extMsg);
				m_onLaunchMiniProgram = null;
			}
		}
	}

}
