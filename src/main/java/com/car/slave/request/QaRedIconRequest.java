/*
 * Asks notification/qa, with a GET carrying a user id and a date, for a RedIcon and parses the
 * reply's data field into it. Parameters and parsing match the notification/notice request; only
 * the endpoint differs. The constructor keeps both values, getParams signs them as user_id and
 * date, and parseNetworkResponse returns the RedIcon on code 200.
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

public class QaRedIconRequest extends BaseRequest<RedIcon> {
    private String mTime;
    private String usrId;

    public QaRedIconRequest(Context context, String user_id, String time) {
        super(context, Method.GET);
        usrId = user_id;
        this.mTime = time;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", usrId);
        // The time string goes out under date, unchanged from what the caller passed.
        params.put("date", mTime);
        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host() + "notification/qa";
    }

    @Override
    protected Response<RedIcon> parseNetworkResponse(NetworkResponse response) {
        Response<RedIcon> result;
        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // When data is absent, optString hands the parser an empty string.
                RedIcon info = RedIcon.parserFromJson(jsonObject.optString("data"));
                result = Response.success(info,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                // Any code other than 200, including a missing one read as 0, ends here.
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
