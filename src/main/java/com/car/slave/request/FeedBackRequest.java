/*
 * Submits a user's feedback text with a POST to feedback/add and turns the JSON reply into a fixed
 * thank-you string or a Volley error. The constructor stores the user id and text, getParams
 * places them in the form map before signing, and parseNetworkResponse decides success only from
 * the reply's code field.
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

public class FeedBackRequest extends BaseRequest<String> {
    private String mContent;
    private String userID;

    public FeedBackRequest(Context context,String userID  ,String content) {
        super(context, Method.POST);
        this.userID = userID;
        mContent = content;
    }
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",userID);
        params.put("content",mContent);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"feedback/add";
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> result;
        try {
            // The body bytes are decoded with the platform default charset, since no charset is
            // passed to the String constructor.
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // Success returns this fixed message; no part of the reply's data is read.
                String str = "感谢您的评论";
                result = Response.success(str,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
