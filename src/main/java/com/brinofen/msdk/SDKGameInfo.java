/*
 * Holds game settings received from the server and supplies defaults for values that were not
 * sent. Getters fill the gaps: an empty currency name reads as 元宝, a missing ratio as 100, an
 * unlisted floating button as shown and an unlisted extension as off. The two enums supply the
 * string keys used to look up the floating and extend maps.
 */
package com.brinofen.msdk;

import com.brinofen.msdk.util.StringUtils;

import java.util.Map;

/**
 * 会在收到数据后，第一时间以getGameInfo回调的形式告知客户端。
 */
public class SDKGameInfo {

	// region 游戏的基本信息

	// //游戏名称
	private String gameName;
	// 1元宝=rechargeRatio 人民币分
	private Integer rechargeRatio;
	// //货币名称 元宝
	private String cashName;
	// region //平台id
	// QQ登陆平台id
	private String qqLoginID;
	// 微信登陆平台id
	private String wxLoginID;
	// 微信充值支付id
	private String wxPayID;
	// endregion


	// 接口
	private Map<String, String> api;

	// 悬浮窗口中按钮显示(null--默认显示,true--显示,false--隐藏)
	private Map<String, Boolean> floating;

	// 扩展功能
	private Map<String, Boolean> extend;
	// endregion

	// region 属性
	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getCashName() {
		return StringUtils.isEmpty(cashName)?"元宝":cashName;
	}

	public void setCashName(String cashName) {
		this.cashName = cashName;
	}


	public int getRechargeRatio() {
		return rechargeRatio !=null ?rechargeRatio:100;
	}

	public void setRechargeRatio(Integer rechargeRatio) {
		this.rechargeRatio = rechargeRatio;
	}

	public String getQqLoginID() {
		return qqLoginID;
	}

	public void setQqLoginID(String qqLoginID) {
		this.qqLoginID = qqLoginID;
	}

	public String getWxLoginID() {
		return wxLoginID;
	}

	public void setWxLoginID(String wxLoginID) {
		this.wxLoginID = wxLoginID;
	}

	public String getWxPayID() {
		return wxPayID;
	}

	public void setWxPayID(String wxPayID) {
		this.wxPayID = wxPayID;
	}

	/**
	 * 设置API
	 */
	public void setApi(Map<String, String> api) {
		this.api = api;
	}

	public String getApiUrl(String apiKey) {

		// Returns null for a blank key or when no map was set; otherwise the map's value, which is
		// null for an absent key.
		return !StringUtils.isBlank(apiKey) && null != api
				? api.get(apiKey)
				: null;
	}


	/**
	 * 悬浮窗口按钮显示
	 */
	public boolean isFloating(FloatingShow show) {
		if (null == this.floating || null == show) {
			// 默认全部显示
			return true;
		}

		// A button is hidden only when its key maps to false; an absent key or true keeps it
		// shown.
		Boolean shown = this.floating.get(show.value);
		return !(null != shown && !shown);

	}

	public void setFloating(Map<String, Boolean> floating) {
		this.floating = floating;
	}

	public boolean isExtend(ExtendFun fun) {

		if (null == this.extend || null == fun) {
			return false;
		}

		// This is the opposite default to isFloating: a feature is on only when its key maps to
		// true, so an absent key or false means off.
		Boolean enabled = this.extend.get(fun.value);
		return null != enabled && enabled;

	}

	public void setExtend(Map<String, Boolean> extend) {
		this.extend = extend;
	}

	// endregion


	// region 枚举
	public enum FloatingShow {
		// 账户界面有一个按钮，进入充值和 游戏账户操作
		account("account"),
		// 礼包按钮
		gifts("gifts"),
		// 客服
		service("service"),
		cancel("cancel");

		/**
		 * The key looked up in the floating map.
		 */
		private String value;

		FloatingShow(String value) {
			this.value = value;
		}
	}

	/**
	 * 扩展功能
	 */
	public enum ExtendFun {
		// 隐藏Logo
		hideLogo("hideLogo"),
		// 取消游戏区服窗口
		offSvrWin("offSvrWin"),
		// 取消绑定窗口
		offBindWin("offBindWin"),
		// 直接登陆回调(不再显示悬浮按钮)
		onApiLogin("onApiLogin");

		/**
		 * The key looked up in the extend map.
		 */
		private String value;

		ExtendFun(String value) {
			this.value = value;
		}
	}

	// endregion
}
