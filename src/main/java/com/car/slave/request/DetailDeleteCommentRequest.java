/*
 * Sends a POST to account/delete-comment that removes one comment for a user, and maps the JSON
 * reply to a fixed success string or a Volley error. The constructor keeps both ids, getParams
 * turns them into the signed form map, and parseNetworkResponse reads the reply.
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

public class DetailDeleteCommentRequest extends BaseRequest<String> {
    private String userID;
    private String id;

    public DetailDeleteCommentRequest(Context context,String userID ,String id) {
        super(context, Method.POST);
        this.userID = userID;
        this.id = id;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",userID);
        params.put("id",id);
        // addSign is called only after both ids are put, so it works on the finished map.
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"account/delete-comment";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;

        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 when "code" is missing or not a number, so such a reply takes the
            // error branch.
            if(200 == jsonObject.optInt("code")){
                String str = "删除成功";
                result = Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            // Reached when the body does not parse as a JSON object.
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
