/*
 * Loads the user's comments from comment-message/list with a signed GET and turns a code-200 reply
 * into a list of UserComment. getParams sends the user id and a page size of 1000. On success the
 * data field is parsed. On failure the error text is read from the msg field rather than message.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.activity.personal.model.UserComment;
import com.car.slave.application.Constant;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论
 */
public class UserCommentRequest extends BaseRequest<List<UserComment>> {

    private String userID;

    public UserCommentRequest(Context context, String userId) {
        super(context, Method.GET);

        this.userID = userId;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();

        params.put("user_id", userID);
        // A single page of at most the requested 1000 entries is asked for; no page number is
        // sent.
        params.put("pagesize", "1000");
        addSign(params);

        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "comment-message/list";
    }

    @Override
    protected Response<List<UserComment>> parseNetworkResponse(NetworkResponse response) {
        Response res;

        try {
            JSONObject json = new JSONObject(new String(response.data));
            int code = json.optInt("code");
            if (200 == code) {

                // optString gives "" when data is absent, so that case reaches
                // UserComment.parserArrayFromJson instead of failing here.
                List<UserComment> list = UserComment.parserArrayFromJson(json.optString("data"));

                res = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // optString returns "" when msg is missing, so the InterfaceError then carries
                // empty text.
                res = Response.error(new InterfaceError(json.optString("msg")));
            }
        } catch (JSONException je) {
            res = Response.error(new ParseError(je));
        }
        return res;
    }
}
