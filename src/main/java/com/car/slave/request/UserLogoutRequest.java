/*
 * Sends a signed POST to user/logout and returns the fixed text "正在退出登录" when the reply's code
 * field is 200. The constructor takes a single identifier, which getParams sends before signing.
 * Other codes become an InterfaceError with the message text, and JSON that cannot be parsed
 * becomes a ParseError.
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

/**
 * 退出登录
 */
public class UserLogoutRequest extends BaseRequest<String> {

    private String userID;

    public UserLogoutRequest(Context context, String user_id) {
        super(context, Method.POST);
        this.userID = user_id;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The value passed to the constructor as user_id is sent under the key mobile, so callers
        // must pass whatever the endpoint expects under that key.
        params.put("mobile", userID);

        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "user/logout";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            // The success result is a fixed string and carries nothing from the reply body.
            if (200 == code) {
                String result =  "正在退出登录";
                res =  com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res =  Response.error(new InterfaceError(jsonObject.optString("message")));
            }

        } catch (JSONException je) {
            res =  Response.error(new ParseError(je));
        }
        return res;
    }
}
