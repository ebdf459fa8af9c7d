/*
 * Sends a POST to notification/read with a notification id and a user id, and reports a fixed
 * completion string on success or a Volley error with the server's message. getParams puts both
 * ids into the base map and signs it, and parseNetworkResponse looks only at the code field of the
 * reply.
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

public class NotificationStatusRequest extends BaseRequest<String> {
    private String id;
    private String userID;
    /**
     * Parameter order is user id then notification id, the reverse of the field order.
     */
    public NotificationStatusRequest(Context context, String userID ,String id) {
        super(context, Method.POST);
        this.id = id;
        this.userID = userID;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("id",id);
        params.put("user_id",userID);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "notification/read";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            // Only code 200 counts as success; a missing or non-numeric code reads as 0.
            if(200 == jsonObject.optInt("code")){
                String str = "更新完成";
                result = Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            // Catches a body that is not valid JSON.
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
