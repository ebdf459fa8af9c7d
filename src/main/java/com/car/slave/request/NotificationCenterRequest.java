/*
 * Loads one page of a user's notifications with a GET to notification/list and parses the data
 * field into NotificationCenter objects. The constructor keeps user id, page and page size,
 * getParams sends them as user_id, page and pagesize and signs the map, and parseNetworkResponse
 * turns a code of 200 into the list and anything else into an InterfaceError.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.NotificationCenter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterRequest extends BaseRequest<List<NotificationCenter>> {
    private String page;
    private String pageSize;
    private String userId;

    public NotificationCenterRequest(Context context ,String user_id,String page,String page_size) {
        super(context, Method.GET);
        userId = user_id;
        this.page = page;
        pageSize = page_size;
    }


    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",userId);
        params.put("page",page);
        params.put("pagesize",pageSize);

        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"notification/list";
    }

    @Override
    protected Response<List<NotificationCenter>> parseNetworkResponse(NetworkResponse response) {
        Response<List<NotificationCenter>> result;
        try {
            String json = new String(
                    response.data);

            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // The data field is passed as a string: optString gives an empty string when it is
                // absent, and turns an array or object into its JSON text.
                List<NotificationCenter> notifications = NotificationCenter.parserArrayFromJson(jsonObject.optString("data"));
                result = Response.success(notifications,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                // This reply's error text is read from "msg", while the other requests here read
                // "message".
                result = Response.error(new InterfaceError(
                        jsonObject.optString("msg")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
