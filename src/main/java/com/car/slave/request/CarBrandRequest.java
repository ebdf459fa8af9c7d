/*
 * Loads the car brand list with a signed GET to car/brand and sends only the common parameters. It
 * is the one request in this group with a non-zero cache time, so start may answer it from
 * Volley's cache without a network call. On code 200 the whole reply object, not just a data
 * field, goes to CarBrandCategory.parserArrayFromJson.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.activity.car.model.CarBrandCategory;
import com.car.slave.application.Constant;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandRequest extends BaseRequest<List<CarBrandCategory>> {


    public CarBrandRequest(Context context) {
        super(context, Method.GET);
    }

    @Override
    protected int cacheTime() {
        // The lifetime is 60 * 20 = 1200 minutes, so a cached reply is reused until 20 hours after
        // the server's date.
        return 60 * 20;
    }


    @Override
    public String getUrl() {
        return Constant.host() + "car/brand";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // There are no extra keys, so the sign covers only the common parameters.
        addSign(params);
        return params;
    }

    @Override
    protected Response<List<CarBrandCategory>> parseNetworkResponse(
            NetworkResponse response) {
        Response<List<CarBrandCategory>> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                List<CarBrandCategory> data = CarBrandCategory.parserArrayFromJson(jsonObject);
                // Debug output of the cache entry built from the reply headers; it does not change
                // the result.
                System.out.println("HttpHeaderParser.parseCacheHeaders(response)" + HttpHeaderParser.parseCacheHeaders(response));
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Any code other than 200, or a missing one, becomes an InterfaceError with the
                // server's message.
                result = Response.error(new InterfaceError(jsonObject
                        .optString("message")));
            }
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
