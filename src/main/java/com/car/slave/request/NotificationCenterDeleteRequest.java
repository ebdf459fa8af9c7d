/*
 * Deletes one notification for a user with a POST to notification/delete and reports the outcome
 * as a fixed success string or a Volley error. Construction stores the user and notification ids,
 * getParams adds them to the base map and signs it, and parseNetworkResponse checks only the
 * reply's code.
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

public class NotificationCenterDeleteRequest extends BaseRequest<String> {
    private String userID;
    private String id;

    public NotificationCenterDeleteRequest(Context context,String userID ,String id) {
        super(context, Method.POST);
        this.userID = userID;
        this.id = id;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",userID);
        params.put("id",id);
        // Signing comes after both puts; any key put later would not be present when addSign runs.
        addSign(params);
        return params;
    }
    @Override
    public String getUrl() {
        return Constant.host()+"notification/delete";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            // A reply with code 200 succeeds with a fixed message; a missing code reads as 0 and
            // fails.
            if(200 == jsonObject.optInt("code")){
                String str = "删除成功";
                result = Response.success(str,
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
