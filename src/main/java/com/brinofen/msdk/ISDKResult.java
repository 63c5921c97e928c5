/*
 * Base result listener with a callback for each kind of result: login and login checks,
 * verification codes, game info, server lists, entering or installing a game, identity and phone
 * binding, and payment results. Every method ignores its arguments and returns false. A caller
 * subclasses it and overrides only the callbacks it needs, and the rest keep the false default.
 */
package com.brinofen.msdk;

import java.util.Map;
import java.util.Set;

public class ISDKResult {
	
	/**
	 * Each callback takes a result code and message first, then its payload. Overrides decide the
	 * returned boolean, which this base never sets to true.
	 */
	public boolean onCheckLogin(int reCode, String reMsg, SDKUser reInfo) {
		return false;
	}

	public boolean onLogin(int reCode, String reMsg, SDKUser reInfo) {
		return false;
	}

	public boolean onNumberCode(String codeType, int reCode, String reMsg) {
		return false;
	}

	public boolean onBindNumberCode(String type, String number,
			int reCode, String reMsg) {
		return false;
	}
	
	public boolean onImageCode(String codeType, int reCode, String reMsg,byte[] retImage) {
		return false;
	}

	public boolean onGameInfo(int reCode, String reMsg, SDKGameInfo reInfo) {
		return false;
	}

	public boolean onRecentServer(int reCode, String reMsg,
			Map<Integer, SDKServer> resultList) {
		return false;
	}

	public boolean onRecommendServer(int reCode, String reMsg,
			Map<Integer, SDKServer> serverList) {
		return false;
	}
	
	public boolean onServerGroupList(int reCode, String reMsg, Map<Integer, String> groupList) {
		return false;
	}

	public boolean onServerList(int reCode, String reMsg,
			Map<Integer, SDKServer> serverList) {
		return false;
	}

	public boolean onEnterGame(int reCode, String reMsg, SDKPlayUser reInfo) {
		return false;
	}

	public boolean onInstallGame(int reCode, String reMsg, SDKPlayUser reInfo) {
		return false;
	}

	public boolean onBindIdCard(int reCode, String reMsg) {
		return false;
	}

	public boolean onBindPhone(int reCode, String reMsg,boolean bNeedBindNumber) {
		return false;
	}

	public boolean onPaySwitch(int reCode, String reMsg,Set<String> setSwitch, Integer zhekou) {
		return false;
	}

	public boolean onWechatPay(int reCode, String reMsg, String prepayID) {
		return false;
	}

	public boolean onWechatH5Pay(int reCode, String reMsg, String mweb_url,String referer) {
		return false;
	}

	public boolean onAlipayWapDirect(int reCode, String reMsg, String from,String referer) {
		return false;
	}
}
