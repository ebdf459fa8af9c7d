/*
 * Updates a user's nickname and avatar with a POST to user/edit and reports a fixed success string
 * or a Volley error. The constructor takes name, picture URL and user id, getParams sends them as
 * nickname, avatar and user_id before signing, and parseNetworkResponse judges the result only by
 * the reply's code.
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

public class PersonalInfoRequest extends BaseRequest<String> {
    private String userId;
    private String nickName;
    private String UserPic;

    /**
     * Constructor order is name, picture URL, user id, unlike the other requests here that take
     * the user id first.
     */
    public PersonalInfoRequest(Context context ,String name,String picUrl,String userID) {
        super(context, Method.POST);
        nickName = name;
        UserPic = picUrl;
        userId = userID;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",userId);
        params.put("nickname",nickName);
        // The picture URL field is sent under avatar.
        params.put("avatar",UserPic);

        addSign(params);
        return params;
    }
    @Override
    public String getUrl() {
        return Constant.host()+"user/edit";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            String json = new String(
                    response.data);

            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // Success yields this fixed message; nothing from the reply body is returned.
                String message = "修改成功";
                result = Response.success(message,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
