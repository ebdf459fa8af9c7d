/*
 * Fetches one user's profile from user/view with a signed GET and returns a UserInfo built from
 * the reply's data field. getParams adds only the user id before signing. parseNetworkResponse
 * accepts a body code of 200 as success. Other codes become an InterfaceError with the message
 * text, and JSON syntax problems become a ParseError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.UserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的个人信息
 */
public class UserInfoRequest extends BaseRequest<UserInfo> {

    private String userID;
    public UserInfoRequest(Context context, String userId) {
        super(context, Method.GET);

        this.userID = userId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        // The user id is the only request-specific parameter, and it is put before signing.
        params.put("user_id", userID);
        addSign(params);

        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "user/view";
    }

    @Override
    protected Response<UserInfo> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            if (200 == code) {
                // optString yields "" for a missing data field. Whether that gives an empty
                // UserInfo or an exception is up to UserInfo.parserFromJson, and a JSONException
                // from it ends as a ParseError.
                UserInfo data = UserInfo.parserFromJson(jsonObject.optString("data"));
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
