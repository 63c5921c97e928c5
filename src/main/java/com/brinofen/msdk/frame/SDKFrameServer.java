/*
 * Runs the SDK's server-selection screen as a singleton: it shows the chosen server's state icon
 * and name, and lets the user log out, read the protocol, open the full server list or enter the
 * game. _showServer registers one shared ISDKResult callback with SDKAPIListener and asks
 * GameModel for recent servers, or installs the game directly when the offSvrWin extend is on.
 * Results come back through that callback and update m_selectServer, then setServerInfo redraws
 * the views. The static helpers do nothing until instantiate has created the instance.
 */
package com.brinofen.msdk.frame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.SDKGameInfo;
import com.brinofen.msdk.SDKPlayUser;
import com.brinofen.msdk.SDKServer;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.model.GameModel;
import com.brinofen.msdk.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * 服务器选择
 */
public class SDKFrameServer extends SDKFrameBasic {

	/**
	 * Single shared instance; every static entry point checks it for null, so calls made before
	 * instantiate or after uninstantiate are silently ignored.
	 */
	private static SDKFrameServer m_instance = null;
	public static SDKFrameServer getInstance(){ return m_instance; }
	public static void show(){ if(m_instance!=null) m_instance.setShow(); }
	public static void hide(){ if(m_instance!=null) m_instance.setHide(); }
	public static void showServer(){ if(m_instance!=null) m_instance._showServer(); }

	public static void instantiate(Activity activity){
		// An existing instance is reused, but initialize is run against the new activity on every
		// call.
		if (m_instance==null) m_instance = new SDKFrameServer();
		m_instance.initialize(activity);
	}
	public static void uninstantiate(){
		// The frame is hidden before the reference is dropped, so nothing stays on screen with no
		// instance to hide it later.
		if (m_instance!=null) m_instance.setHide();
		m_instance = null;
	}

	/**
	 * Only stores the server; the views show it the next time setServerInfo runs, for example from
	 * onShow.
	 */
	public static void setSelectServer(SDKServer server){
		if (m_instance!=null) m_instance.m_selectServer = server;
	}

	private ImageView m_imageView_state;
	private TextView m_textView_name;
	private ToggleButton m_toggleButton_agree;

	private SDKServer m_selectServer;
	private ISDKResult m_listener;

	/*
	 * 创建Frame
	 */
	@Override
	protected boolean onCreate() {
		// If the layout cannot be set, bindListener is skipped and the frame reports failure.
		View layout = setLayout(R.layout.ui_sdk_frame_server);
		if (layout == null) return false;
		// 控件绑定事件
		bindListener();
		return true;
	}

