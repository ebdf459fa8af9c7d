/*
 * Fetches one page of timeline messages with a GET to timeline/index, filtered by the caller's
 * location, car type id and tag, and turns the reply into a list of HomeBaseMessage. The
 * constructor keeps six strings, getParams maps them to the server's keys and signs the map, and
 * parseNetworkResponse hands the whole reply object to HomeBaseMessage.parserArrayFromJson when
 * the code is 200.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.HomeBaseMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessageRequest extends BaseRequest<List<HomeBaseMessage>> {
    private String mPageSize;
    private String userID;
    private String mLocation;
    private String typeId;
    private String mPage;
    private String mTag;
    /**
     * page precedes pageSize here; swapping them at a call site would swap the two query values.
     */
    public HomeMessageRequest(Context context,String userID,String page,String pageSize,String location,String type_Id,String tag) {
        super(context, Method.GET);
        this.userID = userID;
        mPageSize = pageSize;
        mLocation = location;
        typeId = type_Id;
        mPage = page;
        mTag = tag;
    }


    @Override
    public String getUrl() {
        return Constant.host() + "timeline/index";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("page", mPage);
        params.put("pagesize", mPageSize);
        params.put("user_id", userID);
        params.put("location", mLocation);
        // typeId is sent under car_type_id, not type_id.
        params.put("car_type_id", typeId);
        params.put("tag", mTag);
        addSign(params);
        return params;
    }

    @Override
    protected Response<List<HomeBaseMessage>> parseNetworkResponse(NetworkResponse response) {
        Response<List<HomeBaseMessage>> result;

        try {
            String json = new String(
                    response.data);

            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // Unlike the notification requests, the whole reply object is passed here rather
                // than its data field.
                List<HomeBaseMessage> messages = HomeBaseMessage.parserArrayFromJson(jsonObject);
                result = Response.success(messages,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            // Covers a body that does not parse as a JSON object.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

}
