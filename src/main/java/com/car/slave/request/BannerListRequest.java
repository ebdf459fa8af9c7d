/*
 * Fetches the promotion banner list for a user with a signed GET to promotion/list, and parses the
 * data field into Banner objects. Unlike the sibling requests, it reads the error text from the
 * msg key rather than from message.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.Banner;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerListRequest extends BaseRequest<List<Banner>> {
    private String userID;

    public BannerListRequest(Context context, String user_id) {
        super(context, Method.GET);
        this.userID = user_id;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // A null id is still sent: String.valueOf in getGetBody turns it into the text null, and
        // the sign string does the same.
        params.put("user_id", userID);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "promotion/list";
    }

    @Override
    protected Response<List<Banner>> parseNetworkResponse(
            NetworkResponse response) {
        Response<List<Banner>> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // optString gives an empty string when data is missing, and that text is passed to
                // Banner.parserArrayFromJson as is.
                List<Banner> data = Banner.parserArrayFromJson(jsonObject.optString("data"));
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // The error text comes from msg; if that key is missing, optString gives an empty
                // message.
                result = Response.error(new InterfaceError(jsonObject
                        .optString("msg")));
            }
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