	private void bindListener(){
		// 返回“账号”界面
		View button_switch = m_layout.findViewById(R.id.button_switch);
		button_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SDKFrame.Logout();
			}
		});
		// 服务器选择
		ViewGroup group_server = m_layout.findViewById(R.id.group_server);
		group_server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showServerList();
			}
		});
		// 进入游戏
		View button_enter = m_layout.findViewById(R.id.imageButton_enter);
		button_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                enterGame();
            }
        });
		// 阅读用户协议
		View reading_protocol = m_layout.findViewById(R.id.imageView_reading_protocol);
		reading_protocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The protocol page has two variants, chosen by whether the logo is hidden.
				if(SDKCore.isHideLogo()){
					SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "protocol_hide", false));
				} else {
					SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "protocol", false));
				}

			}
		});
		// 服务器状态图标和名字(点击选择服务器)
		m_imageView_state = group_server.findViewById(R.id.imageView_state);
		m_textView_name = group_server.findViewById(R.id.textView_name);
		// 同意协议 CheckBox
		m_toggleButton_agree = m_layout.findViewById(R.id.toggleButton_agree);
	}

	@Override
	protected void onShow() {
		// 显示出浮空按钮
		SDKFrameFloating.show();

		// 设置服务器显示内容
		setServerInfo();
	}

	@Override
	protected void onHide() {
		// 不再设置信息
		m_imageView_state = null;
		// With these cleared, setServerInfo returns early, so late server results no longer touch
		// the views.
		m_textView_name = null;
		m_toggleButton_agree = null;
	}

	private void _showServer(){
		// Nothing is requested while SDKAPIListener reports this listener as listening; otherwise
		// it is registered before the GameModel call so the result reaches it.
		if(SDKAPIListener.listening(m_listener)) return;
		this.bindIListener();

		// When the extend is set the picker is skipped, and the install result arrives through
		// onInstallGame, which is handled the same way as entering the game.
		if (SDKCore.haveExtend(SDKGameInfo.ExtendFun.offSvrWin)){
			// 不显示选服界面，直接安装游戏
			GameModel.installGame();

		} else {
			// 显示正在“获取可登录的服务器”的小框
			SDKFrameHintSate.show();
			// 获取最近登录过的服务器
			GameModel.getRecentServer();
		}
	}

	// 绑定事件监听
	private void bindIListener(){
		// The callback object is created once and reused; each request only puts it with
		// SDKAPIListener again.
		if (m_listener==null) {
			m_listener = new ISDKResult() {
				@Override
				public boolean onRecentServer(int code, String msg, Map<Integer, SDKServer> resultList) {
					// Only this callback passes the handler's answer through, which is false when
					// it falls back to the recommended list.
					return onRecentServerResult(code, msg, resultList);
				}
				@Override
				public boolean onRecommendServer(int code, String msg, Map<Integer, SDKServer> serverList) {
					onRecommendServerResult(code, msg, serverList);
					return true;
				}
				@Override
				public boolean onServerGroupList(int code, String msg, Map<Integer, String> groupList) {
					onServerGroupListResult(code, msg, groupList);
					return true;
				}
				@Override
				public boolean onEnterGame(int code, String msg, SDKPlayUser user) {
					onEnterGameResult(code, msg, user);
					return true;
				}
				@Override
				public boolean onInstallGame(int code, String msg, SDKPlayUser user) {
					onEnterGameResult(code, msg, user);
					return true;
				}
			};
		}
		SDKAPIListener.put(m_listener);
	}

	// 进入游戏处理回调的事件
	private void onEnterGameResult(int code, String msg, SDKPlayUser user){
		// 3010、3011 不做处理
		if(SDKCode.Limit_GameTimeDuration == code || SDKCode.Limit_GameTimeDisable == code) return;

		if(SDKCode.NeedLogin==code){
			SDKReloginDialog.openDialog(m_activity);

		}else{
			// 显示浮空按钮
			SDKFrameFloating.show();

			// Success hides this frame; any other code shows a toast carrying the message (empty
			// if null) and the numeric code.
			if(code==SDKCode.Yes){
				hide();
			}else{
				SDKShowToast.showToast(m_activity, String.format("进入游戏失败！%s[code:%d]", msg==null ? "" : msg, code));
			}
		}
	}

	// 返回最近登录服务器的事件
	private boolean onRecentServerResult(int code, String msg, Map<Integer, SDKServer> resultList){
		boolean result = true;
		if(SDKCode.NeedLogin==code){
			SDKReloginDialog.openDialog(m_activity);

		}else{
			if(code==SDKCode.Yes){
				if(resultList==null || resultList.isEmpty()){
					// 没有最近登录的，取推荐的服务器列表
					GameModel.getRecommendServer();
					// The hint box stays up here; the recommend result hides it and shows this
					// frame.
					return false;
				}
				// 返回登录服列表
				SDKFrameServerList.setServerList(SDKFrameServerList.GROUP_HISTORY, resultList);
				// 选中开服时间最晚（最新）的服务器
				SDKServer selectServer = null;
				// Keeps the server with the latest open time. If both times parse, the later one
				// wins. If the kept time failed to parse, the new server replaces it. If only the
				// new time fails, the kept server stays. The outcome for unparsable times depends
				// on the map's iteration order.
				for (Map.Entry<Integer, SDKServer> entry : resultList.entrySet()) {
					SDKServer sdkServer = entry.getValue();
					if(selectServer==null){
						selectServer = sdkServer;
					} else {
						Date oldDate = getDate(selectServer.getOpentime());
						Date newDate = getDate(sdkServer.getOpentime());
						if(oldDate!=null && newDate!=null){
							if(oldDate.getTime()<newDate.getTime()) selectServer = sdkServer;
						} else if(oldDate==null){
							selectServer = sdkServer;
						}
					}
				}
				m_selectServer = selectServer;
				// 设置界面信息
				setServerInfo();
			}

			// The toast is only for failures, but the hint box is hidden and this frame shown for
			// every code except NeedLogin.
			if(code != SDKCode.Yes) SDKShowToast.showToast(m_activity,
					String.format("获取最近登录服务器失败！%s[code:%d]", msg == null ? "" : msg, code));

			// 移除正在“获取可登录的服务器”的小框
			SDKFrameHintSate.hide();
			// 显示服务器选择界面
			SDKFrameServer.show();
			// 显示浮空按钮
			SDKFrameFloating.show();
		}
		return result;
	}

	// 显示推荐服务器列表
	private void onRecommendServerResult(int code, String msg, Map<Integer, SDKServer> resultList){
		if(SDKCode.NeedLogin==code){
			SDKReloginDialog.openDialog(m_activity);

		}else{
			if(code==SDKCode.Yes && resultList!=null && !resultList.isEmpty()){
				// 返回推荐服列表
				SDKFrameServerList.setServerList(SDKFrameServerList.GROUP_RECOMMEND, resultList);
				// 随机选中一个推荐服务器
				Integer[] keys = resultList.keySet().toArray(new Integer[0]);
				Random random = new Random();
				Integer randomKey = keys[random.nextInt(keys.length)];
				m_selectServer = resultList.get(randomKey);
				// 设置界面信息
				setServerInfo();
			}

			if(code != SDKCode.Yes) SDKShowToast.showToast(m_activity,
					String.format("获取推荐服务器失败！%s[code:%d]", msg == null ? "" : msg, code));

			// 移除正在“获取可登录的服务器”的小框
			SDKFrameHintSate.hide();
			// 显示服务器选择界面
			SDKFrameServer.show();
			// 显示浮空按钮
			SDKFrameFloating.show();
		}
	}

	// 服务器分组返回事件
	public void onServerGroupListResult(int code, String msg, Map<Integer, String> groupList){
		if(SDKCode.NeedLogin==code){
			SDKReloginDialog.openDialog(m_activity);
		}else{
			if(code != SDKCode.Yes) SDKShowToast.showToast(m_activity,
					String.format("获取服务器分组失败！%s[code:%d]", msg == null ? "" : msg, code));

			// 隐藏浮空按钮
			SDKFrameFloating.hide();
			// 关闭服务器选择界面
			SDKFrameServer.hide();
			// 显示全部服务器列表界面
			int defaultServerId = 0;
			// The list screen gets the selected sid as an int, or 0 when no server has been chosen
			// yet.
			SDKFrameServerList.setSelectServer(m_selectServer!=null ? m_selectServer.getSid().intValue() : defaultServerId);
			SDKFrameServerList.setServerGroup(groupList);
			SDKFrameServerList.show();
		}
	}

	// 设置服务器显示内容
	private void setServerInfo(){
		// Returns while the views are cleared after hide.
		if(null==m_imageView_state || null==m_textView_name) return;
		if(m_selectServer != null){
			m_imageView_state.setVisibility(View.VISIBLE);
			m_textView_name.setVisibility(View.VISIBLE);

			// 服务器状态
			int resID = getServerStateResID(m_selectServer.getState());
			// State 2 maps to 0, so the image keeps whatever icon it showed before.
			if (resID != 0) {
				m_imageView_state.setImageResource(resID);
			}
			// 设置服务器名称
			m_textView_name.setText(StringUtils.nullToEmpty(m_selectServer.getSname()));
		} else {
			// 不显示服务器
			m_imageView_state.setVisibility(View.INVISIBLE);
			m_textView_name.setVisibility(View.INVISIBLE);
		}
	}

	// 进入游戏
	private void enterGame(){
		// 点击进入，进入游戏
		// （选中“同意”后，判断是否选中服务器，如果没有则提示选择服务器）
		if (!m_toggleButton_agree.isChecked()) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_login_need_agree));
			return ;
		}
		// Checks run in order: agreement ticked, a server chosen, then a state of 0 or 1; a null
		// state counts as maintenance.
		if (m_selectServer == null) {
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_sdk_choose_server));
			return ;
		}
		// 判断服务器状态，只有 0 和 1 可以进入
		if(m_selectServer.getState() == null
				|| (!(m_selectServer.getState().intValue() == 0
				|| m_selectServer.getState().intValue() == 1))){
			// 维护中不允许进入
			SDKShowToast.showToast(m_activity, m_activity.getString(R.string.frame_sdk_server_maintain));
			return;
		}

		if(SDKAPIListener.listening(m_listener)) return;
		this.bindIListener();

		// The result comes back through onEnterGame into onEnterGameResult.
		GameModel.enterGame(m_selectServer.getSid());
	}

	// 显示服务器列表
	private void showServerList(){
		if(SDKAPIListener.listening(m_listener)) return;
		this.bindIListener();

		// 获取服务器分组列表
		GameModel.getServerGroupList();
	}

	// 服务器状态对应的图标（0正常，1热，2无图标，其它维护中）
	public int getServerStateResID(Integer state){
		int resID = 0;
		// A null state becomes -1, which falls to the default branch and shows the maintenance
		// icon.
		int _state = state!=null? state.intValue() : -1;
		switch (_state){
			case 0:
				resID = R.mipmap.sdk_curr_server_state_normal;
				break;
			case 1:
				resID = R.mipmap.sdk_curr_server_state_hot;
				break;
			case 2:
				break;
			default:
				resID = R.mipmap.sdk_curr_server_state_maintain;
		}
		return resID;
	}

	// 字符串转换为Date（yyyy-MM-dd HH:mm:ss）
	public Date getDate(String strDate){
		Date datetime = null;
		try {
			// Parses with the default locale and time zone. A null or malformed string throws
			// inside the try, and null is returned, which the recent-server loop treats as an
			// unknown open time.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			datetime = formatter.parse(strDate);
		} catch (Exception e) {
		}
		return datetime;
	}
}
