/*
 * Saves edited profile fields with a signed POST to user/edit and reports "保存成功" when the body's
 * code is 200. The constructor stores user id, nickname, avatar and car type id. getParams sends
 * all four, then calls addSign. parseNetworkResponse maps any other code to an InterfaceError with
 * the server's message, and invalid JSON to a ParseError.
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
 * 编辑基本资料
 */
public class UserEditRequest extends BaseRequest<String> {

    private String userID;
    private String nickName;
    private String avatar;
    private String carTypeId;

    public UserEditRequest(Context context, String userId,String nickname,String avatar,String carTypeId) {
        super(context, Method.POST);
        this.userID = userId;
        this.nickName = nickname;
        this.avatar = avatar;
        this.carTypeId = carTypeId;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // All four fields are sent on every call, so a field the caller leaves null goes in as a
        // null value rather than being left out.
        params.put("user_id", userID);
        params.put("nickname", nickName);
        params.put("avatar", avatar);
        // The map keys use snake case (car_type_id) while the fields use camel case, so a renamed
        // field still needs its key kept in step.
        params.put("car_type_id", carTypeId);

        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "user/edit";
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        com.android.volley.Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            // The success text is fixed and does not echo the saved values. A caller wanting the
            // new profile must fetch it again, as UserInfoRequest does.
            if (200 == code) {
                String result =  "保存成功";
                res =  com.android.volley.Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res =  com.android.volley.Response.error(new InterfaceError(jsonObject.optString("message")));
            }

        } catch (JSONException je) {
            res =  com.android.volley.Response.error(new ParseError(je));
        }
        return res;
    }
}
