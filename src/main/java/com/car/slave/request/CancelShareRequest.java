/*
 * Cancels a share record with a signed POST to log/cancel-share, sending user_id, type_id and type
 * along with the common parameters. Because the method is POST, BaseRequest leaves the URL
 * unchanged and Volley sends the signed map as the request body. A code of 200 gives a fixed
 * success text, and any other code gives an InterfaceError.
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

public class CancelShareRequest extends BaseRequest<String> {

    private String userID;
    private String typeId;
    private String type;

    public CancelShareRequest(Context context, String user_id, String type_id,String type) {
        // POST means getParams runs when Volley builds the body, so the timestamp and sign are
        // created at send time.
        super(context, Method.POST);
        this.userID = user_id;
        this.typeId = type_id;
        this.type = type;

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userID);
        params.put("type_id", typeId);
        params.put("type",type);
        // Signs after all three puts, so each value is covered by the sign.
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "log/cancel-share";
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        Response<String> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // A missing code reads as 0 and takes the error branch with the server's message.
            if (200 == jsonObject.optInt("code")) {
                String data = "取消成功";
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new InterfaceError(jsonObject
                        .optString("message")));
            }
        } catch (JSONException e) {
            // A reply body that is not valid JSON ends up here as a ParseError.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
