package com.brinofen.msdk.frame.utils;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtil {

	public static void setConfig(WebView webView) {
		setConfig(webView, WebSettings.LOAD_DEFAULT);
	}

	/**
	 * Turns JavaScript and DOM storage on (the page bridge is added right after) and sets the
	 * cache mode, e.g. WebSettings.LOAD_NO_CACHE (2) for the pay pages.
	 */
	public static void setConfig(WebView webView, int cacheMode) {
		if (webView == null) return;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(cacheMode);
	}

	public static void clearAllCookies() {
		CookieManager.getInstance().removeAllCookies(null);
	}
}
