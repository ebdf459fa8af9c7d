/*
 * Logs a user in by posting mobile number and verification code, signed, to user/login, and
 * returns the User parsed from the reply's data field. The constructor only stores the two inputs.
 * getParams adds them before addSign. parseNetworkResponse turns a body code of 200 into success
 * and anything else into an InterfaceError or a ParseError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.User;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class UserLoginRequest extends BaseRequest<User> {

    //手机号
    private String mobile;
    //验证码
    private String authCode;

    public UserLoginRequest(Context context, String mobile, String authCode) {
        super(context, Method.POST);
        this.mobile = mobile;
        this.authCode = authCode;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("mobile", mobile);
        // The verification code goes out under the key code. This is separate from the code field
        // read from the reply below.
        params.put("code", authCode);

        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "user/login";
    }

    @Override
    protected Response<User> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            // A missing or non-numeric code reads as 0 through optInt, so the login counts as
            // failed and the message text is reported.
            if (200 == code) {
                // optString gives "" when data is absent, leaving that case to
                // User.parserFromJson. Any JSONException it raises is caught as a ParseError.
                User data = User.parserFromJson(jsonObject.optString("data"));
                res = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res = Response.error(new InterfaceError(jsonObject.optString("message")));
            }

        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }
}
