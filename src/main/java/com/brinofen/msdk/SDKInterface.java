package com.brinofen.msdk;

/**
 * Container for the callback interfaces a game passes to SDK.
 */
public class SDKInterface {
	
	/**
	 * sdk 初始化结果回调
	 */
	public interface OnInit {
		public void OnInit(String result,String cusData1,String cusData2);
	}


	/**
	 * 设置允许登陆回调。
	 * 账号切换时调用SDK.userLogout()，之后不能直接调用登录，否则会导致登陆失败
	 * 应该等到收到回调OnAllowLogin后再允许用户调用sdk登陆，否则第三方平台会出现登陆失败
	 */
	public interface OnAllowLogin {
		public void OnAllowLogin();
	}

	/**
	 * Result codes follow SDKCode: 1 is Yes, 0 is No, and negative values are client-side
	 * failures.
	 */
	public interface OnLogin {
		/**
		 * 登陆结果
		 * @param recode 返回码:1--成功，0--取消，其他--失败
		 * @param msg 返回信息:"0--取消，-1--未知错误，-2--平台错误，-3--参数错误，-4--网络错误，-90--拒绝请求，-91--取消操作"
		 */
		public void onLogin(int recode, String msg);
	}
	
	public interface OnImageCode {
		/**
		 * 图片码操作结果
		 * @param codeType 验证码类型: reg，login，getpwd
		 * @param recode 返回码:1--成功，0--取消，其他--失败
		 * @param msg 返回信息:"0--取消，-1--未知错误，-2--平台错误，-3--参数错误，-4--网络错误，-90--拒绝请求，-91--取消操作"
		 * @param bmpdata 返回的图像数据，position位置是一个完整的jpg/png图像
		 */
		public void onImageCode(String codeType,int recode, String msg,byte[] bmpdata);
	}
	
	public interface OnNumberCode {
		/**
		 * 验证码结果
		 * @param codeType 验证码类型: reg，login，getpwd
		 * @param recode 返回码:1--成功，其他--失败
		 * @param msg 返回信息:"0--取消，-1--未知错误，-2--平台错误，-3--参数错误，-4--网络错误，-90--拒绝请求，-91--取消操作"
		 */
		public void onNumberCode(String codeType,int recode, String msg);
	}

	/**
	 * 拉起微信小程序的回调
	 */
	public interface OnLaunchMiniProgram {
		public void onLaunchMiniProgram(Integer recode, String msg, String uuid);
	}


	/**
	 * 单机游戏 回调接口
	 */
	public interface OnEnterGame {
		/**
		 * 当用户进入游戏时，游戏服务器，游戏角色id等信息都传给sdk。
		 * @param playgame user类
		 */
		public void onEnterGame(SDKPlayUser playgame);
	}
	/**
	 * Takes no arguments and only signals the exit.
	 */
	public interface OnExitGame{
		public void onExitGame();
	}


}
