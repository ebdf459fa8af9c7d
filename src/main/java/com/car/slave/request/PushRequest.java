/*
 * Reports a user and a push client id to user/client-first-active-by-day with a GET, and returns a
 * fixed string when the reply's code is 200 or a Volley error otherwise. The constructor keeps
 * both ids, getParams signs them as user_id and gt_client_id, and parseNetworkResponse reads only
 * code and message.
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

public class PushRequest extends BaseRequest<String> {

    private String userId;

    public PushRequest(Context context,String  user_id ,String client_id) {
        super(context, Method.GET);
        userId = user_id;
        clientId = client_id;
    }
    /**
     * Set by the constructor and sent as gt_client_id.
     */
    private String clientId;

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userId);
        params.put("gt_client_id", clientId);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"user/client-first-active-by-day";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // The success value is a fixed message; the reply's data is not read.
                String str = "访问成功";
                result = Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                // An absent message gives an InterfaceError with empty text.
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
