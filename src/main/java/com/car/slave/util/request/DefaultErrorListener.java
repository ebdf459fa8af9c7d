/*
 * Turns any Volley error into an ordinary JSON reply with code 1010 and a message for the user,
 * and passes it to the success listener it was given. Callers therefore handle failures through
 * the same onResponse path as successes. ParserJsonUtil.isSuccess recognises code 1010 and shows
 * that message.
 */
package com.car.slave.util.request;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.car.slave.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口访问监听器定义
 */
public class DefaultErrorListener implements Response.ErrorListener {
    private final Response.Listener<JSONObject> mListener;

    public DefaultErrorListener(final Response.Listener<JSONObject> listener) {
        mListener = listener;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        LogUtil.e("onErrorResponse %s", error);
        final Class<? extends VolleyError> errorClass = error.getClass();
        // Compares exact classes, so a subclass of these error types falls through to the last
        // branch. NoConnectionError and every other type get the same network-unavailable message.
        if (ServerError.class == errorClass) {
            mListener.onResponse(createErrorResponseObj("服务器忙，请稍后再试"));
        } else if (ParseError.class == errorClass){
            mListener.onResponse(createErrorResponseObj("服务端返回格式不对"));
        } else if (NoConnectionError.class == errorClass) {
        	mListener.onResponse(createErrorResponseObj("当前网络不可用，请检查你的网络设置"));
        } else {
        	mListener.onResponse(createErrorResponseObj("当前网络不可用，请检查你的网络设置"));
        }
    }

    private JSONObject createErrorResponseObj(final String message){
        final JSONObject rootObj = new JSONObject();
        try {
            rootObj.put("code",1010) ;
            rootObj.put("message",message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObj;
    }
}
