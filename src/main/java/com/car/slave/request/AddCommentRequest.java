/*
 * Sends a new comment as a signed GET to the account/add-comment endpoint and turns the JSON reply
 * into a fixed success text or an error. The constructor stores the five values, and getParams
 * adds them to the common base parameters before addSign. parseNetworkResponse maps code 200 to
 * success and any other code to an InterfaceError carrying the server's message.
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

public class AddCommentRequest extends BaseRequest<String> {

    private String replyId;
    private String userId;
    private String type;
    private String qaId;
    private String mContent;
    public AddCommentRequest(Context context,
                             String reply_user_id,
                             String user_id,
                             String type,
                             String qaId,
                             String content) {
        // GET, so BaseRequest appends the parameters to the URL as a query string; content is
        // URL-encoded there but signed in raw form.
        super(context, Method.GET);
        this.replyId = reply_user_id;
        this.userId = user_id;
        this.type = type;
        this.qaId = qaId;
        this.mContent = content;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("reply_user_id", replyId);
        params.put("user_id",userId);
        params.put("type",type);
        // The stored qaId goes out under the plain key id.
        params.put("id",qaId);
        params.put("content",mContent);
        // Signing must come after every put: a key added after this call would be sent but not
        // covered by the sign.
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "account/add-comment";
    }

    @Override
    protected Response<String> parseNetworkResponse(
            NetworkResponse response) {
        Response<String> result;
        try {
            // The bytes are decoded with the platform default charset, and text that is not JSON
            // lands in the catch below as a ParseError.
            JSONObject jsonObject = new JSONObject(new String(response.data));
            // optInt gives 0 when code is missing or not numeric, so such replies take the error
            // branch.
            if (200 == jsonObject.optInt("code")) {
                String data = "评论成功";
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
