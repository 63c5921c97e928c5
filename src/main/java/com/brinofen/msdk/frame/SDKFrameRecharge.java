/*
 * Drives a singleton recharge window that lets a player pick a payment channel and start a
 * payment. instantiate builds the instance and fills the static icon map. openRecharge validates
 * and stores the order, then asks PayModel for the allowed channels; onPaySwitchResult records
 * them in static state and shows the window when any remain. onCreate inflates the layout and
 * wires the buttons, onShow fills the default view with at most two channels, and the more view
 * lists every allowed one. The pay button sends the selected channel to PayModel, and the shared
 * callbacks show toasts, report recharges and hand off to the pay-result window.
 */
package com.brinofen.msdk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.msdk.ISDKResult;
import com.brinofen.msdk.R;
import com.brinofen.msdk.aliapi.AlipayWapDirectActivity;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.core.SDKCore;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.core.SDKReport;
import com.brinofen.msdk.frame.utils.SDKUtil;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.TextViewUtil;
import com.brinofen.msdk.model.PayModel;
import com.brinofen.msdk.util.StringUtils;
import com.brinofen.msdk.wxapi.WXPayMWEBActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/***
 * 充值框
 * 
 */
public class SDKFrameRecharge extends SDKFrameBasic{

	/**
	 * The two content views swapped inside m_includeGroup; m_currUI decides what the back button
	 * does and whether showList trims the list to two rows.
	 */
	private final static int UI_Default = 0;
	private final static int UI_More = 1;
	
	/**
	 * Channel codes used as m_PayType keys; because that map is a TreeMap, these numbers also fix
	 * the order in which channels are listed, wechat first and mobile last.
	 */
	private final static int Pay_wechat = 0;
	private final static int Pay_wechat_h5 = 1;
	private final static int Pay_alipay = 2;
	private final static int Pay_bank = 3;
	private final static int Pay_mobile = 4;

	
	/**
	 * Maps each channel code to its icon resource; initPayType fills it, and showList walks its
	 * keys to build the list.
	 */
	private static final Map<Integer, Integer> m_PayType = new TreeMap<>();
	/**
	 * Channels the server currently allows. onPaySwitchResult rebuilds it only when it receives a
	 * non-empty set, so a null or empty reply keeps the previous allowed channels.
	 */
	private static final Set<Integer> m_setSwitch = new HashSet<Integer>();	
	/**
	 * Discount from the latest pay-switch reply, overwritten on every reply even with null;
	 * showDefault displays it only when it lies strictly between 0 and 100.
	 */
	private static Integer m_discount;
	
	/***
	 * 单例
	 */
	@SuppressLint("StaticFieldLeak")
	private static SDKFrameRecharge m_instance;
	
	
	private int m_currUI = UI_Default;
	
	private ListView		m_typeList = null;
	private ViewGroup		m_includeGroup = null;
	private ArrayAdapter<Integer>	m_typeAdapter = null;
	
	// 当前选中支付方式
	private int m_currPayType = Pay_wechat;
	
	
	/**
	 * The order fields below are written only by openRecharge after its checks pass, and
	 * beginRecharge hands them unchanged to PayModel.
	 */
	private int		m_moneyAmount;	// 人民币 元	
	private long	m_serverId;		// 服务器ID
	private long	m_playerId;		// 玩家ID
	private String	m_player_name;	// 角色名称
	private String  m_guildID;  //帮派id
	private String  m_guildName;  //帮派名称
	private String  m_ext; // 透传字段
	private String	m_moneyAmounts;	// 显示用的充值金额
	
	/**
	 * Pay-result callback, created once by bindIListener and reused for every later payment.
	 */
	private ISDKResult		m_listener;
	
	public static SDKFrameRecharge getInstance(){
		return m_instance;
	}
	
	public static void show(){
		if(m_instance != null)
			m_instance.setShow();
	}
	
	public static void hide(){
		if(m_instance != null)
			m_instance.setHide();
	}

