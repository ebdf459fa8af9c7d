/*
 * Fetches the tag list from timeline/tag with a signed GET and turns a code-200 reply into an
 * ArrayList of Tab. It takes no caller input beyond the Context. It sends only what BaseRequest
 * supplies plus the signature, and maps error replies to InterfaceError or ParseError like the
 * other requests here.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.Tab;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询标签
 */
public class TabRequest extends BaseRequest<ArrayList<Tab>> {


    public TabRequest(Context context) {
        super(context, Method.GET);

    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        // No request-specific fields exist, so the map holds only the base parameters when it is
        // signed.
        addSign(params);

        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "timeline/tag";
    }

    @Override
    protected Response<ArrayList<Tab>> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            if (200 == code) {
                // The whole reply object is handed to Tab.parserFromJson, not its data field, so
                // that parser must find the list inside the envelope itself.
                ArrayList<Tab> list = Tab.parserFromJson(jsonObject);

                res = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res = Response.error(new InterfaceError(jsonObject.optString("message")));
            }

        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }
}
