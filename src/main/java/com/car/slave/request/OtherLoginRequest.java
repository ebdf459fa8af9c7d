/*
 * Logs a user in with a platform account through a POST to user/login-platform and parses the
 * reply's data field into a User. The constructor stores the platform type, account, avatar,
 * nickname and union id. getParams sends all but the union id on every call, adds the union id
 * only for type 2, then signs. parseNetworkResponse returns the User on code 200.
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

public class OtherLoginRequest extends BaseRequest<User> {
    private int mType;
    private String mAccount;
    private String mAvatar;
    private String mNickName;

    public OtherLoginRequest(Context context,String account, int type,String avatar,String nickname,String unionid) {
        super(context, Method.POST);
        mType = type;
        mAccount = account;
        mAvatar = avatar;
        mNickName = nickname;
        mUnionId = unionid;
    }

    /**
     * Kept for every type but sent only when mType is 2.
     */
    private String mUnionId;
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The int type is sent as text, e.g. 2 becomes "2".
        params.put("type",""+mType);
        params.put("account",mAccount);
        params.put("avatar",mAvatar);
        params.put("nickname",mNickName);
        // For any other type the unionid key is left out of the map entirely.
        if (mType == 2){
            params.put("unionid",mUnionId);
        }
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"user/login-platform";
    }

    @Override
    protected Response<User> parseNetworkResponse(NetworkResponse response) {
        Response<User> result;
        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // optString returns an empty string when data is absent, and that is what
                // User.parserFromJson receives.
                User user = User.parserFromJson(jsonObject.optString("data"));
                result = Response.success(user,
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
