/*
 * Asks the software/update endpoint about an update for one user with a signed GET and turns the
 * reply into a SoftUpdate. getParams adds the user id before signing. parseNetworkResponse passes
 * the data field to SoftUpdate.parserFromJson when the reply's code is 200. Otherwise it turns the
 * message into an InterfaceError, and malformed JSON into a ParseError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.SoftUpdate;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新
 */
public class SoftUpdateRequest extends BaseRequest<SoftUpdate> {


    private String userID;
    public SoftUpdateRequest(Context context, String userID) {
        super(context, Method.GET);

        this.userID = userID;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        // The user id is the only parameter this request adds. addSign runs after it so the id is
        // already in the map.
        params.put("user_id", userID);
        addSign(params);

        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "software/update";
    }

    @Override
    protected Response<SoftUpdate> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            if (200 == code) {
                // optString hands over "" when data is absent, so that case is left to
                // SoftUpdate.parserFromJson. Any JSONException it throws is caught below and
                // reported as a ParseError.
                SoftUpdate data = SoftUpdate.parserFromJson(jsonObject.optString("data"));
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
