/*
 * Fetches the user's own welfare list from welfare/user-list with a signed GET carrying user id
 * and location, and returns it as a list of Coupon. Unlike UserAllWelfareRequest it targets the
 * user-list path, but it parses replies the same way. A 200 reply without a data field fails as a
 * ParseError, and other codes become an InterfaceError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.Coupon;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWelfareRequest extends BaseRequest<List<Coupon>> {

    private String userID;
    private String mLocation;

    public UserWelfareRequest(Context context, String userID, String location) {
        super(context, Method.GET);
        this.userID = userID;
        this.mLocation = location;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "welfare/user-list";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userID);
        // Location is passed through unchanged. Both values are in the map before addSign is
        // called.
        params.put("location", mLocation);

        addSign(params);

        return params;
    }

    @Override
    protected Response<List<Coupon>> parseNetworkResponse(NetworkResponse response) {
        Response res;

        try {
            JSONObject json = new JSONObject(new String(response.data));
            int code = json.optInt("code");
            if (200 == code) {

                // getString, unlike optString, throws when data is missing, so that reply is
                // reported as a ParseError rather than an empty list.
                List<Coupon> coupons = Coupon.parserArrayFromJson(json.getString("data"));

                res = Response.success(coupons, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res = Response.error(new InterfaceError(json.optString("message")));
            }
        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }
}
