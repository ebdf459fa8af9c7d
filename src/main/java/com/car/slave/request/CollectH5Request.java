/*
 * Checks a collection state with a signed POST to account/check-collection, sending user_id, type
 * and id, and parses the data field into a CollectH5. Because the method is POST, the parameters
 * travel in the request body rather than the URL. A code other than 200 becomes an InterfaceError
 * carrying the server's message.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.CollectH5;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectH5Request extends BaseRequest<CollectH5> {
    private String userID;
    private String type;
    private String id;

    public CollectH5Request(Context context, String user_id, String type, String id) {
        // POST means the timestamp and sign are created when Volley builds the body.
        super(context, Method.POST);
        this.userID = user_id;
        this.type = type;
        this.id = id;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userID);
        params.put("type", type);
        params.put("id", id);
        // Signed after all three puts, so every value is covered.
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "account/check-collection";
    }

    @Override
    protected Response<CollectH5> parseNetworkResponse(
            NetworkResponse response) {
        Response<CollectH5> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // getString, unlike the optString used in the sibling requests, throws when data
                // is missing, so such a reply becomes a ParseError rather than a success.
                CollectH5 data = CollectH5.parserFromJson(jsonObject.getString("data"));
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new InterfaceError(jsonObject
                        .optString("message")));
            }
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
