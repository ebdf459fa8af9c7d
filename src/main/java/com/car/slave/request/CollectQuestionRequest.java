/*
 * Adds an item to the user's collection with a signed GET to account/add-collection and returns
 * the new record. user_id, id and type join the common parameters before signing. On code 200 the
 * data object goes to CollectRequest.parserFromJson, which reads only its id; any other code gives
 * an InterfaceError.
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
 * The result type CollectRequest is the small model class in this package that holds an id, not a
 * request.
 */
public class CollectQuestionRequest extends BaseRequest<CollectRequest> {
    private String userID;
    private String id;
    private String mType;

    public CollectQuestionRequest(Context context, String user_id, String id, String type) {
        super(context, Method.GET);
        this.userID = user_id;
        this.id = id;
        // The type is sent under the key type next to user_id and id.
        mType = type;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userID);
        params.put("id", id);
        params.put("type", mType);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "account/add-collection";
    }

    @Override
    protected Response<CollectRequest> parseNetworkResponse(
            NetworkResponse response) {
        Response<CollectRequest> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // optJSONObject returns null when data is missing or is not an object, and that
                // value is passed on unchanged.
                CollectRequest data = CollectRequest.parserFromJson(jsonObject.optJSONObject("data"));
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