	/***
	 * 打开窗口前置初始化数据<br>
	 * 注:以上各字段如果不确定是否有值,建议填空字符串
	 * 
	 * @param sid   		必填
	 * @param moneyAmount	人民币 元 必填,不能<1
	 * @param playerId  	角色ID 必填,不能<=0
	 * @param player_name  	角色名称 必填,不能为空
	 * @param guildID  		帮派ID 
	 * @param guildName    	帮派名 
	 * @param ext  			透传字段
	 * @return true表示成功;否则为参数错误
	 */
	public static boolean openRecharge(
			long sid, 
			int moneyAmount, 
			long playerId, 
			String player_name, 
			String guildID, 
			String guildName, 
			String ext){
		SDKLog.i("SDKFrameRecharge", "openRecharge start");
		boolean result = true;
		// A name made only of spaces becomes null here and fails the check below; on success the
		// trimmed name is what gets stored.
		String pl_name = StringUtils.trimToNull(player_name);
		
		// Calling before instantiate also fails; on any failure the stored order fields stay as
		// they were and no channel request is sent.
		if (m_instance == null ||
				moneyAmount < 1 || 
				playerId <= 0 || 
				StringUtils.isEmpty(pl_name) ){
			// 参数错误
			SDKLog.e("SDKFrameRecharge", "openRecharge error");
			result = false;
		}else{
			m_instance.m_moneyAmount = moneyAmount;
			m_instance.m_serverId	= sid;
			m_instance.m_playerId	= playerId;
			m_instance.m_player_name	= pl_name;
			m_instance.m_guildID		= guildID;
			m_instance.m_guildName	= guildName;
			m_instance.m_ext			= ext;
			
			// The window is not shown here; onPaySwitchResult shows it once the allowed channels
			// arrive.
			updatePaySwitch(moneyAmount);
			
			SDKLog.i("SDKFrameRecharge", "openRecharge end");
		}
		
		return result;
	}
	
	
	/***
	 * 实例化
	 * @param activity 父窗口
	 */
	public static void instantiate(Activity activity){
		// An existing instance is reused and re-initialized with the new activity.
		if(m_instance == null)
			m_instance = new SDKFrameRecharge();
			
		m_instance.initialize(activity);
		
		// Putting the same keys again leaves the map unchanged, so repeated instantiate calls are
		// harmless.
		initPayType();
	}
	
	public static void uninstantiate(){
		if(m_instance != null)
			m_instance.setHide();

		// The static channel set, discount and icon map outlive the instance, so a later instance
		// starts with the previously allowed channels.
		m_instance = null;
	}
	
	
	/***
	 * 更新支付开关
	 * @param rmb 充值金额
	 */
	private static void updatePaySwitch(int rmb){
		
		// Each call hands a new anonymous listener to SDKAPIListener; its only job is to forward
		// the reply to onPaySwitchResult.
		ISDKResult _listener = new ISDKResult(){

			@Override
			public boolean onPaySwitch(int code, String msg,
					Set<String> setSwitch, Integer discount) {
				onPaySwitchResult(code, msg, setSwitch, discount);
				return true;
			}
			
		};
		
		SDKAPIListener.put(_listener);
		
		PayModel.paySwitch(rmb);
	}
	
	public static void showToast(int string){
		if(m_instance != null)
			m_instance._showToast(string);
	}
	
	/***
	 * 加载窗口
	 * @return false加载失败
	 */
	@Override
	protected boolean onCreate(){
		boolean ret = false;

		View layout = setLayout(R.layout.ui_sdk_frame_recharge);
		
		if(layout!=null){

			// The adapter has to exist before bindView and the later showList calls, which attach
			// it to the list view.
			initTypeAdapter();
			
			bindView();
			
			ret = true;
		}
		
		return ret;		
	}
	
	
	/***
	 * 显示窗口
	 */
	protected void onShow(){
		showDefault();
	}

