/*
 * Shows a payment page in a full-screen portrait WebView and turns its navigation into a single
 * result. startPay passes the page address in the 'from' extra; onCreate builds the views, then
 * the WebView, then loads the page. URL loads are intercepted: mokylin and mokylins links end the
 * flow as complete or cancelled, and alipay and alipays links are opened through an ACTION_VIEW
 * intent. The close button, the back key, an intercepted link, a return from the external app and
 * a setup failure all end the page through finishResult.
 */
package com.brinofen.msdk.aliapi;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.brinofen.msdk.SDKCode;
import com.brinofen.msdk.core.SDKAPIListener;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.WebViewUtil;
import com.brinofen.msdk.util.StringUtils;

/**
 * 支付宝wap支付
 */
public class AlipayWapDirectActivity extends Activity {

	private TextView m_textTitle;
	private ViewGroup m_group_web;
	private WebView m_webView;
	/**
	 * Set by the first finishResult call; later calls do nothing, so only one result reaches
	 * SDKAPIListener.onAlipayWapDirect.
	 */
	private boolean m_result;

	// 启动一个支付宝wap支付界面
	public static boolean startPay(final Context context, final String url) {
		boolean started = false;
		// A RuntimeException from startActivity is caught and reported as false.
		if (context != null && !StringUtils.isEmpty(url)) {
			try {
				Intent intent = new Intent(context, AlipayWapDirectActivity.class);
				intent.putExtra("from", url);// 传递网页地址
				context.startActivity(intent);
				started = true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return started;
	}

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // 隐藏状态栏
        ScreenUtil.hideBar(this);
        // 全屏显示
        ScreenUtil.fullScreen(this);
        setContentView(R.layout.ui_sdk_frame_web);
        // 获取跳转参数
		String from = null;
		Intent intent = this.getIntent();
		if (intent != null && intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
		}
		// 初始化UI
		initView();
		// 初始化WebView
		if (!StringUtils.isEmpty(from)) {
			// initView must run first, because initWebView only builds the WebView when
			// m_group_web was found.
			this.initWebView();
		}
    	// 加载跳转支付
		if (m_webView != null) {
			m_webView.loadUrl(from);
		} else {
			// Reached when 'from' is empty or the layout has no group_web, since either leaves
			// m_webView null.
			int resultCode = -3; // 内部错误
			String strMsg = getString(R.string.aliapi_alipay_fail);
			finishResult(resultCode, strMsg);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Request code 0 is the intent started by alipays; a non-cancelled return ends the page
	    // with -1, while a cancelled one leaves it open.
	    if (requestCode == 0 && resultCode != Activity.RESULT_CANCELED) {
			int retCode = -1;
	    	String retMsg = getString(R.string.activity_auth_not);
	    	finishResult(retCode, retMsg);
	    }
	}

	@Override
	protected void onResume() {
		// Portrait is forced on every resume, before super.onResume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			// 当前不是竖屏, 自动切换到竖屏
	       	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	    super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the payment as a user cancel (-91); other keys, such as volume, leave it open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int resultCode = SDKCode.Cancel; // 客户主动取消
			String strMsg = getString(R.string.aliapi_alipay_fail_cancel);
			finishResult(resultCode, strMsg);
		}
		// super still runs, so the default back handling can also close the activity; m_result
		// keeps the callback to one call.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Tears down the WebView on every destroy, including after finishResult.
		this.clearWebView();
		super.onDestroy();
	}

	/**
	 * 结束付款
	 * 
	 * @param resultCode
	 * @param msg
	 */
	private void finishResult(final int resultCode, final String msg) {
		if (!m_result) {
			m_result = true;
			// 回调
			SDKAPIListener.onAlipayWapDirect(resultCode, msg, null, null);
			// The payment code is passed straight through as the activity result code.
			setResult(resultCode);
			finish();
		}
	}

	private void initView() {
		// 标题栏
		m_textTitle = findViewById(R.id.textView_Title);
		// 关闭按钮
		View butClose = findViewById(R.id.imageView_close);
    	// The close button is optional in the layout; when present it cancels the payment the same
    	// way as the back key.
    	if(butClose != null){
    		butClose.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				int resultCode = SDKCode.Cancel; // 客户主动取消
    				String strMsg = getString(R.string.aliapi_alipay_fail_cancel);
    				finishResult(resultCode, strMsg);
    			}
    		});
    	}
    	// WebView容器
    	m_group_web = findViewById(R.id.group_web);
	}
	
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void initWebView() {
        if (m_group_web != null) {
        	m_webView = new WebView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            		RelativeLayout.LayoutParams.FILL_PARENT, 
            		RelativeLayout.LayoutParams.FILL_PARENT);
            // Fills the container with a 3-pixel top margin; setConfig is given LOAD_NO_CACHE so
            // the page is not served from the cache.
            params.topMargin = 3;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            m_webView.setLayoutParams(params);
            m_group_web.addView(m_webView);
            // 配置webView参数
            WebViewUtil.setConfig(m_webView, WebSettings.LOAD_NO_CACHE);
            // webView回调函数
            m_webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Shows the page title when there is one; otherwise the 'Loading...' text set
					// in onPageStarted remains.
					if (m_webView.getTitle() != null) {
						m_textTitle.setText(m_webView.getTitle());
					}
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					m_textTitle.setText("Loading...");
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// 证书校验失败时拒绝加载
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

				// Returning true stops the WebView from loading the URL itself. Result links are
				// checked before app links, and any other URL loads normally.
				public boolean shouldOverrideUrl(WebView view, String url) {
					// 付款结果回调
					if (mokylin(url)) return true;
					// 使用支付宝客户端付款的协议处理
					if (alipays(url)) return true;
					return false;
				}
			});
        }
    }

    private void clearWebView() {
		// Removes the view from its container before destroying it; any Throwable during cleanup
		// is swallowed so onDestroy still reaches super.
		if (m_group_web != null && m_webView != null) {
			m_group_web.removeView(m_webView);
			m_webView.removeAllViews();
			try {
				this.m_webView.clearHistory();
				this.m_webView.clearFormData();
				WebViewUtil.clearAllCookies();
				this.m_webView.destroy();
			} catch (Throwable ex) {
			}
		}
	}

	private boolean mokylin(final String url) {
		boolean handled = false;
		// 付款结果回调协议
		if (url != null && (url.startsWith("mokylin:") || url.startsWith("mokylins:"))) {
			String complete = ("ali/complete").toLowerCase(); // 付款完成
			String cancel = ("ali/cancel").toLowerCase(); // 付款取消
			String path = url.substring(url.indexOf("//") + 2, url.length());
			if (path == null || path.isEmpty()) {
				// 不支持的协议
				handled = false;
			} else {
				String lowerPath = path.toLowerCase();
				if (lowerPath.startsWith(complete)) {
					int resultCode = 1005; // 成功
					String strMsg = getString(R.string.aliapi_alipay_complete);
					finishResult(resultCode, strMsg);
					handled = true;
				} else if (lowerPath.startsWith(cancel)) {
					int resultCode = SDKCode.Cancel; // 客户主动取消
					String strMsg = getString(R.string.aliapi_alipay_fail_cancel);
					finishResult(resultCode, strMsg);
					handled = true;
				}
			}
		}
		// A mokylin link with any other path also returns false.
		return handled;
	}

	private boolean alipays(final String url) {
		boolean handled = false;
		if (url != null && (url.startsWith("alipays:") || url.startsWith("alipay:"))) {
			try {
				// 利用Intent打开支付宝
				Uri uri = Uri.parse(url);
				uri.toString();
				// Started with request code 0, so the return from the external app is handled in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivityForResult(intent, 0);
				handled = true;
			} catch (Exception e) {
				// If the intent cannot start, a dialog is shown and the link still counts as
				// handled, so the WebView does not load the alipay URL.
				new AlertDialog.Builder(this).setMessage(getString(R.string.aliapi_alipay_error))
				.setPositiveButton("确定", null).show();
				handled = true;
			}
		}
		return handled;
	}

}
