/*
 * Fetches game info, server lists and server groups, and enters or installs the game, through
 * signed HTTP GET requests whose JSON replies are handed to SDKAPIListener. Each public request
 * method calls a private worker that builds the common parameters, signs them, starts an
 * asynchronous request and returns 1 once it is sent. If the worker fails first, the public method
 * reports the error code to the same listener with null message and data, so callers use one path
 * for both outcomes. Every response callback starts from a default error code, overwrites it with
 * the reply's retCode and turns any parse exception into -1. Enter and install share parsePlayUser
 * and gameLimit, and on success pass the player to SDKCore.enterGame.
 */
package com.brinofen.msdk.model;

import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKPlayUser;
import com.brinofen.msdk.SDKServer;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.frame.SDKDialogLimit;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameModel{
	/**
	 * get information of the game
	 */
	public static void getGameInfo(){
		// A return of 1 only means the request was sent; the real result reaches onGameInfo later
		// from the response callback.
		int retCode = _getGameInfo();
		if (retCode != 1) {
			SDKAPIListener.onGameInfo(retCode, null, null);
		}
	}
	/**
	 * get recent-enter server list
	 */
	public static void getRecentServer(){
		int retCode = _getRecentServer();
		if (retCode != 1) {
			SDKAPIListener.onRecentServer(retCode, null, null);
		}
	}
	/**
	 * get recommend server list
	 */
	public static void getRecommendServer(){
		int retCode = _getRecommendServer();
		if (retCode != 1) {
			SDKAPIListener.onRecommendServer(retCode, null, null);
		}
	}
	/**
	 * get server-group list
	 */
	public static void getServerGroupList(){
		int retCode = _getServerGroupList();
		if (retCode != 1) {
			SDKAPIListener.onServerGroupList(retCode, null, null);
		}
	}
	/**
	 * get server list in the group
	 * @param groupid server group id
	 */
	public static void getServerList(int groupid){
		// A groupid of zero or below never reaches the network: _getServerList returns Param_Error
		// and onServerList gets it here with null data.
		int retCode = _getServerList(groupid);
		if (retCode != 1) {
			SDKAPIListener.onServerList(retCode, null, null);
		}
	}

	/**
	 * enter game in the server id
	 * @param sid server id
	 */
	public static void enterGame(int sid){
		// A sid of zero or below fails at once with Param_Error. Otherwise the player data and the
		// game entry come later from the callback.
		int retCode = _enterGame(sid);
		if (retCode != 1) {
			SDKAPIListener.onEnterGame(retCode, null, null);
		}
	}

	/**
	 * install game
	 */
	public static void installGame(){
		int retCode = _installGame();
		if (retCode != 1) {
			SDKAPIListener.onInstallGame(retCode, null, null);
		}
	}

	/**
	 * Asks getUrlCommonParams for parameters with false rather than true, unlike the other
	 * workers. A null result is reported as Param_Error here, where the others report NeedLogin.
	 */
	private static int _getGameInfo(){
		int retCode = 1;
		do{
			Map<String, String> params = SDKCore.getUrlCommonParams(false);
			if (params == null) {
				retCode = SDKCode.Param_Error;
				break;
			}

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "app_info");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {

					//默认错误码
					int retCode = (code == -1 ? -4 : -2);
					String retMsg = null;

					SDKGameInfo gameInfo = null;

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							// Only a retCode of 1 leads to parsing data. Any other server code is
							// passed through with its retMsg and a null gameInfo.
							if (retCode == 1) {

								// org.json's getJSONObject throws when data is missing or not an
								// object, so that case ends in the catch block with -1.
								JSONObject retData = jsonObject.getJSONObject("data");
								JSONObject child;

								if (retData != null) {
									gameInfo = new SDKGameInfo();
									gameInfo.setGameName(retData.has("GameName") ? retData.getString("GameName") : null);
									gameInfo.setCashName(retData.has("CashName") ? retData.getString("CashName") : null);
									gameInfo.setRechargeRatio(retData.has("RechargeRatio") ? retData.getInt("RechargeRatio") : null);
									gameInfo.setQqLoginID(retData.has("QQLoginID") ? retData.getString("QQLoginID") : null);
									gameInfo.setWxLoginID(retData.has("WxLoginID") ? retData.getString("WxLoginID") : null);
									gameInfo.setWxPayID(retData.has("WxPayID") ? retData.getString("WxPayID") : null);

									// The api map is attached to gameInfo before it is filled. An
									// entry is kept only when both its trimmed key and its trimmed
									// value are non-blank.
									child = retData.has("api") ? retData.getJSONObject("api") : null;
									if (child != null) {
										Map<String, String> map = new HashMap<>();
										gameInfo.setApi(map);
										Iterator<String> it = child.keys();
										while (it.hasNext()) {
											String key = StringUtils.trim(it.next());
											String value = StringUtils.trim(child.getString(key));
											if (StringUtils.isNotBlank(key)
													&& StringUtils.isNotBlank(value)) {
												map.put(key, value);
											}
										}
									}

									// Floating flags arrive as integers and become booleans: any
									// non-zero value is true, e.g. {"a":2,"b":0} gives a=true and
									// b=false. A non-integer value throws and is caught.
									child = retData.has("floating") ? retData.getJSONObject("floating") : null;
									if (child != null) {
										Map<String, Boolean> map = new HashMap<>();
										gameInfo.setFloating(map);
										Iterator<String> it = child.keys();
										while (it.hasNext()) {
											String key = StringUtils.trim(it.next());
											int value = child.getInt(key);
											if (StringUtils.isNotBlank(key)) {
												map.put(key, (value != 0 ? true : false));
											}
										}
									}

									// Extend flags use the same integer-to-boolean rule as the
									// floating flags.
									child = retData.has("extend") ? retData.getJSONObject("extend") : null;
									if (child != null) {
										Map<String, Boolean> map = new HashMap<>();
										gameInfo.setExtend(map);
										Iterator<String> it = child.keys();
										while (it.hasNext()) {
											String key = StringUtils.trim(it.next());
											int value = child.getInt(key);
											if (StringUtils.isNotBlank(key)) {
												map.put(key, (value != 0 ? true : false));
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// gameInfo is not cleared here. If a field fails after gameInfo was
						// created, the listener gets -1 together with the partly filled object and
						// any retMsg already read.
						retCode = -1;
						e.printStackTrace();
					}

					// Runs whatever the outcome, so the listener hears from every response with
					// the code reached.
					SDKAPIListener.onGameInfo(retCode, retMsg, gameInfo);
				}
			});
		}while(false);
		return retCode;
	}

	private static int _getRecentServer(){
		int retCode = 1;
		do{
			// Needs a logged-in user: a null parameter map is reported as NeedLogin.
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "recent_Server");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {

					//默认错误码
					int retCode = -2;
					String retMsg = null;

					// The map is keyed by sid, so a later item with the same sid replaces an
					// earlier one. On failure an empty map is passed rather than null.
					Map<Integer,SDKServer> resultList = new HashMap<Integer, SDKServer>();

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {

								JSONArray serverData = jsonObject.getJSONArray("data");
								JSONObject item;

								if (serverData != null) {
									for (int i = 0; i < serverData.length(); ++i) {
										item = serverData.getJSONObject(i);
										if (item != null) {
											SDKServer server = new SDKServer();
											server.setSid(item.getInt("sid"));
											server.setSname(item.getString("sname"));
											// This endpoint names its fields serverstate and
											// logintime. They are stored as the server's state and
											// opentime.
											server.setState(item.getInt("serverstate"));
											server.setOpentime(item.getString("logintime"));

											// Items with a sid of zero or below are dropped
											// silently.
											if (server.getSid() > 0) {
												resultList.put(server.getSid(), server);
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						// Servers parsed before the failing item stay in resultList and are passed
						// along with -1.
						retCode = -1;
						e.printStackTrace();
					}

					SDKAPIListener.onRecentServer(retCode, retMsg, resultList);
				}
			});
		}while(false);
		return retCode;
	}

	private static int _getServerGroupList(){
		int retCode = 1;
		do{
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "Server_Group_List");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {

					//默认错误码
					int retCode = -2;
					String retMsg = null;

					// Maps each group id to its name. A repeated id keeps the last name read.
					Map<Integer,String> groupList = new HashMap<Integer, String>();

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {

								JSONArray serverData = jsonObject.getJSONArray("data");
								JSONObject item;

								if (serverData != null) {
									for (int i = 0; i < serverData.length(); ++i) {
										item = serverData.getJSONObject(i);
										if (item != null) {
											int group_id = item.getInt("group_id");
											String group_name = item.getString("group_name");
											// A group is kept only with a positive id and a
											// non-blank name. Other items are skipped without
											// raising an error.
											if (group_id > 0 && StringUtils.isNotBlank(group_name)) {
												groupList.put(group_id, group_name);
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						retCode = -1;
						e.printStackTrace();
					}

					SDKAPIListener.onServerGroupList(retCode, retMsg, groupList);
				}
			});
		}while(false);
		return retCode;
	}

	private static int _getServerList(final int groupid){
		int retCode = 1;
		do{
			if (groupid <= 0) {
				retCode = SDKCode.Param_Error;
				break;
			}

			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}
			// The group id is added as a decimal string, e.g. 7 becomes "7".
			params.put("groupid", String.valueOf(groupid));

			// Signing comes after groupid is added, so the signed map includes it.
			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "Server_List");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {
					//默认错误码
					int retCode = -2;
					String retMsg = null;

					Map<Integer,SDKServer> serverList = new HashMap<Integer, SDKServer>();

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {

								JSONArray serverData = jsonObject.getJSONArray("data");
								JSONObject item;

								if (serverData != null) {
									for (int i = 0; i < serverData.length(); ++i) {
										item = serverData.getJSONObject(i);
										if (item != null) {
											SDKServer server = new SDKServer();
											// Only this server list reads channel. A missing
											// channel throws, which gives -1 and keeps the servers
											// parsed before it.
											server.setChannel(item.getString("channel"));
											server.setSid(item.getInt("sid"));
											server.setSname(item.getString("sname"));
											server.setState(item.getInt("state"));
											server.setOpentime(item.getString("opentime"));

											if (server.getSid() > 0) {
												serverList.put(server.getSid(), server);
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						retCode = -1;
						e.printStackTrace();
					}

					SDKAPIListener.onServerList(retCode, retMsg, serverList);
				}
			});
		}while(false);
		return retCode;
	}

	private static int _getRecommendServer(){
		int retCode = 1;
		do{
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "Recommend_Server");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {

					//默认错误码
					int retCode = -2;
					String retMsg = null;

					// The recommend reply uses the same state and opentime fields as the server
					// list but has no channel.
					Map<Integer,SDKServer> serverList = new HashMap<Integer, SDKServer>();

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {

								JSONArray serverData = jsonObject.getJSONArray("data");
								JSONObject item;

								if (serverData != null) {
									for (int i = 0; i < serverData.length(); ++i) {
										item = serverData.getJSONObject(i);
										if (item != null) {
											SDKServer server = new SDKServer();
											server.setSid(item.getInt("sid"));
											server.setSname(item.getString("sname"));
											server.setState(item.getInt("state"));
											server.setOpentime(item.getString("opentime"));

											if (server.getSid() > 0) {
												serverList.put(server.getSid(), server);
											}
										}
									}
								}
							}
						}
					} catch (Exception e) {
						retCode = -1;
						e.printStackTrace();
					}

					SDKAPIListener.onRecommendServer(retCode, retMsg, serverList);
				}
			});
		}while(false);
		return retCode;
	}

	private static int _enterGame(final int sid){
		int retCode = 1;
		do{
			if (sid <= 0) {
				retCode = SDKCode.Param_Error;
				break;
			}

			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}
			// The sid is put in after the common parameters and before signing, as groupid is in
			// _getServerList.
			params.put("sid", String.valueOf(sid));

			SDKEnv.signUrlParams(params);

			String url = SDKCore.getUrl("game", "enter_Game");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {
					//默认错误码
					int retCode = -2;
					String retMsg = null;

					SDKPlayUser user = null;

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {
								// parsePlayUser returns null when data is JSON-absent as an object
								// would throw first, so a missing data field ends in the catch
								// with -1.
								user = parsePlayUser(jsonObject.getJSONObject("data"));
							}
						}
					} catch (Exception e) {
						retCode = -1;
						e.printStackTrace();
					}

					// Runs before the listener, so a limit code opens its dialog first and the
					// listener still receives the same code and message.
					gameLimit(retCode, retMsg);
					SDKAPIListener.onEnterGame(retCode, retMsg, user);

					// The game is entered only after the listener has been told, and only for
					// retCode 1 with a parsed user.
					if (retCode == 1 && user != null) {
						SDKCore.enterGame(user);
					}
				}
			});
		}while(false);
		return retCode;
	}

	private static int _installGame(){
		int retCode = 1;
		do{
			Map<String, String> params = SDKCore.getUrlCommonParams(true);
			if (params == null) {
				retCode = SDKCode.NeedLogin;
				break;
			}
			SDKEnv.signUrlParams(params);

			// Follows the same flow as _enterGame but sends no sid, and on success it also hands
			// the user to SDKCore.enterGame.
			String url = SDKCore.getUrl("game", "install_game");
			HttpUtils.httpGet(url, params, new HttpUtils.Callback() {
				@Override
				public void onResponse(int code, String data) {
					//默认错误码
					int retCode = -2;
					String retMsg = null;

					SDKPlayUser user = null;

					try {
						JSONObject jsonObject = (StringUtils.isBlank(data) ? null : new JSONObject(data));
						if (jsonObject != null && jsonObject.has("retCode")) {
							retCode = jsonObject.getInt("retCode");
							retMsg = (jsonObject.has("retMsg") ? jsonObject.getString("retMsg") : null);

							if (retCode == 1) {
								user = parsePlayUser(jsonObject.getJSONObject("data"));
							}
						}
					} catch (Exception e) {
						retCode = -1;
						e.printStackTrace();
					}

					gameLimit(retCode, retMsg);
					SDKAPIListener.onInstallGame(retCode, retMsg, user);

					if (retCode == 1 && user != null) {
						SDKCore.enterGame(user);
					}
				}
			});
		}while(false);
		return retCode;
	}

	/**
	 * Reads uid, nickname, is_adult, is_phone, is_email, pt_vip and channel as required fields, so
	 * a missing one throws to the caller's catch. Age, duration, sid and gameurl are set only when
	 * present. Null input gives null.
	 */
	private static SDKPlayUser parsePlayUser(JSONObject enterData) throws Exception{
		SDKPlayUser user = null;

		if (enterData == null) {
			return null;
		}

		user = new SDKPlayUser();
		user.setUid(enterData.getString("uid"));
		user.setNickname(enterData.getString("nickname"));
		user.setIs_adult(enterData.getInt("is_adult"));
		user.setIs_phone(enterData.getInt("is_phone"));
		user.setIs_email(enterData.getInt("is_email"));
		user.setPt_vip(enterData.getInt("pt_vip"));
		user.setChannel(enterData.getString("channel"));

		if (enterData.has("age")) {
			user.setAge(enterData.getInt("age"));
		}
		if (enterData.has("duration")) {
			user.setDuration(enterData.getInt("duration"));
		}
		if (enterData.has("sid")) {
			user.setSid(enterData.getInt("sid"));
		}
		if (enterData.has("gameurl")) {
			user.setServerHost(enterData.getString("gameurl"));
		}

		// playData holds the whole data object as converted by Util.json2URL, including fields not
		// copied into other setters.
		user.setPlayData(Util.json2URL(enterData));

		return user;
	}

	/**
	 * 若为限制错误码(3010/3011)则弹出提示框
	 * @return true if the code is a limit code
	 */
	public static boolean gameLimit(int retCode, String retMsg){
		// Starts true and is cleared only in the else branch. So true means one of the two limit
		// codes matched and the dialog was opened with retMsg.
		boolean isLimit = true;
		if (SDKCode.Limit_GameTimeDuration == retCode || SDKCode.Limit_GameTimeDisable == retCode) {
			SDKDialogLimit.openDialog(retMsg, null, true);
		} else {
			isLimit = false;
		}
		return isLimit;
	}

}
