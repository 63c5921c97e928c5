/*
 * Shows a payment result page in a WebView inside a singleton frame. show(url) stores a non-blank
 * URL and shows the frame. onShow then builds a fresh WebView in the web group and loads that URL
 * in embedded mode. onHide detaches and destroys the WebView, clears its history, form data,
 * cookies and JS interface, and drops the references, so reload only acts while the frame is
 * showing.
 */
package com.brinofen.msdk.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.http.SslError;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brinofen.msdk.R;
import com.brinofen.msdk.frame.utils.WebViewJsInterface;
import com.brinofen.msdk.frame.utils.WebViewUtil;
import com.brinofen.msdk.util.StringUtils;

public class SDKFramePayResult extends SDKFrameBasic {

    @SuppressLint("StaticFieldLeak")
    private static SDKFramePayResult m_instance = null;

    public static SDKFramePayResult getInstance() {
        return m_instance;
    }

    public static void instantiate(Activity ac) {
        if (m_instance == null) {
            m_instance = new SDKFramePayResult();
        }
        m_instance.initialize(ac);
    }

    public static void uninstantiate() {
        if (m_instance != null) {
            m_instance.setHide();
        }
        m_instance = null;
    }


    private ViewGroup m_group_web = null;

    // --------------------------------------------------------------------------------------- WebView
    private WebView m_webView = null;

    private String m_url = null;

    /**
     * Ignores a blank URL or a missing instance. The URL must be stored before setShow, because
     * onShow reads m_url to load the page.
     */
    public static void show(String url) {

        if (StringUtils.isBlank(url) || m_instance == null)
            return;

        m_instance.setUrl(url);
        m_instance.setShow();
    }

    /*
    * 隐藏界面
    * */
    public static void hide() {
        if (m_instance != null)
            m_instance.setHide();
    }

    /*
    * 刷新支付结果
    * */
    public static void reload() {
        if (m_instance != null)
            m_instance.Reload();
    }

    //========== begin - Override
    @Override
    protected boolean onCreate() {

        View root = setLayout(R.layout.ui_sdk_frame_pay_result);
        if (root == null)
            return false;

        // Container for the WebView; initWebView and clearWebView both need it, and they skip
        // their work while it is null.
        m_group_web = m_layout.findViewById(R.id.group_web);
        bindView();
        return true;
    }

    @Override
    protected void onShow() {
        loadWeb(m_url);
    }

    @Override
    protected void onHide() {
        clearWebView();
        m_webView = null;

        m_group_web = null;
    }
    //========== end - Override

    //========== begin - bindView
    private void bindView() {
        View backoff = m_layout.findViewById(R.id.imageView_backOff);
        if (backoff != null)
            backoff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Back closes this frame through setHide, the same path the static hide takes.
                    setHide();
                }
            });
    }
    //========== end - bindView

    //==========begin WebView

    // 设置URL
    private void setUrl(String url) {
        m_url = url;
    }

    /**
     * No-op unless a WebView exists, which holds only from a load in onShow until onHide.
     */
    private void Reload() {
        if (m_webView != null)
            m_webView.reload();
    }

    // 加载网页
    private void loadWeb(String url) {
        if (StringUtils.isBlank(url))
            return;

        initWebView();

        if (m_webView != null) {
            // The flag is joined with "&", so the stored URL is expected to carry a query already:
            // ".../result?order=5" loads ".../result?order=5&is_embed=1".
            m_webView.loadUrl(url + "&is_embed=1");
        }

    }

    /** 初始化WEB视图 */
    private void initWebView() {

        if (m_group_web == null || m_activity == null)
            return;

        // A new WebView is made for each load; clearWebView destroys it on hide.
        m_webView = new WebView(m_activity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Fills the group except for a gap of 3 at the top; LayoutParams margins are in pixels,
        // not dp.
        layoutParams.topMargin = 3;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        m_webView.setLayoutParams(layoutParams);

        m_group_web.addView(m_webView);

        // 获取webview设置类并设置
        WebViewUtil.setConfig(m_webView);
        // The JS interface added here is removed again in clearWebView before destroy.
        WebViewJsInterface.addJSInterface(m_webView);


        m_webView.setWebViewClient(new WebViewClient() {

            // 证书错误时拒绝加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error stops the load, since cancel declines to proceed with the
                // page.
                handler.cancel();
            }

        });

    }

    /* 清除浏览器缓存 */
    private void clearWebView() {
        if (m_webView == null)
            return;

        // The view leaves the group before destroy, so no destroyed view stays in the layout.
        if (m_group_web != null)
            m_group_web.removeView(m_webView);

        m_webView.removeAllViews();

        // Cleanup errors are swallowed so that onHide still goes on to null the references.
        try {

            m_webView.clearHistory();
            m_webView.clearFormData();
            WebViewUtil.clearAllCookies();
            WebViewJsInterface.removeJSInterface(m_webView);
            m_webView.destroy();
        } catch (Throwable ignored) {
        }

    }

    //==========end WebView
}
