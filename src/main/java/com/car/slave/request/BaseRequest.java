/*
 * Shared base for the app's Volley requests. It supplies the common parameters and their MD5
 * signature, puts GET parameters into the URL, checks a cache lifetime counted in minutes before
 * queueing, and hands results to listeners on the main thread. A subclass overrides getUrl,
 * extends getParams and calls addSign, and parses the reply. Callers then call start, which on
 * first use builds one static queue and one delivery shared by every request. deliverResponse and
 * deliverError close the optional progress dialog, and an error with no listener is shown as a
 * toast.
 */
package com.car.slave.request;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.DialogUtil;
import com.car.slave.util.Md5Util;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public abstract class BaseRequest<T> extends Request<T> {

            /**
             * Used to build the queue on the first start, to fill the common parameters, and to
             * show the dialog and the toast.
             */
            private Context context; // 接口请求类对应的Context
            // 请求完成监听器

            private Response.Listener<T> listener;
            // 请求错误监听器
            private Response.ErrorListener errorListener;

            /**
             * Only the start overload that takes a loading message sets this; otherwise it is
             * still null when dismissDialog is called.
             */
            private Dialog dialog;
            // 请求队列
            private static RequestQueue sQueue;
            // 执行队列
            private static ExecutorDelivery sDelivery;


            /**
             * The URL and error listener passed up are null: the address comes from the getUrl
             * override, and errors go through the deliverError override below.
             */
            public BaseRequest(Context context, int method) {
                super(method, null, null);
                this.context = context;
            }

            public Context getContext(){
                return context;
            }

            /**
             * Cache lifetime in minutes that start checks before using a cached reply; the default
             * of 0 always queues the request.
             */
            protected int cacheTime() {
                return 0;
            }

            /**
             * 缓存按接口地址区分（构造时没有传url，Volley默认的键对所有接口都一样）
             */
            @Override
            public String getCacheKey() {
                // The parameters are not part of the key, so requests to one endpoint with
                // different parameters share a single cache entry.
                return getUrl();
            }

            /**
             * 发起接口请求
             *
             * @param listener
             *            请求监听器
             * @param errorListener
             */
            public void start(Response.Listener<T> listener, Response.ErrorListener errorListener) {
                // getGetBody builds a fresh parameter map, so the timestamp and sign logged here
                // can differ from the ones actually sent.
                System.out.println(getClass().getSimpleName() + " start --> "
                        + getUrl() + getGetBody());
                System.out.println("url====>>" + getUrl() + getGetBody());

                // The queue and delivery are static and are built once, from the first caller's
                // context. The delivery posts to the main looper, so a reply served from the cache
                // reaches listeners on the UI thread just like a network reply.
                if (sQueue == null) {
                    sQueue = Volley.newRequestQueue(context, new GetParamsStack());
                    sDelivery = new ExecutorDelivery(new Handler(Looper.getMainLooper()));
                }
                // The listeners must be set before the request is queued or posted, because
                // delivery reads them.
                this.listener = listener;
                this.errorListener = errorListener;



                // 设置自定义缓存策略
                Cache.Entry entry = sQueue.getCache().get(getCacheKey());
                // With a lifetime of 0 minutes, the cache entry read above is ignored and the
                // request goes straight to the queue.
                if (cacheTime() == 0) {
                    sQueue.add(this);

                } else {
                    // Example: with a cacheTime of 1200 minutes, the entry stays fresh while
                    // serverDate + 1200 * 60 * 1000 ms, that is 20 hours after the server's date,
                    // is still later than now.
                    if ((entry != null)
                            && (entry.serverDate + cacheTime() * 60 * 1000 > System
                            .currentTimeMillis())) { // 读取缓存
                        // The cached bytes go through the subclass's own parser, so a fresh entry
                        // gives the same success or error a network reply would; nothing is queued
                        // in this case.
                        Response<T> response = parseNetworkResponse(new NetworkResponse(
                                entry.data, entry.responseHeaders));
                        sDelivery.postResponse(BaseRequest.this, response);

                    } else { // 缓存过期，重新发起网络请求
                        // The entry is stale or missing, so the request goes to the network again.
                        sQueue.add(this);
                    }
                }

            }


    public void start(String loadingMessage, Response.Listener<T> listener, Response.ErrorListener errorListener) {
                // The dialog is shown before the request starts and is closed in deliverResponse
                // or deliverError.
                dialog = DialogUtil.getProgressDialog(getContext(), loadingMessage);
                dialog.show();
                start(listener, errorListener);
            }

            @Override
            protected void deliverResponse(T response) {
                DialogUtil.dismissDialog(dialog);
                // With no listener, the result is dropped once the dialog has closed.
                if (listener != null) {
                    listener.onResponse(response);
                }

            }

            @Override
            public void deliverError(VolleyError error) {
                System.out.println(getClass().getSimpleName()
                        + " deliverError --> " + error);
                DialogUtil.dismissDialog(dialog);
                // A supplied error listener takes over fully; the default toast appears only when
                // no listener was given.
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                } else {
                    showErrorMessage(error);
                }
            }

            // 公用参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A TreeMap keeps its keys sorted, and that sets the order in which getParamsSign
                // joins them. Subclasses put their keys into this same map, so their keys are
                // sorted too.
                final TreeMap<String, String> params = new TreeMap<String, String>();
                // The secret takes part only in the signature; addSign removes it before the map
                // is sent.
                params.put("private_key", Constant.clientSecret());
                // Read anew on each call, so every call to getParams yields a new timestamp and,
                // after addSign, a new sign.
                params.put("timestamp", System.currentTimeMillis() + "");
                params.put("version", CommonUtil.getCurrentVersion(getContext()));
                params.put("channel", CommonUtil.getMetaData(getContext()));
                params.put("device", "android");
                params.put("client_id", UserPreferences.getInstance().getClientId(context));


                return params;
            }

            /**
             * GET请求的参数串，形如"?a=1&b=2"；非GET请求或没有参数时为空串
             */
            public String getGetBody() {
                // Non-GET requests have Volley put these parameters into the request body, so
                // nothing is appended to the URL.
                if (getMethod() != Method.GET) {
                    return "";
                }
                try {
                    // Each call rebuilds and re-signs the parameters through the subclass
                    // override.
                    Map<String, String> params = getParams();
                    if (params == null || params.isEmpty()) {
                        return "";
                    }
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Example: the sorted params {a=1, b=x y} give ?a=1&b=x+y. Keys and values
                        // are UTF-8 URL-encoded, and a null value becomes the text null.
                        sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                                .append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                    }
                    return sb.toString();
                } catch (Exception e) {
                    return "";
                }
            }

            /**
             * getUrl()只给出接口地址，GET参数由这里接到连接的地址后面
             */
            private static class GetParamsStack extends HurlStack {
                /**
                 * Holds the request being performed on the current network thread, so the
                 * rewriter, which receives only a URL, can find it.
                 */
                private static final ThreadLocal<Request<?>> current = new ThreadLocal<Request<?>>();

                GetParamsStack() {
                    super(new UrlRewriter() {
                        @Override
                        public String rewriteUrl(String originalUrl) {
                            // Only BaseRequest instances get their query string appended; any
                            // other request keeps its original URL.
                            Request<?> request = current.get();
                            return request instanceof BaseRequest ? originalUrl + ((BaseRequest<?>) request).getGetBody() : originalUrl;
                        }
                    });
                }

                @Override
                public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                        throws IOException, AuthFailureError {
                    // Set before super.performRequest, which calls the rewriter, and cleared in
                    // finally so a later request on the same thread never sees a stale value.
                    current.set(request);
                    try {
                        return super.performRequest(request, additionalHeaders);
                    } finally {
                        current.remove();
                    }
                }
            }

            // 添加参数签名，并移除private_key
            protected void addSign(Map<String, String> params) {
                // The sign is computed while private_key is still in the map and before sign is
                // added, so the signed string contains the secret but not the sign itself.
                String sign = getParamsSign(params);
                params.put("sign", sign);
                params.remove("private_key");
            }

            private String getParamsSign(Map<String, String> map) {
                // 先判断map是不是空的
                if (map == null || map.size() == 0) {
                    // Maps coming from getParams always hold the common keys, so they never reach
                    // this branch.
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                Set<Map.Entry<String, String>> entries = map.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    // Values are appended raw, not URL-encoded, in the map's iteration order,
                    // which for a TreeMap is sorted key order. Example: {a=1, b=2} gives a=1&b=2&,
                    // and the trailing & is removed before hashing.
                    sb.append(entry.getKey()).append("=").append(entry.getValue())
                            .append("&");
                }
                // 删除最后一个"&"
                sb.delete(sb.length() - 1, sb.length());
                // Returns the lower-case hex MD5 of the joined text.
                return Md5Util.getMD5LowerCase(sb.toString());
            }

            private void showErrorMessage(VolleyError error) {
                String msg = "服务器错误";
                // The classes are compared exactly, so a subclass of any of these errors falls
                // through to the generic server error text.
                if (InterfaceError.class == error.getClass()) {
                    // Shows the server-supplied text that the subclass passed into the
                    // InterfaceError.
                    msg = error.getMessage();
                } else if (ParseError.class == error.getClass()) {
                    msg = "服务端返回格式不对";
                } else if (NoConnectionError.class == error.getClass()) {
                    msg = "当前网络不可用，请检查你的网络设置";
                } else if (TimeoutError.class == error.getClass()) {
                    msg = "连接超时";
                }
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            }

            /**
             * Carries the server's error text when a reply's code is not 200; showErrorMessage
             * shows that text unchanged.
             */
            public static class InterfaceError extends VolleyError {
                private static final long serialVersionUID = 1L;

                public InterfaceError(String exceptionMessage) {
                    super(exceptionMessage);
                }

            }

        }
