/*
 * Loads the series of one car brand with a signed GET to car/series, sending the stored id as
 * brand_id. On code 200 the whole reply object goes to CarSeries.parserArrayFromJson. Any other
 * code gives an InterfaceError with the server's message, and text that is not JSON gives a
 * ParseError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.application.Constant;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CarSeriesRequest extends BaseRequest<List<CarSeries>> {

    private String mCarId;
    /**
     * The id is stored as given and is read only when getParams builds the query.
     */
    public CarSeriesRequest(Context context,String carId) {
        super(context, Method.GET);
        this.mCarId = carId;
    }



    /**
     * There is no cacheTime override, so start always puts this request on the queue.
     */
    @Override
    public String getUrl() {
        return Constant.host() + "car/series";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        // The field mCarId is sent under the key brand_id.
        params.put("brand_id", mCarId);
        addSign(params);
        return params;
    }

    @Override
    protected Response<List<CarSeries>> parseNetworkResponse(
            NetworkResponse response) {
        Response<List<CarSeries>> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // The whole envelope object is passed to the parser, not only its data field.
                List<CarSeries> data = CarSeries.parserArrayFromJson(jsonObject);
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
