/*
 * Runs a keyword search with a GET to search, passing the keyword, page and page size, and parses
 * the whole reply into an ArrayList of HomeBaseMessage. getParams puts the three values into the
 * base map under keyword, page and pagesize and signs it. parseNetworkResponse hands the full
 * reply object to HomeBaseMessage.parserSearchArrayFromJson on code 200.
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

public class SearchResultRequest extends BaseRequest<ArrayList<HomeBaseMessage>> {
    private String mContent;
    private String mPage;
    private String mPageSize;

    /**
     * The constructor takes the search text first; it is sent as keyword.
     */
    public SearchResultRequest(Context context ,String content,String page,String page_size) {
        super(context, Method.GET);
        mContent = content;
        mPageSize = page_size;
        mPage = page;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("keyword",mContent);
        params.put("page",mPage);
        params.put("pagesize",mPageSize);

        addSign(params);
        return params;
    }

    @Override
    public String getUrl() {
        return Constant.host()+"search";
    }

    @Override
    protected Response<ArrayList<HomeBaseMessage>> parseNetworkResponse(NetworkResponse response) {
        Response<ArrayList<HomeBaseMessage>> result;

        try {
            String json = new String(
                    response.data);
            JSONObject jsonObject = new JSONObject(json);
            if(200 == jsonObject.optInt("code")){
                // A separate search parser is used, and it receives the whole reply object rather
                // than its data field.
                ArrayList<HomeBaseMessage> results = HomeBaseMessage.parserSearchArrayFromJson(jsonObject);
                result = Response.success(results,
                        HttpHeaderParser.parseCacheHeaders(response));
            }else {
                // Other codes become an InterfaceError carrying the message field, or empty text
                // if none.
                result = Response.error(new InterfaceError(
                        jsonObject.optString("message")));
            }
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
}
