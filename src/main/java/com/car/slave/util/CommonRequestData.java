/*
 * Builds a signed POST request for an SMS verification code and queues it on the application's
 * shared Volley request queue, so the listener is called later with the JSON reply.
 */
package com.car.slave.util;

import com.android.volley.Response;
import com.car.slave.application.Constant;
import com.car.slave.application.CzlApplication;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;

import org.json.JSONObject;

import java.util.TreeMap;

/**
 * 几个界面共用的接口请求
 */
public class CommonRequestData {

	/**
	 * 请求发送短信验证码，结果交给listener
	 * 
	 * @param type
	 *            验证码用途，原样作为type参数发送（登录界面用2）
	 */
	public static void sendSMS(String mobile, int type, Response.Listener<JSONObject> listener) {
		String url = Constant.host() + "sendSms";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("telephone", mobile);
		params.put("type", String.valueOf(type));
		// RequestUtil returns a new sorted map carrying a sign over telephone and type, and uses
		// url only for its debug log.
		ZJSONRequest request = new ZJSONRequest(url, RequestUtil.getRequestPostParams(url, params), listener);
		CzlApplication.getInstance().requestQueue.add(request);
	}
}
