/*
 * Converts Volley errors into the JSON shape of a failed server reply, a success flag of false
 * plus a message. It passes that JSON to the normal response listener, so callers handle failures
 * in one place.
 */
package com.car.slave.utils.request;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.car.slave.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理服务器端异常
 * 转成JSON,便于进一步处理
 *
 */
public class DefaultErrorListener implements Response.ErrorListener {

    private final Response.Listener<JSONObject> mListener;

    public DefaultErrorListener(Response.Listener<JSONObject> listener) {
        mListener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.e("onErrorResponse %s",error);
        // Classes are compared exactly rather than with instanceof, so a subclass of these errors
        // gets the generic message in the last branch.
        if (ServerError.class == error.getClass()) {//服务器无响应
            mListener.onResponse(createErrorResponseObj("\u670d\u52a1\u5668\u65e0\u54cd\u5e94..."));
        } else if (ParseError.class == error.getClass()) {
            mListener.onResponse(createErrorResponseObj("\u670d\u52a1\u7aef\u8fd4\u56de\u683c\u5f0f\u4e0d\u5bf9..."));
        } else if (NoConnectionError.class == error.getClass()) {
            mListener.onResponse(createErrorResponseObj("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38..."));
        } else {
            mListener.onResponse(createErrorResponseObj("\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u91cd\u65b0\u767b\u5f55\u8d26\u53f7..."));
        }
    }

    /**
     * Both keys are non-null names, so neither put throws and the object always carries success
     * and message.
     */
    private JSONObject createErrorResponseObj(String message) {
        JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("success", false);
            rootObj.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }

}
