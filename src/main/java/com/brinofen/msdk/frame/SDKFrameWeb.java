/*
 * Shows a web page inside the SDK frame through one shared instance, with a title, back, forward,
 * reload and close controls and a WebView. The WebView is built fresh when the frame shows and
 * destroyed when it hides. instantiate must run first, because show and hide do nothing while
 * there is no instance. show stores the URL, and onShow loads it. The WebViewClient keeps the
 * title and the navigation buttons in step with the page, and onHide drops every view reference
 * after tearing the WebView down.
 */
package com.brinofen.msdk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.utils.WebViewJsInterface;
import com.brinofen.msdk.frame.utils.WebViewUtil;
import com.brinofen.msdk.util.StringUtils;

public class SDKFrameWeb extends SDKFrameBasic {
	/**
	 * Null until instantiate runs and again after uninstantiate, so show and hide are silent
	 * no-ops in those periods.
	 */
	private static SDKFrameWeb m_instance = null;
	private ViewGroup m_group_web = null;
	private WebView m_webView = null;
	private TextView m_textTitle = null;
	private ImageView m_butGoBack = null;
	private ImageView m_butGoForward = null;
	private ImageView m_butReload = null;
	private ImageView m_butClose = null;
	/**
	 * Set by show and read by onShow; it is not cleared on hide.
	 */
	private String m_url = null;

	public static SDKFrameWeb getInstance() {
		return m_instance;
	}

	public static void show(String url) {
		if (m_instance != null) {
			m_instance.setUrl(url);
			m_instance.setShow();
		}
	}

	public static void hide() {
		if (m_instance != null) {
			m_instance.setHide();
		}
	}

	/**
	 * An existing instance is kept and only re-initialized with the new activity.
	 */
	public static void instantiate(Activity activity) {
		if (m_instance == null) {
			m_instance = new SDKFrameWeb();
		}
		m_instance.initialize(activity);
	}

	/**
	 * Hides the instance before dropping the reference, so a later show does nothing until
	 * instantiate runs again.
	 */
	public static void uninstantiate() {
		if (m_instance != null) {
			m_instance.setHide();
		}
		m_instance = null;
	}

	/**
	 * Views are bound only once the layout exists; a missing layout returns false and leaves every
	 * view field null.
	 */
	protected boolean onCreate() {
		View layout = setLayout(R.layout.ui_sdk_frame_web);
		if (layout == null) {
			return false;
		}
		bindView();
		return true;
	}

	protected void onShow() {
		loadWeb(m_url);
	}

	/**
	 * clearWebView runs first because it needs m_group_web and m_webView to remove and destroy the
	 * WebView. After this, bindView must run again before any button or title is used.
	 */
	protected void onHide() {
		clearWebView();
		m_butGoBack = null;
		m_butGoForward = null;
		m_butReload = null;
		m_butClose = null;
		m_textTitle = null;
		m_group_web = null;
		m_webView = null;
	}

	private void setUrl(String url) {
		this.m_url = url;
	}

	/**
	 * Only the close button is null-checked, so the layout must contain the back, forward and
	 * reload views. Their handlers use whatever m_webView holds at click time.
	 */
	private void bindView() {
		m_textTitle = m_layout.findViewById(R.id.textView_Title);
		m_butGoBack = m_layout.findViewById(R.id.imageView_goBack);
		m_butGoForward = m_layout
				.findViewById(R.id.imageView_goForward);
		m_butReload = m_layout.findViewById(R.id.imageView_reload);
		m_butClose = m_layout.findViewById(R.id.imageView_close);
		if (m_butClose != null) {
			m_butClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					SDKFrameWeb.hide();
				}
			});
		}

		m_group_web = m_layout.findViewById(R.id.group_web);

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
		m_butReload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				m_webView.reload();
			}
		});
	}

	/**
	 * Adds a new WebView to the group on every load and needs bindView to have set m_group_web.
	 * The margin is 3 pixels, since LayoutParams margins are in pixels.
	 */
	private void initWebView() {
		if ((m_group_web != null) && (m_activity != null)) {
			m_webView = new WebView(m_activity);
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
					refreshButton();
				}

				public void onPageFinished(WebView view, String url) {
					if (m_webView.getTitle() != null) {
						m_textTitle.setText(m_webView.getTitle());
					}
				}

				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					m_textTitle.setText("Loading...");
					refreshButton();
				}

				@SuppressLint("NewApi")
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Cancelling stops any page whose certificate check fails from loading.
					handler.cancel();
				}
			});
		}
	}

	/**
	 * The view is detached from its parent before destroy. Any Throwable during cleanup is
	 * swallowed, so onHide still goes on to null the fields.
	 */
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
	 * Needs m_webView to be non-null; it is called only from the client callbacks, while the
	 * WebView exists.
	 */
	protected void refreshButton() {
		// INVISIBLE keeps the button's space, so the title bar does not shift.
		m_butGoBack.setVisibility(m_webView.canGoBack() ? View.VISIBLE : View.INVISIBLE);
		m_butGoForward.setVisibility(m_webView.canGoForward() ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * A blank URL skips both WebView creation and loading, which leaves the web group empty.
	 */
	private void loadWeb(String url) {
		if (!StringUtils.isBlank(url)) {
			initWebView();
			if (m_webView != null)
				m_webView.loadUrl(url);
		}
	}
}
