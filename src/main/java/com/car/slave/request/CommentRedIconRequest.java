/*
 * Queries notification/comment for a user and a date with a signed GET, and parses the data field
 * into a RedIcon. CouponRedIconRequest is the same except for its endpoint. A code other than 200
 * becomes an InterfaceError with the server's message.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.RedIcon;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentRedIconRequest extends BaseRequest<RedIcon> {

    private String usrId;
    private String mTime;
    /**
     * Both values are stored as given and are read only when getParams builds the query.
     */
    public CommentRedIconRequest(Context context,String user_id,String time) {
        super(context, Method.GET);
        this.usrId = user_id;
        this.mTime = time;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id",usrId);
        // The time string is sent unchanged under the key date, in whatever format the caller
        // supplied.
        params.put("date",mTime);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "notification/comment";
    }

    @Override
    protected Response<RedIcon> parseNetworkResponse(
            NetworkResponse response) {
        Response<RedIcon> result;
        try {
            JSONObject jsonObject = new JSONObject(new String(response.data));
            if (200 == jsonObject.optInt("code")) {
                // optString gives an empty string when data is missing, and that text is passed to
                // RedIcon.parserFromJson as is.
                RedIcon data = RedIcon.parserFromJson(jsonObject.optString("data"));
                result = Response.success(data,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new InterfaceError(jsonObject
                        .optString("message")));
            }
        } catch (JSONException e) {
            // A reply body that is not valid JSON ends up here as a ParseError.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
