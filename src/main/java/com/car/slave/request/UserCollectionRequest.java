/*
 * Loads a user's collection from account/collection with a signed GET and turns a code-200 reply
 * into an ArrayList of HomeBaseMessage. getParams sends the user id and a page size of 10000 and
 * no page number. parseNetworkResponse hands the whole reply to
 * HomeBaseMessage.parserArrayFromJson and maps failures to InterfaceError or ParseError.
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

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class UserCollectionRequest extends BaseRequest<ArrayList<HomeBaseMessage>> {

    private String userID;

    public UserCollectionRequest(Context context, String userId) {
        super(context, Method.GET);

        this.userID = userId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        params.put("user_id", userID);
        // The page size travels as the string "10000". The request carries no page or offset
        // parameter, so only what fits in that one page is returned.
        params.put("pagesize", "10000");
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "account/collection";
    }

    @Override
    protected Response<ArrayList<HomeBaseMessage>> parseNetworkResponse(NetworkResponse response) {
        Response res;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));

            int code = jsonObject.optInt("code");
            if (200 == code) {
                // The entire reply object, not just data, is passed to the parser, which locates
                // the list itself. UserQuestionRequest uses the same parser the same way.
                ArrayList<HomeBaseMessage> messages = HomeBaseMessage.parserArrayFromJson(jsonObject);

                res = Response.success(messages, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                res = Response.error(new InterfaceError(jsonObject.optString("message")));
            }

        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }
}
