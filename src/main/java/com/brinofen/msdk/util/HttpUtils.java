/*
 * Runs HTTP GET and POST requests on a new background thread and hands the status code and body to
 * a Callback through a Handler made on the calling thread. Every public httpGet and httpPost
 * overload goes through threadDoUrl. When asked to, threadDoUrl tells registered IEvent listeners
 * onStart before the request and onFinish after the callback. doUrl does the blocking work: it
 * form-encodes Map parameters via ParamsUtils and adds them to the URL for GET or writes them as
 * the body for POST. Failures never reach the caller as exceptions; they arrive as code -1, or as
 * a non-200 code with null data.
 */
package com.brinofen.msdk.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpUtils {

    /**
     * Get请求方式
     */
    private static final String _GET = "GET";

    /**
     * Post请求方式
     */
    private static final String _POST = "POST";

    /**
     * 参数分隔符
     */
    private static final String PARAMETER_SEPARATOR = "&";

    /**
     * Key_Value分隔符
     */
    private static final String NAME_VALUE_SEPARATOR = "=";

    /**
     * Static and shared by every request; addListener skips null and duplicates, and the notify
     * helpers loop over a copy of it.
     */
    private static final List<IEvent> listenerList = new ArrayList<IEvent>();

    /**
     * Get请求
     * 默认通知参数列表
     *
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpGet(String urlStr, Object params, Callback onResponse) {
        // Overloads without a notify flag notify listeners.
        threadDoUrl(true, urlStr, _GET, params, null, onResponse);
    }

    /**
     * Get请求
     * 默认通知参数列表
     *
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpGet(String urlStr, Object params, Map<String, String> headers, Callback onResponse) {
        threadDoUrl(true, urlStr, _GET, params, headers, onResponse);
    }

    /**
     * Get请求
     *
     * @param notify     是否需要通知监听者
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpGet(boolean notify, String urlStr, Object params, Callback onResponse) {
        threadDoUrl(notify, urlStr, _GET, params, null, onResponse);
    }

    /**
     * Get请求
     *
     * @param notify     是否需要通知监听者
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpGet(boolean notify, String urlStr, Object params, Map<String, String> headers, Callback onResponse) {
        threadDoUrl(notify, urlStr, _GET, params, headers, onResponse);
    }

    /**
     * Post请求
     * 默认通知参数列表
     *
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpPost(String urlStr, Object params, Callback onResponse) {
        // Passes null headers; POST requests always notify listeners.
        httpPost(urlStr, params, null, onResponse);
    }

    /**
     * Post请求
     * 默认通知参数列表
     *
     * @param urlStr     URL完整地址
     * @param params     参数列表
     * @param onResponse 结束回调
     */
    public static void httpPost(String urlStr, Object params, Map<String, String> headers, Callback onResponse) {
        threadDoUrl(true, urlStr, _POST, params, headers, onResponse);
    }


    /**
     * 添加监听接口
     */
    public static void addListener(IEvent event) {
        if (event == null || listenerList.contains(event)) {
            return;
        }

        listenerList.add(event);
    }

    /**
     * 删除监听接口
     */
    public static void delListener(IEvent event) {
        if (event == null) {
            return;
        }

        // Removing a listener that was never added has no effect.
        listenerList.remove(event);
    }

    /**
     * 是否已增加监听接口
     */
    public static boolean isListener(IEvent event) {
        return listenerList.contains(event);
    }


    private static void threadDoUrl(final boolean notify, final String urlStr, final String method, final Object params, final Map<String, String> headers, final Callback onResponse) {

        // Bound to the calling thread's Looper, so the callback and onFinish run on that thread
        // and the caller needs a Looper.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Response response = new Response();
                try {
                    Bundle data = msg.getData();
                    if (data.containsKey("code")) {
                        response.code = data.getInt("code");
                    }
                    // The worker leaves out data when the body was null, so the callback then gets
                    // null data.
                    if (data.containsKey("data")) {
                        response.data = data.getString("data");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (onResponse != null) {
                    onResponse.onResponse(response.code, response.data);
                }

                // onFinish runs after the callback and pairs with the onStart below; if the
                // callback throws, it is skipped.
                if (notify) {
                    onListenerFinish();
                }
            }

        };

        // onStart runs on the calling thread before the worker thread starts.
        if (notify) {
            onListenerStart();
        }

        new Thread() {
            public void run() {
                // The blocking request runs off the calling thread, and its result crosses back as
                // a Bundle holding code and, when present, data.
                Response response = doUrl(urlStr, method, params, headers);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("code", response.code);
                if (response.data != null) {
                    data.putString("data", response.data);
                }
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * http连接地址
     *
     * @param urlStr URL完整地址
     * @param params 请求参数列表
     * @return Response
     */
    private static Response doUrl(String urlStr, String method, Object params, Map<String, String> headers) {
        Response response = new Response();
        HttpURLConnection urlConnection = null;
        InputStreamReader inStream = null;
        try {
            urlStr = StringUtils.trim(urlStr);
            if (StringUtils.isBlank(urlStr) || !(urlStr.toLowerCase().startsWith(("http://").toLowerCase()) || urlStr.toLowerCase().startsWith(("https://").toLowerCase()))) {
                return response;
            }
            String paramsEncoded = "";
            if (params != null) {
                // A Map is form-encoded as UTF-8; any other object is sent as its toString, so a
                // ready-made query string can be passed.
                if (params instanceof Map<?, ?>) {
                    paramsEncoded = urlParamsFormat((Map<String, String>) params, "UTF-8");
                } else {
                    paramsEncoded = params.toString();
                }
            }
            // A blank method counts as GET, which puts the parameters into the URL instead of a
            // body.
            boolean isGet = StringUtils.isBlank(method) || "get".equals(method.toLowerCase());
            String requestUrl = (isGet ? linkUrlParams(urlStr, paramsEncoded) : urlStr);

            URL url = new URL(requestUrl);
            if (null != url) {
                urlConnection = (HttpURLConnection) url.openConnection();
            }

            // A 25-second connect or read timeout throws, and the catch turns it into code -1.
            urlConnection.setConnectTimeout(25000);
            urlConnection.setReadTimeout(25000);


            // HTTPS connections get a new TLS context before any header or body is written.
            if (("https").equals(url.getProtocol().toLowerCase())) {
                setSSLSocketFactory((HttpsURLConnection) urlConnection);
            }

            // Headers with blank names are skipped; for POST, a caller's Content-Type is
            // overwritten by the form type set below.
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (StringUtils.isNotBlank(entry.getKey())) {
                        urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
            }

            // getOutputStream opens the connection itself, so for POST the body is sent first and
            // the later connect call has no further effect.
            if (null != urlConnection && !isGet) {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod(_POST);
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Charset", "utf-8");
                DataOutputStream dop = new DataOutputStream(urlConnection.getOutputStream());
                // The body is the encoded parameter string, empty when params is null.
                dop.write(paramsEncoded.getBytes("UTF-8"));
                dop.flush();
                dop.close();
            }
            urlConnection.connect();
            // 取得返回码
            if (null != urlConnection) {
                response.code = urlConnection.getResponseCode();
            }

            // Only status 200 has its body read; any other code comes back with null data.
            if (response.code == HttpURLConnection.HTTP_OK) {
                inStream = new InputStreamReader(urlConnection.getInputStream());
            }

            if (null != inStream) {
                BufferedReader bufferedReader = new BufferedReader(inStream);
                StringBuffer strBuffer = new StringBuffer();
                String line = "";
                // readLine strips line breaks, so a multi-line body arrives joined without
                // newlines.
                while ((line = bufferedReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                response.data = strBuffer.toString();

            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O failure, replaces the code with -1,
            // and data stays null.
            response.code = -1;
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return for a rejected URL, where the
            // connection is still null.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

        }

        return response;
    }

    public static String urlParamsFormat(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        // Joins pairs as key=value&key=value; entries whose key or value is empty are dropped.
        return ParamsUtils.toString(params, PARAMETER_SEPARATOR, NAME_VALUE_SEPARATOR, charset);

    }

    private static String linkUrlParams(String urlStr, String paramsEncoded) {
        String linkedUrl = StringUtils.trim(urlStr);
        if (StringUtils.isNotBlank(linkedUrl)) {
            if (linkedUrl.contains("?")) {
                if (!linkedUrl.endsWith("?")) {
                    linkedUrl += "&";
                }
            } else {
                linkedUrl += "?";
            }
        }
        paramsEncoded = StringUtils.trim(paramsEncoded);
        if (null != paramsEncoded) {
            linkedUrl += paramsEncoded;
        }
        return linkedUrl;
    }

    /**
     * 为HttpsURLConnection 配置 SSLSocketFactory，使用系统默认的证书校验
     *
     * @param httpsUrl
     * @throws Exception
     */
    private static void setSSLSocketFactory(HttpsURLConnection httpsUrl) throws Exception {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        // Null key and trust managers make init use the platform defaults.
        sslContext.init(null, null, new SecureRandom());
        httpsUrl.setSSLSocketFactory(sslContext.getSocketFactory());

    }

    /**
     * 返回值
     */
    protected static class Response {
        /**
         * Code -1 and null data mean no result; this is what a rejected URL returns unchanged.
         */
        public int code = -1;
        public String data = null;
    }


    /**
     * 网络请求回调
     */
    public interface Callback {

        /**
         * 回调数据
         *
         * @param code 返回代码，200为成功完成
         * @param data 返回数据
         */
        void onResponse(int code, String data);
    }

    /**
     * 监听接口
     */
    public static class IEvent {

        /**
         * 开始执行
         */
        public void onStart() {
        }

        /**
         * 完成执行
         */
        public void onFinish() {
        }

    }

    /**
     * 通知监听者开始执行
     */
    private static void onListenerStart() {
        // Loops over a snapshot so a listener can add or remove listeners inside its callback
        // without breaking the iteration.
        List<IEvent> list = new ArrayList<IEvent>(listenerList);
        for (IEvent listener : list) {
            listener.onStart();
        }
    }

    /**
     * 通知监听者完成执行
     */
    private static void onListenerFinish() {
        List<IEvent> list = new ArrayList<IEvent>(listenerList);
        for (IEvent listener : list) {
            listener.onFinish();
        }
    }
}
