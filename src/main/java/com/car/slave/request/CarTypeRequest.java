/*
 * Loads the car types of one series with a signed GET to car/type, sending the stored id as
 * series_id. On code 200 the whole reply goes to CarTypeCategory.parserArrayFromJson. Any other
 * code gives an InterfaceError carrying the server's message, and text that is not JSON gives a
 * ParseError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.activity.car.model.CarTypeCategory;
import com.car.slave.application.Constant;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarTypeRequest  extends BaseRequest<List<CarTypeCategory>> {

    private String mCarStyeId;
    /**
     * There is no cacheTime override, so start always sends this request to the network rather
     * than serving it from the cache.
     */
    public CarTypeRequest(Context context,String carStyeId) {
        super(context, Method.GET);
        this.mCarStyeId = carStyeId;
    }



    @Override
    public String getUrl() {
        return Constant.host() + "car/type";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The field mCarStyeId is sent under the key series_id and is signed along with the common
        // parameters.
        params.put("series_id", mCarStyeId);
        addSign(params);
        return params;
    }

    @Override
    protected Response<List<CarTypeCategory>> parseNetworkResponse(
            NetworkResponse response) {
        Response<List<CarTypeCategory>> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // The whole envelope object is passed to the parser, not only its data field.
                List<CarTypeCategory> data = CarTypeCategory.parserArrayFromJson(jsonObject);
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
