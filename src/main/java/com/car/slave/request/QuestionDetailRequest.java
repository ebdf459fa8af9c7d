/*
 * Fetches one question's detail with a GET to qa/info and parses the reply's data object into a
 * QuestionDetail. The constructor keeps user id, question id and type, getParams adds them with a
 * fixed page size and signs the map, and parseNetworkResponse returns the parsed detail on code
 * 200 or an InterfaceError otherwise.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.model.QuestionDetail;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailRequest extends BaseRequest<QuestionDetail> {
    private String id;
    private String mType;
    private String userID;
    /**
     * The question id is sent under the key id.
     */
    public QuestionDetailRequest(Context context,String userID, String id, String type) {
        super(context, Method.GET);
        this.id = id;
        mType = type;
        this.userID = userID;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "qa/info";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("id", id);
        params.put("type", mType);
        // Page size is fixed at 1000 rather than taken from the caller, so every request asks for
        // a page size of 1000.
        params.put("pagesize", "1000");
        params.put("user_id",userID);
        addSign(params);
        return params;
    }


    @Override
    protected Response<QuestionDetail> parseNetworkResponse(NetworkResponse response) {
        Response<QuestionDetail> result;

        try {
            String json = new String(
                    response.data);

            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // optJSONObject returns null when data is missing or not an object, and that null
                // is what parserFromJson receives.
                QuestionDetail d = QuestionDetail.parserFromJson(jsonObject.optJSONObject("data"));
                result = Response.success(d,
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
