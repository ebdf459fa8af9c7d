/*
 * Volley request that either posts a sorted parameter map or performs a GET, then decodes the
 * reply as UTF-8 JSON. Successes and failures both go to one listener. Given a context, a progress
 * dialog appears as soon as the object is built and is dismissed when either result is delivered.
 * Failures become a success=false JSON through DefaultErrorListener, so the listener always
 * receives a JSONObject.
 */
package com.car.slave.utils.request;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.utils.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZJSONRequest extends Request<JSONObject> {

    /** Charset for request. */
    private static final String PROTOCOL_CHARSET = "utf-8";

    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;
    private Dialog mDialog;

    /**
     * Constructors taking params use POST and the others use GET; those without a context show no
     * dialog.
     */
    public ZJSONRequest(String url, TreeMap<String, String> params, Response.Listener<JSONObject> listener) {
        this(null, Method.POST, url, params, listener, null);
    }

    public ZJSONRequest(String url, Response.Listener<JSONObject> listener) {
        this(null, Method.GET, url, null, listener, null);
    }

    public ZJSONRequest(Context context, String url, TreeMap<String, String> params, Response.Listener<JSONObject> listener) {
        this(context, Method.POST, url, params, listener, null);
    }

    public ZJSONRequest(Context context, String url, Response.Listener<JSONObject> listener) {
        this(context, Method.GET, url, null, listener, null);
    }

    public ZJSONRequest(Context context, int method, String url, TreeMap<String, String> params,
                        Response.Listener<JSONObject> listener, Response.ErrorListener erroListener) {
        super(method, url, erroListener);
        // Every instance gets a 20-second timeout and no retries.
        setRetryPolicy(new MyRetryPolicy());
        mParams = params;
        mListener = listener;
        if (context != null) {
            showDialog(context);
        }
    }

    private void showDialog(Context context) {
        mDialog = DialogUtil.getProgressDialog(context);
        mDialog.show();
    }

    @Override
    public void deliverError(VolleyError error) {
        DefaultErrorListener el = new DefaultErrorListener(mListener);
        el.onErrorResponse(error);
        DialogUtil.dismissDialog(mDialog);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        DialogUtil.dismissDialog(mDialog);
        mListener.onResponse(response);

    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> parsedResponse;
        try {
            // UTF-8 is used regardless of response headers. A body that is not a JSON object
            // becomes a ParseError, which reaches the listener with the format-error message.
            String jsonString = new String(response.data, PROTOCOL_CHARSET);
            parsedResponse = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsedResponse = Response.error(new ParseError(e));
        } catch (JSONException jsonException) {
            parsedResponse = Response.error(new ParseError(jsonException));
        }
        return parsedResponse;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

}
