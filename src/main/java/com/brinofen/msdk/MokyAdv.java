/*
 * Reports a one-time device event to a configured URL, retrying once a second until the server
 * answers HTTP 200. initAdv sets up the environment and stores the URL. It then starts a Timer
 * whose task posts a message to a Handler, and the Handler runs reportAdv on the thread that
 * called initAdv. All state is static: the URL, an in-flight flag, a done flag and the timer
 * objects, so a second initAdv replaces the first run. An empty URL marks the report done, so the
 * first tick only stops the timer.
 */
package com.brinofen.msdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;

import com.brinofen.msdk.core.SDKEnv;
import com.brinofen.msdk.core.SDKLog;
import com.brinofen.msdk.util.HttpUtils;
import com.brinofen.msdk.util.PhoneUtil;
import com.brinofen.msdk.util.ResourceUtil;
import com.brinofen.msdk.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MokyAdv { 
	
	// 上报地址
	private static String g_reportUrl;
	
	// 是否正在上报状态
	private static boolean g_reportIng = false;
	// 是否已经上报
	private static boolean g_reported = false;
			
	// 定时器
	private static Timer m_timer;
	private static TimerTask m_timerTask;
	
	
	/**
	 * 
	 * @param wrapper
	 * @param context
	 * @param urlIndex 上报地址序号,0表示不上报
	 * @return
	 */
	public static boolean initAdv(ContextWrapper wrapper, Context context,int urlIndex) {
		if(wrapper==null || context==null){
			return false;
		}
		// Index 0 yields an empty URL, which the String overload treats as already reported; any
		// other index reads the url_ad string resource.
		return initAdv(wrapper, context,getUrl(context,urlIndex));
	}
			
	// 初始化,完成广告上报
	public static boolean initAdv(ContextWrapper wrapper, Context context,String reportUrl){
		if(wrapper==null || context==null){
			return false;
		}
		
		if(!SDKEnv.initEnv(wrapper, context)){
			return false;
		}

		//设置上报的url
		g_reportUrl = reportUrl;
		if (StringUtils.isEmpty(g_reportUrl)) {
			//无上报或未设置，认为直接完成
			g_reported = true;
		}
 
    	//定时器操作: a report still running is stopped first, so its task is never scheduled twice
        reportAdvStop();
        m_handler = new Handler()
        {
        	public void handleMessage(Message msg)
        	{
        		reportAdv();
        		super.handleMessage(msg);
        	}
        };

        if (m_timerTask == null) {
            m_timerTask = new TimerTask()
            {
            	public void run()
            	{
            		Message message = new Message();
            		message.what = 1;
            		// Read once: reportAdvStop may clear m_handler on the main thread meanwhile.
            		Handler handler = m_handler;
            		if (handler != null) handler.sendMessage(message);
            	}
            };
        }
        
        if (m_timer == null)
        {
        	m_timer = new Timer(); 
        }
        
        // The first run is immediate, then every 1000 ms; each tick only posts a message, so
        // reportAdv runs on the Handler's thread, not the timer thread.
        m_timer.schedule(m_timerTask, 0, 1000);

        return true;
	}
	
	// 定时器处理
	private static Handler m_handler;
	/**
	 * Cancels and drops timer, task and handler; a later initAdv must build all three again, since
	 * a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private static void reportAdvStop(){

        if (m_timer != null)
        {
            m_timer.cancel();
        }

        if (m_timerTask != null)
        {
        	m_timerTask.cancel();
        }
        
        m_timer = null;
        m_timerTask = null;
        m_handler = null;
    };
    
    // 上报操作
    private static boolean reportAdv(){
    	
    	Boolean retB = true;
    	
    	// 是否不上报
		if (StringUtils.isEmpty(g_reportUrl) || g_reported) {
			//直接认为完成
			reportAdvStop();
			return retB;
		}
		

		// 若正常上报，上报未结束，则直接返回
		if (g_reportIng) {
			return retB;
		}

	
		// 获取设备信息
		PhoneUtil phoneUtil = SDKEnv.getPhoneUtil();
		// A missing PhoneUtil, blank device id or null parameter map returns false without
		// stopping the timer, so the attempt repeats on the next tick.
		if (phoneUtil == null) {
			return false;
		}
		
		//设备号
		String device = phoneUtil.getIMEI();
		if (StringUtils.isBlank(device)) {
			return false;
		}
		
		// 组装参数
		// 接口请求通用参数
		Map<String, String> urlParams = SDKEnv.getUrlCommonParams();
		if (urlParams == null) {
			return false;
		}
		urlParams.put("Os", "0");// 系统
		urlParams.put("Event_Type","0");// 事件类型
		urlParams.put("MuId", device);// 设备号

		// 签名
		SDKEnv.signUrlParams(urlParams);
		
		// 4-请求
		g_reportIng = true;
		// 请求，不使用加密
		HttpUtils.httpGet(false, g_reportUrl, urlParams,
				new HttpUtils.Callback() {
					@Override
					public void onResponse(int code, String body) {
						g_reportIng = false;
						// Only HTTP 200 finishes the report and stops the timer; any other code
						// clears the in-flight flag, so the next tick sends again.
						if (code == HttpURLConnection.HTTP_OK) {
							g_reported = true;
							reportAdvStop();
							SDKLog.i("reportAdv", "done");
						} else {
							SDKLog.i("reportAdv", String.format("error:%d", code));
						}
					}
				});

    
    	return retB;
    }
    

    private static String getUrl(Context context,int index){
    	String url;
    	
    	if(index==0){
    		url = "";
    	}else{
    		url = ResourceUtil.getStrValue(context, "url_ad");
    	}
    	
    	return url;
    }
        

}
