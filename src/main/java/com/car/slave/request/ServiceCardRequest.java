/*
 * Fetches a list of IMServiceCardMessage entries with a POST to onlineAdminList, on the base
 * address from Constant.serviceCard rather than Constant.host. The constructor keeps only the user
 * id, getParams signs a map with it, and parseNetworkResponse parses the reply's data field on
 * code 200 or returns an InterfaceError with the server's message.
 */
package com.car.slave.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.application.Constant;
import com.car.slave.im.model.user.IMServiceCardMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCardRequest extends BaseRequest<List<IMServiceCardMessage>> {
    private String userId;

    public ServiceCardRequest(Context context,String userId) {
        super(context, Method.POST);
        this.userId = userId;
    }


    @Override
    public String getUrl() {
        // This is the only request here built on Constant.serviceCard; changing host() does not
        // move it.
        return Constant.serviceCard()+"onlineAdminList";
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("user_id", userId);
        addSign(params);
        return params;
    }

    @Override
    protected Response<List<IMServiceCardMessage>> parseNetworkResponse(NetworkResponse response) {
        Response<List<IMServiceCardMessage>> result;

        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // data goes to the parser as a string, empty when absent.
                List<IMServiceCardMessage> msg_list = IMServiceCardMessage.parserArrayFromJson(jsonObject.optString("data"));
                result = Response.success(msg_list,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            // Catches a body that is not a JSON object.
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