	@Override
	protected void onHide() {
		// Clearing these turns showDefault and showMore into no-ops until bindView runs again from
		// onCreate.
		m_typeList = null;
		m_includeGroup = null;

	}
	
	
	private void _showToast(int string){
		if(m_activity != null){
			String showMsg = m_activity.getString(string);
			if(StringUtils.isNotBlank(showMsg))
				SDKShowToast.showToast(m_activity, showMsg);
		}
	}
	
	
	/***
	 * 界面绑定
	 */
	private void bindView(){

		//==================================================================================
		// 点击事件绑定
		View bt_help = m_layout.findViewById(R.id.imageView_help);
		// The help page key depends on SDKCore.isHideLogo, which chooses between
		// recharge_help_hide and recharge_help.
		if(bt_help != null){
			bt_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					
					if(SDKCore.isHideLogo())
						SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "recharge_help_hide", false));
					else
						SDKWebActivity.startUrl(m_activity, SDKCore.getWebUrl("Static", "recharge_help", false));
				}
			});
		}
		
		View backoff = m_layout.findViewById(R.id.imageView_backOff);
		if(backoff != null){
			backoff.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// In the more view, back returns to the default view instead of closing the
					// window.
					if(m_currUI == UI_Default)
						setHide();
					else
						showDefault();
				}
			});
		}

		
		// This group holds whichever content view is current. The amount text set just below is
		// copied from m_moneyAmount only when bindView runs, so it reflects the amount stored at
		// that moment.
		m_includeGroup = m_layout.findViewById( R.id.include_group );

		//----------------------------------------------------------------------------------
		// 下面将m_moneyAmount转为m_moneyAmounts
		
		//----------------------------------------------------------------------------------
		// 预计充值的金额
		m_moneyAmounts = String.valueOf(m_moneyAmount);
		//----------------------------------------------------------------------------------
		// 充值按钮
		Button _recharge = m_layout.findViewById(R.id.button_recharge);
		TextViewUtil.setText(_recharge, "去支付");
		if(_recharge != null){
			_recharge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					beginRecharge();
				}
			});
		}

	}
	
	
	
	/***
	 * 显示默认界面
	 */
	private void showDefault(){
		if(m_layout != null && m_includeGroup != null){
			View layout =  ScreenUtil.inflate(m_activity, R.layout.ui_sdk_item_recharge_default, m_includeGroup, false);
			if(layout != null){
				// Removes the old content view and detaches the shared adapter before the new view
				// is added, so the group holds only one content view at a time.
				clearList();

				m_currUI = UI_Default;
				
				m_includeGroup.addView(layout);				

				//----------------------------------------------------------------------------------
				// 标题
				ImageView _titel = m_layout.findViewById(R.id.imageView_titel);
				if(_titel != null)
					_titel.setImageResource(R.mipmap.sdk_recharge_titel);

				//----------------------------------------------------------------------------------
				// 充值金额
				TextView _rmb = layout.findViewById(R.id.textView_rmb);
				
				if(_rmb != null)
					TextViewUtil.setText(_rmb, m_moneyAmounts);
				//----------------------------------------------------------------------------------
				// 所有支付方式
				View _more = layout.findViewById(R.id.imageView_more);
				
				if(_more != null){
					_more.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showMore();
						}
					});
				}
				
				// 折扣信息
				View _viewDiscount = layout.findViewById(R.id.g_discount);
				TextView _tvDiscount = layout.findViewById(R.id.tv_discount);
				
				// Null, zero, negative values and values of 100 or more hide the row; for example
				// 85 passes the range check and 100 does not. INVISIBLE keeps the row's space, so
				// the layout does not shift.
				if(_viewDiscount != null && _tvDiscount != null){
					
					String 	_discount = null;
					
					// 折扣不能 为负
					if(m_discount != null && m_discount > 0 && m_discount < 100)
						_discount = SDKUtil.divideDownToString(m_discount, 10, 1);
					
					if(_discount != null && _discount.length() > 0){
						// 显示折扣
						TextViewUtil.setText(_tvDiscount, _discount);
						_viewDiscount.setVisibility(View.VISIBLE);
					}else{
						// 隐藏折扣
						_viewDiscount.setVisibility(View.INVISIBLE);
					}
					
				}
				
				//----------------------------------------------------------------------------------
				// 支付方式列表
				m_typeList = layout.findViewById(R.id.listView_type);
				// showList also resets the selected channel to the first one it lists.
				showList();
			}
		}
	}
	
	/***
	 * 更多支付方式界面
	 */
	private void showMore(){
		if(m_layout != null && m_includeGroup != null){
			View layout = ScreenUtil.inflate(m_activity, R.layout.ui_sdk_item_recharge_more, m_includeGroup, false);
			if(layout != null){
				clearList();

				m_currUI = UI_More;
				
				m_includeGroup.addView(layout);
				
				//----------------------------------------------------------------------------------
				// 标题
				ImageView _titel = m_layout.findViewById(R.id.imageView_titel);
				if(_titel != null)
					_titel.setImageResource(R.mipmap.sdk_recharge_titel_more);

				//----------------------------------------------------------------------------------
				// 支付方式列表
				m_typeList = layout.findViewById(R.id.listView_type);
				// Here showList lists every allowed channel, including web WeChat, with no two-row
				// limit.
				showList();
			}
		}
	}
	

	
	/***
	 * 清理 列表
	 */
	private void clearList(){
		if(m_includeGroup != null)
			m_includeGroup.removeAllViews();
		
		if (m_typeList != null) 
			m_typeList.setAdapter(null);
		m_typeList = null;
		
		// Both content views share one adapter, so it is detached from the outgoing list and
		// emptied here, and showList refills it.
		if (m_typeAdapter != null) 
			m_typeAdapter.clear();
	}
	
	/***
	 * 显示 列表
	 */
	private void showList(){
		

		if (m_typeList != null) 
			m_typeList.setAdapter(m_typeAdapter);

		if (m_typeAdapter != null) {
			m_typeAdapter.clear();
			
			boolean bFirst = true;
			
			// Keys come out in ascending code order. Example: with {wechat, wechat_mweb, ali,
			// bank} allowed, the default view shows 0 and 2, skipping 1 because app WeChat is
			// allowed and then stopping at two rows, while the more view shows 0, 1, 2 and 3; 0 is
			// selected in both.
			for (Integer key : m_PayType.keySet()) {
				if (!m_setSwitch.contains(key))
					continue;

				if(m_currUI == UI_Default 
						&& key == Pay_wechat_h5 
						&& m_setSwitch.contains(Pay_wechat))
					// android微信只显示APP支付方式
					continue;
				
				// The first listed channel always becomes the selection, so any earlier choice is
				// dropped when the view changes.
				if(bFirst){
					bFirst = false;
					m_currPayType = key;
				}
				
				m_typeAdapter.add(key);// 增加显示项
				
				if(m_currUI == UI_Default
						&& m_typeAdapter.getCount() >= 2)
					break;// 只显示2条记录
			}
		}
	}

	/***
	 * 初始化
	 */
	private void initTypeAdapter(){
		
		
		if(m_typeAdapter == null){
			m_typeAdapter = new ArrayAdapter<Integer>(m_activity, 0) {

				LayoutInflater inflate = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				// Rows are never enabled for ListView item clicks; selection is handled by the
				// click listener each row view gets in getView.
				@Override public boolean isEnabled(int position) {
					return false;
				}
				
				// A recycled row keeps the listener attached when it was created and only gets a
				// new icon and tag from updateViewList, so the listener reads the channel from the
				// tag rather than from a captured position.
				@Override public View getView(int position, View view,ViewGroup parent) {
					
					// 没有View则新建一个看到的
					if (view == null){
						
						View itemView = inflate.inflate(R.layout.ui_sdk_item_recharge_type, parent, false);
						
						itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								selectViewList(view);
							}
						});
						
						view = itemView;
					}
					
					updateViewList(view, getItem(position));
					
					return view;
				}
			};
		}
	}
	
	/***
	 * 更新显示项
	 * @param view
	 * @param type
	 */
	private void updateViewList(View view, Integer type){
		if(view != null && type != null){
			
			ImageView imageView = view.findViewById(R.id.imageView_type);
			if(imageView != null)
				imageView.setImageResource(getPayResID(type));
			
			// The tag carries the channel code that selectViewList reads on click.
			view.setTag(type);
			
			setSelectIcon(view, m_currPayType == type);
		}
	}
	/***
	 * 左键显示项
	 * @param view
	 */
	private void selectViewList(View view){
		
		// A row without an Integer tag counts as app WeChat.
		int type = Pay_wechat;
		
		Object _tag = view.getTag();
		if(_tag != null && _tag instanceof Integer)
			type = ( int )_tag;
		
		if(m_currPayType != type){
			m_currPayType = type;
			
			// Only rows attached to the list right now are repainted; rows built later get the
			// right icon because updateViewList compares them with m_currPayType.
			for(int i=0; i < m_typeList.getChildCount(); i++){
				View childView = m_typeList.getChildAt(i);
				
				setSelectIcon(childView, childView == view);
			}
		}
		
	}
	
	/***
	 * 设置 选中与未选中
	 * @param view
	 * @param select 是否选中
	 */
	private void setSelectIcon(View view, boolean select){
		if(view != null){
			ImageView imageView = view.findViewById(R.id.imageView_select);
			if(imageView != null)
				imageView.setImageResource(select?R.mipmap.sdk_button_select_on:R.mipmap.sdk_button_select_off);
		}
	}
	
	private int getPayResID(Integer payType){
		
		int resID = m_PayType.get(payType);

		// Resource ids of zero or below fall back to the WeChat icon.
		if(resID <= 0)
			resID = m_PayType.get(Pay_wechat);
		
		return resID;
	}
	

	/***
	 * 开始充值
	 */
	private void beginRecharge(){

		// Called on every press: the callback object is built only once but is put again before
		// each request.
		bindIListener();
		
		if(m_currPayType == Pay_wechat)
			PayModel.wechatPay(m_serverId, m_playerId, m_player_name, m_moneyAmount, m_guildID, m_guildName, m_ext);//微信支付
		else if(m_currPayType == Pay_wechat_h5)
			PayModel.wechatH5Pay(m_serverId, m_playerId, m_player_name, m_moneyAmount, m_guildID, m_guildName, m_ext);
		else if(m_currPayType == Pay_alipay)
			PayModel.alipayWapDirect(m_serverId, m_playerId, m_player_name, m_moneyAmount, m_guildID, m_guildName, m_ext);//支付宝支付
		
	}
	
	/***
	 * 回调绑定
	 */
	private void bindIListener(){
		//回调处理
		if ( m_listener == null )
			m_listener = new ISDKResult(){
				@Override
				public boolean onWechatH5Pay(int code, String msg, String mweb_url, String referer){
					
					String showMsg = null;
					
					// Code 1 means the web order is ready: the recharge is reported, this window
					// is replaced by the pay-result window for the referer, and the WeChat web
					// page opens. 3020 and 3021 end with no toast, and the other codes build a
					// toast from a string resource plus msg, or plus the code for unknown codes.
					switch(code){
						case 0:
							// 失败
							showMsg = m_activity.getString(R.string.frame_weipay_fail);
							showMsg += StringUtils.nullToEmpty(msg);
							break;
						case 1:
							SDKReport.recharge(m_moneyAmount, SDKReport.PayChannel.wechat);
							
							onPayReturn(referer);
							
							// 成功
							WXPayMWEBActivity.startPay(m_activity, mweb_url, referer);
							
							break;
						case -91:
							// 用户取消
							showMsg = m_activity.getString(R.string.frame_weipay_fail_cancel);
							
							break;
						case -3:
							// 参数错误
							showMsg = m_activity.getString(R.string.frame_weipay_param_error);
							showMsg += StringUtils.nullToEmpty(msg);
							
							break;
							
						case 3020:
						case 3021:
							showMsg = null;
							break;
						default:
							// 系统错误
							showMsg = m_activity.getString(R.string.frame_weipay_syserror_code) + code + StringUtils.nullToEmpty(msg);
					}
					
					if(StringUtils.isNotBlank(showMsg))
						SDKShowToast.showToast(m_activity, showMsg);
					
					return true;
				}
				
				@Override
				public boolean onWechatPay(int code, String msg, String prepayId){
					
					String showMsg = null;
					
					// Unlike the web path, code 1 here reports with the extra true flag, reloads
					// the pay-result window before showing it and ends with a success toast.
					switch(code){
						case 0:
							// 失败
							showMsg = m_activity.getString(R.string.frame_weipay_fail);
							showMsg += StringUtils.nullToEmpty(msg);
							
							break;
						case 1:
							SDKReport.recharge(m_moneyAmount, SDKReport.PayChannel.wechat, true);
							
							SDKFramePayResult.reload();
							
							// 成功
							onPayReturn(null);
							
							//---------------------------------------------------------------------------
							
							showMsg = m_activity.getString(R.string.frame_weipay_success);
							
							break;
						case -91:
							// 用户取消
							showMsg = m_activity.getString(R.string.frame_weipay_fail_cancel);
							
							break;
						case -3:
							// 参数错误
							showMsg = m_activity.getString(R.string.frame_weipay_param_error);
							showMsg += StringUtils.nullToEmpty(msg);
							
							break;
							
						case 3020:
						case 3021:
							showMsg = null;
							break;
						default:
							// 系统错误
							showMsg = m_activity.getString(R.string.frame_weipay_syserror_code) + code + StringUtils.nullToEmpty(msg);
					}
					
					if(StringUtils.isNotBlank(showMsg))
						SDKShowToast.showToast(m_activity, showMsg);
					
					return true;
				}
				
				@Override
				public boolean onAlipayWapDirect(int code, String msg, String from, String referer) {
					
					boolean processed = true;
					String showMsg = null;
					
					// A created order opens Alipay. If that launch succeeds, the callback returns
					// false at once with no toast. Otherwise the code becomes -1 and the
					// call-failure text is added to msg. Example: the launch fails and msg is
					// null, so -1 reaches the default branch and the toast shows the system-error
					// prefix, then -1, then the failure text.
					if(code == 1){
						
						SDKReport.recharge(m_moneyAmount, SDKReport.PayChannel.ali);
						
						onPayReturn(referer);
						
						// 拉支付宝app或相应页面
						if(AlipayWapDirectActivity.startPay(m_activity, from)){
						
							// 支付处理中 
							return false;
						}else{
							//---------------------------------------------------------------------------
							// 调用支付宝出错
							
							code = -1;
							
							msg = StringUtils.nullToEmpty(msg);
							
							msg += m_activity.getString(R.string.frame_alipay_call_fail);
						}
					}
					
					switch(code){
						case 0:
							// 失败
							showMsg = m_activity.getString(R.string.frame_alipay_fail);
							showMsg += StringUtils.nullToEmpty(msg);
							
							break;
						case 1:
							showMsg = m_activity.getString(R.string.frame_alipay_success);
							
							break;
						// 1005 marks a finished payment: the result window reloads and the
						// recharge is reported with the true flag.
						case 1005:
							// 支付处理完成
							showMsg = m_activity.getString(R.string.frame_alipay_complete);
							
							SDKFramePayResult.reload();

							SDKReport.recharge(m_moneyAmount, SDKReport.PayChannel.ali, true);
							
							break;
						case -91:
							// 用户取消
							showMsg = m_activity.getString(R.string.frame_alipay_fail_cancel);
							
							break;
						case -3:
							// 参数错误
							showMsg = m_activity.getString(R.string.frame_alipay_param_error);
							showMsg += StringUtils.nullToEmpty(msg);
							
							break;
						case 3020:
						case 3021:
							showMsg = null;
							break;
						default:
							// 系统错误
							showMsg = m_activity.getString(R.string.frame_alipay_syserror_code) + code + StringUtils.nullToEmpty(msg);
					}
										
					// 显示结果
					if(StringUtils.isNotBlank(showMsg))
						SDKShowToast.showToast(m_activity, showMsg);
					
					return processed;
				}

			};
	
		SDKAPIListener.put(m_listener);
	}

	/***
	 * 充值支付处理返回
	 * @param referer 来源
	 */
	private void onPayReturn(String referer){
		setHide();
		
		SDKFramePayResult.show(referer);
	}


	/***
	 * 支付开关返回
	 * @param code  结果代码
	 * @param msg			结果信息
	 * @param setSwitch 支持支付方式
	 * @param discount 折扣率
	 */
	private static void onPaySwitchResult(
			int code, 
			String msg, 
			final Set<String> setSwitch, 
			final Integer discount){

		
		// Keys are trimmed and matched exactly, and unknown names are ignored. A reply holding
		// only unknown names therefore empties the allowed set and leads to the not-available
		// toast below.
		if( setSwitch != null 
			&& setSwitch.size() > 0){
			m_setSwitch.clear();
			
			for(String key : setSwitch){
				key = StringUtils.trim(key);
				
				if("wechat".equals(key))
					m_setSwitch.add(Pay_wechat);
				
				if("wechat_mweb".equals(key))	
					m_setSwitch.add(Pay_wechat_h5);
				
				if("ali".equals(key))
					m_setSwitch.add(Pay_alipay);
				
				if("bank".equals(key))
					m_setSwitch.add(Pay_bank);
				
				if("mobile".equals(key))
					m_setSwitch.add(Pay_mobile);
			}
		}
		
		m_discount = discount;
		
		// The instance may be gone when the reply arrives; the channels and discount are still
		// stored, but nothing is shown.
		Activity _activity = m_instance != null?m_instance.m_activity:null;
		
		// The window opens whenever any channel is allowed, whatever the code, because the set may
		// still hold channels from an earlier reply.
		if(m_setSwitch.isEmpty()){
			if(_activity != null)
				SDKShowToast.showToast(_activity, _activity.getString(R.string.frame_recharge_not_siwtch));
		}else if(m_instance != null){
			
			m_instance.setShow();
		}
		
		String showMsg = null;
		
		if(_activity != null){
			// Codes 1 and 0 show no toast. -3 adds msg to the parameter-error text, and any other
			// code shows the system-error text followed by the code and msg.
			switch(code){
			case 1:	
				
				break;
			case 0:
				// 失败
				
				break;

			case -3:
				// 参数错误
				showMsg = _activity.getString(R.string.frame_recharge_param_error);
				showMsg += StringUtils.nullToEmpty(msg);
				
				break;

			default:
				// 系统错误
				showMsg = _activity.getString(R.string.frame_recharge_system_error) + code + StringUtils.nullToEmpty(msg);
			}
		}

		if(_activity != null && showMsg != null)
			SDKShowToast.showToast(_activity, showMsg);
	}

	/***
	 * 支付方式初始化
	 */
	private static void initPayType(){

		// Every channel code gets an icon here, and getPayResID looks it up for each row.
		m_PayType.put(Pay_wechat,		R.mipmap.sdk_recharge_wechat);
		m_PayType.put(Pay_wechat_h5,	R.mipmap.sdk_recharge_wechat_web);
		m_PayType.put(Pay_alipay,		R.mipmap.sdk_recharge_ali);
		m_PayType.put(Pay_bank,			R.mipmap.sdk_recharge_bank);
		m_PayType.put(Pay_mobile,		R.mipmap.sdk_recharge_mobile);
	}
	
	
}
