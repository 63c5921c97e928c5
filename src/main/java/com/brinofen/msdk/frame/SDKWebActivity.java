/*
 * Runs as a standalone full-screen portrait activity that shows one URL in a WebView, with title,
 * back, forward, reload and close controls. startUrl launches it with the URL in the "url" extra.
 * onCreate reads that extra, binds the views, builds the WebView and loads the page. onDestroy
 * removes and destroys the WebView, so here the WebView lives as long as the activity.
 */
package com.brinofen.msdk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.utils.ScreenUtil;
import com.brinofen.msdk.frame.utils.WebViewJsInterface;
import com.brinofen.msdk.frame.utils.WebViewUtil;

public class SDKWebActivity extends Activity {
	private ViewGroup m_group_web = null;
	private WebView m_webView = null;
	private TextView m_textTitle = null;
	private ImageView m_butGoBack = null;
	private ImageView m_butGoForward = null;

	/**
	 * Returns false without starting anything for a null context or a null or empty URL. It
	 * returns true only when startActivity did not throw.
	 */
	public static boolean startUrl(Context context, String url) {
		if ((context != null) && (url != null) && (!url.isEmpty())) {
			try {
				Intent intent = new Intent(context, SDKWebActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenUtil.hideBar(this);
		ScreenUtil.fullScreen(this);
		setContentView(R.layout.ui_sdk_frame_web);

		Intent intent = getIntent();
		if (intent != null) {
			// loadUrl receives this initial value if reading the extra throws.
			String url = "";
			try {
				url = intent.getStringExtra("url");
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// initView must run before initWebView, because initWebView needs the m_group_web it
			// sets.
			initView();
			initWebView();
			if (m_webView != null)
				m_webView.loadUrl(url);
		}
	}

	/**
	 * Portrait is enforced on each resume, before the superclass resume runs.
	 */
	protected void onResume() {
		// Portrait is requested again on every resume, but only when it differs from the current
		// request.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * The WebView is removed and destroyed after the superclass teardown; any cleanup error is
	 * swallowed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		clearWebView();
	}

	/**
	 * Only the close view is null-checked. Back, forward and reload must exist in the layout, or
	 * binding throws.
	 */
	private void initView() {
		m_textTitle = findViewById(R.id.textView_Title);
		m_butGoBack = findViewById(R.id.imageView_goBack);
		m_butGoForward = findViewById(R.id.imageView_goForward);
		View butClose = findViewById(R.id.imageView_close);
		if (butClose != null) {
			butClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SDKWebActivity.this.finish();
				}
			});
		}

		m_group_web = findViewById(R.id.group_web);

		m_butGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_webView.goBack();
			}
		});
		m_butGoForward.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_webView.goForward();
			}
		});
		View butReload = findViewById(R.id.imageView_reload);
		butReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_webView.reload();
			}
		});
	}

	/**
	 * With no web group, m_webView stays null and onCreate skips loading. The 3 top margin is in
	 * pixels.
	 */
	private void initWebView() {
		if (m_group_web != null) {
			m_webView = new WebView(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.topMargin = 3;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			m_webView.setLayoutParams(lp);
			m_group_web.addView(m_webView);

			WebViewUtil.setConfig(m_webView);
			WebViewJsInterface.addJSInterface(m_webView);
			m_webView.setWebViewClient(new WebViewClient() {
				public void doUpdateVisitedHistory(WebView view, String url,
						boolean isReload) {
					SDKWebActivity.this.refreshButton();
				}

				public void onPageFinished(WebView view, String url) {
					if (m_webView.getTitle() != null) {
						m_textTitle.setText(m_webView.getTitle());
					}
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					m_textTitle.setText("Loading...");
					SDKWebActivity.this.refreshButton();
				}

				@SuppressLint("NewApi")
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Cancelling blocks any page with a certificate error.
					handler.cancel();
				}
			});
		}
	}

	private void clearWebView() {
		if ((m_group_web != null) && (m_webView != null)) {
			m_group_web.removeView(m_webView);
			m_webView.removeAllViews();
			try {
				m_webView.clearHistory();
				m_webView.clearFormData();
				WebViewUtil.clearAllCookies();
				WebViewJsInterface.removeJSInterface(m_webView);
				m_webView.destroy();
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Called from the history-update and page-start callbacks. INVISIBLE keeps each button's space
	 * when navigation is not possible.
	 */
	protected void refreshButton() {
		m_butGoBack.setVisibility(m_webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		m_butGoForward.setVisibility(m_webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}
}
