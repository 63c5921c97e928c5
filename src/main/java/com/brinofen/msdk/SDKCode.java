/*
 * Integer result codes passed back to callbacks, grouped by range: 1 and 0 for yes and no, and
 * negatives for local failures such as network errors or a cancelled or denied request. 1xx covers
 * account and session state, 2xx and 3xx user and user name checks, 4xx and 5xx phone and email
 * verification, and 6xx identity cards. 9xx covers third-party logins, 1000 to 1005
 * verification-code sending, and 3000s game server, play time and recharge limits. The constants
 * hold no logic; only their values matter to callers.
 */
package com.brinofen.msdk;

/**
 * 回调错误码
 *
 */
public class SDKCode {
	
	//// 公共
	public final static int Yes = 1;
	public final static int No = 0;
	
	public final static int UnKnow = -1;
	public final static int SystemError = -2;
	public final static int Param_Error = -3;
	public final static int NetworkError = -4;
	
	// sdk 使用该权限
	public final static int Cancel = -91;
	public final static int Denied = -90;
	
	public final static int UserForbidden = 101;// 账户禁封
	public final static int NeedLogin = 102;// 需要登录
	public final static int PwdWrong = 103; // 密码错
	public final static int Expired = 104; // 过期
	public final static int SessionIsNull = 105;// session is null;
	public final static int Token_Empire = 106;// Token is expired

	public final static int ValidateCodeError = 107;// 验证码错误
	
	// =====
	public final static int IpLimit = 2;
	
	public final static int None_pms = 3;
	
	public final static int Length_Error = 203;
	
	//// 登陆用户
	public final static int UserExsit = 201;
	public final static int UserNotExsit = 202;
	
	//// 验证号码
	public final static int PhoneExsited = 401; 
	public final static int PhoneNotExsit = 402;
	public final static int PhoneError = 403;
	public final static int PhoneSendFail = 404;
	public final static int PhoneNeedActive = 405;
	
	//// 验证邮箱
	public final static int EmailExsited = 501;
	public final static int EmailNotExsit = 502;
	public final static int EmailERROR = 503;
	public final static int EmailSendFail = 504;
	public final static int EmailNeedActive = 505;
	
	//// 用戶名
	public final static int UserName_Is_Null = 301;
	public final static int UserNameExsited = 302;
	public final static int UserNameNotExsit = 303;
	
	// 验证码服务
	public final static int Send_Error = 1000; //发送失败
	public final static int Exsit = 1001; //操作过于频繁（同一用户短周期内重复发送短信或邮件）
	public final static int Not_Exsit = 1002;
	public final static int TOO_FAST = 1003;//短时间内操作次数过多
	public final static int TOOMANY = 1004;//发送次数太多，请明天再试
	public final static int HaveDone = 1005;//已完成
	
	// 身份证
	public final static int IdCard_Invalid = 601; //无效身份证
	public final static int IdCard_NotCorrect = 602; //身份证与该用户不符
	
		// 游戏服务器
	public final static int Need_Activation = 3001;//激活异常，请重启游戏再次尝试
	public final static int Server_Not_Exist = 3002;//此服务器不存在
	public final static int NONE_OPEN = 3003;//暂无区服开放
	public final static int MAINTENANCE = 3004;//游戏维护中
	
	// 游戏时间管理
	public final static int Limit_GameTimeDuration = 3010; //游戏时间段限制
	public final static int Limit_GameTimeDisable = 3011;//非允许的游戏时间
	
	public final static int Limit_RechargeEvery = 3020;//单次充值限额
	public final static int Limit_RechargeMonth = 3021;//月充值限额
	
	
	
	// 微信
	public final static int WeixinLoginEexception = 902; //微信登录异常
	
	//QQ
	public final static int QQLoginEexception = 903; //QQ登录异常	
	
	// 手机伙伴
	public final static int PARTNER_EXIST = 901; 
}
