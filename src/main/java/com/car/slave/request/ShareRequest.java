/*
 * Builds a signed POST to the log/share endpoint and turns the JSON reply into a fixed
 * confirmation string or a Volley error. The constructor only stores the four share values.
 * getParams sends them with a constant source of "1". parseNetworkResponse decides success from
 * the body's own code field, not from the HTTP status.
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

public class ShareRequest extends BaseRequest<String> {

    private String userID;
    private String typeId;
    private String type;
    private String to;

    public ShareRequest(Context context, String user_id, String  type_id, String type, String to) {
        super(context, Method.POST);
        this.userID = user_id;
        this.typeId = type_id;
        this.type= type;
        this.to=to;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // Each value goes in as given, so a null argument becomes a null map value. addSign is
        // called only after all five fields are in the map.
        params.put("user_id", userID);
        params.put("type_id", typeId);
        params.put("source",  "1");
        params.put("to", to);
        params.put("type",  type);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "log/share";
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        com.android.volley.Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            // optInt gives 0 when code is missing or not numeric, which takes the error branch. A
            // body that is not a JSON object throws JSONException and ends as a ParseError.
            int code = jsonObject.optInt("code");
            if (200 == code) {
                String result =  "分享成功";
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
