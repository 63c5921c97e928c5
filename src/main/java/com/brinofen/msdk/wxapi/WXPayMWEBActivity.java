/*
 * Full-screen portrait Activity that loads a mobile-web payment URL in a WebView with a Referer
 * header, and hands off to the WeChat client when the page navigates to a weixin: or weixins:
 * link. startPay passes the URL and referer as intent extras. onCreate reads them, builds the
 * WebView, and finishes at once if either is empty or the device is below KitKat. Navigation goes
 * through the WebViewClient to weixins, which launches the client and closes the screen, and
 * onDestroy removes and destroys the WebView.
 */
package com.brinofen.msdk.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.SDKFrameRecharge;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.WebViewUtil;
import com.brinofen.msdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  微信h5支付 界面
 */
public class WXPayMWEBActivity extends Activity {
	private TextView m_textTitle;
	private ViewGroup m_group_web;
	private WebView m_webView;

	private boolean m_result;

	/**
	 * Returns true once the intent is started. Returns false for a null context, an empty URL or
	 * referer, or a RuntimeException from startActivity.
	 */
	public static boolean startPay(Context context, String mweb_url, String referer) {
        boolean isResult = false;
        if(context != null && !StringUtils.isEmpty(mweb_url) && !StringUtils.isEmpty(referer)) {
            try {
                Intent intent = new Intent(context, WXPayMWEBActivity.class);
                intent.putExtra("mweb_url", mweb_url);
                intent.putExtra("referer",  referer);
                context.startActivity(intent);
                isResult = true;
            } catch (RuntimeException e) {
            	e.printStackTrace();
            }
        }
        return isResult;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.hideBar(this);
		ScreenUtil.fullScreen(this);
		setContentView(R.layout.ui_sdk_frame_web);
        //接收参数
        Intent intent = getIntent();
        String mweb_url = null;
        if(intent != null && intent.hasExtra("mweb_url"))
            mweb_url = intent.getStringExtra("mweb_url");
        String referer = null;
        if(intent != null && intent.hasExtra("referer"))
            referer = intent.getStringExtra("referer");

		initView();
		// The WebView is created only when both extras are present and the API level is at least
		// KitKat. Otherwise m_webView stays null and the branch below finishes the Activity.
		if(!StringUtils.isEmpty(mweb_url) && !StringUtils.isEmpty(referer) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
			initWebView();
		}

        if(m_webView != null) {
            Map<String, String> headers = new HashMap<>();
            // The Referer header is attached to this initial request.
            headers.put("Referer", referer);
            m_webView.loadUrl(mweb_url, headers);
        } else {
        	finish();
        }
	}

	@Override
	protected void onResume() {
	    // Forces portrait on each resume, setting it only when it differs.
	    if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	protected void onRestart() {
	    super.onRestart();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the page; other keys, such as volume, leave it open.
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	        this.finish();
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the WebView before the Activity's own teardown.
		clearWebView();
	    super.onDestroy();
	}
	
	/**
	 * The close button, if the layout has one, finishes the Activity. m_group_web must be found
	 * here before initWebView can add the WebView to it.
	 */
	private void initView() {
		m_textTitle = this.findViewById(R.id.textView_Title);
		View butClose = this.findViewById(R.id.imageView_close);
		if(butClose != null) butClose.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		m_group_web = this.findViewById(R.id.group_web);
	}
	
	@SuppressWarnings("deprecation")
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void initWebView(){
		// Without the container no WebView is made, and onCreate then finishes.
		if(m_group_web != null){
			m_webView = new WebView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// LayoutParams margins are in pixels, so this is 3 px.
			params.topMargin = 3;
			params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
			m_webView.setLayoutParams(params);
			m_group_web.addView(m_webView);
            WebViewUtil.setConfig(m_webView, WebSettings.LOAD_NO_CACHE);
			m_webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Shows the page title in the header once loading finishes; "Loading..."
					// replaces it at each page start.
					if(m_webView.getTitle() != null)
						m_textTitle.setText(m_webView.getTitle());
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    m_textTitle.setText("Loading...");
				}
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Cancelling stops loading a page whose certificate failed, instead of
					// proceeding.
					handler.cancel();
				}
				@Override
				@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					return shouldOverrideUrl(view, request.getUrl().toString());
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Below Lollipop only this overload is called.
					return shouldOverrideUrl(view, url);
				}
				public boolean shouldOverrideUrl(WebView view, String url) {
					// true stops the WebView from loading a weixin link itself. Other URLs return
					// false and load in place.
					return weixins(url);
				}
			});
		}
	}
	
	/**
	 * Detaches the WebView from its container before destroying it. Errors while clearing or
	 * destroying are swallowed, so onDestroy still reaches super.
	 */
	private void clearWebView(){
		if(m_group_web != null && m_webView != null){
			m_group_web.removeView(m_webView);
			m_webView.removeAllViews();
			try {
				m_webView.clearHistory();
				m_webView.clearFormData();
				WebViewUtil.clearAllCookies();
				m_webView.destroy();
			} catch (Throwable e) {
				// ignore
			}
		}
	}

    /**
     * 调取微信客户端支付
     * @param url String
     * @return  boolean
     */
    private boolean weixins(String url) {
        // If no app handles the link, the resulting ActivityNotFoundException shows the
        // not-installed toast. Either way the Activity finishes and true is returned, so the
        // WebView does not load the link.
        if(url != null && (url.startsWith("weixins:") || url.startsWith("weixin:"))) {
            try {
                Uri uri = Uri.parse(url);
                url = uri.toString();
                startActivityForResult(new Intent("android.intent.action.VIEW",
                        Uri.parse(url)), 0);
            } catch (Exception e) {
                SDKFrameRecharge.showToast(R.string.frame_weipay_not_installed);
            }
            this.finish();
            return true;
        }
        return false;
    }
	
}
