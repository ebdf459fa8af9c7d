/*
 * Asks the server to send a verification code to a mobile number through a signed GET to
 * user/auth-code. The number joins the common parameters before signing. The reply becomes a fixed
 * success text on code 200, or an InterfaceError with the server's message otherwise.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCodeRequest extends BaseRequest<String>{


    private String mobile;

    public AuthCodeRequest(Context context, String mobile) {
        super(context, Method.GET);
        this.mobile = mobile;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("mobile", mobile);
        // Called last so that the mobile number is part of the signed string.
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "user/auth-code";
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        Response<String> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // Any code other than 200, including a missing one that optInt reads as 0, is reported
            // as an error.
            if (200 == jsonObject.optInt("code")) {
                String data = "获取验证码成功";
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new InterfaceError(jsonObject
                        .optString("message")));
            }
        } catch (JSONException e) {
            // A reply body that is not valid JSON is reported here as a ParseError rather than as
            // an InterfaceError.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
