/*
 * A Volley request that decodes the body as UTF-8 JSON and sends TreeMap params as POST form data,
 * or no params for GET. It can show a progress dialog from construction until delivery. Success
 * and failure both end in the same Response.Listener: errors are turned into a code-1010 JSON
 * object by DefaultErrorListener, and in either case the dialog is dismissed. Each request carries
 * MyRetryPolicy, so it times out after 20 seconds without a retry.
 */
package com.car.slave.util.request;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.car.slave.util.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZJSONRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> mListener;
    private Map<String, String> mParams;
    private static final String PROTOCOL_CHARSET = "utf-8";
    /**
     * Stays null unless one of the Context constructors was used.
     */
    private Dialog mDialog;

    public ZJSONRequest(String url, TreeMap<String,String> params,
            Response.Listener<JSONObject> listener) {
        // No ErrorListener is passed because deliverError is overridden and never calls one.
        this(Method.POST, url, params, listener, null);
    }

    public ZJSONRequest(String url, Response.Listener<JSONObject> listener) {
        this(Method.GET, url, null, listener, null);
    }

    public ZJSONRequest(int method, String url, TreeMap<String,String> params,
                       Response.Listener<JSONObject> listener, Response.ErrorListener erroListener) {
        super(method, url, erroListener);
        // Set in the constructor that all the others chain to, so every request gets the 20
        // second, no-retry policy.
        setRetryPolicy(new MyRetryPolicy());
        this.mParams = params;
        this.mListener = listener;
    }

    // 带context的请求在等待应答时显示进度框
    public ZJSONRequest(Context context, String url, TreeMap<String,String> params,
            Response.Listener<JSONObject> listener) {
        this(Method.POST, url, params, listener, null);
        // The dialog is shown here, before the request is queued; only deliverResponse or
        // deliverError dismiss it.
        showDialog(context);
    }

    public ZJSONRequest(Context context, String url, Response.Listener<JSONObject> listener) {
        this(Method.GET, url, null, listener, null);
        showDialog(context);
    }

    private void showDialog(Context context) {
        if (context != null) {
            mDialog = DialogUtil.getProgressDialog(context);
            mDialog.show();
        }
    }
    
	@Override
	public void deliverError(VolleyError error) {
		// The error reaches mListener as a JSON reply instead of going to the error listener given
		// to super.
		DefaultErrorListener defaultErrorListener = new DefaultErrorListener(mListener);
		defaultErrorListener.onErrorResponse(error);
		DialogUtil.dismissDialog(mDialog);
	}


    @Override
    protected void deliverResponse(JSONObject response) {
        DialogUtil.dismissDialog(mDialog);
        mListener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            // Decodes as UTF-8 whatever the response headers say; a decoding or JSON failure
            // becomes a ParseError, which deliverError maps to the bad-format message.
            String jsonString = new String(response.data, PROTOCOL_CHARSET);
            result = Response.success(new JSONObject(jsonString), HttpHeaderParser
                    .parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
        	result = Response.error(new ParseError(e));
        } catch (JSONException je) {
        	result = Response.error(new ParseError(je));
        }
        return result;
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Comes from the TreeMap given to the constructor, so form fields are encoded in sorted
        // key order; for GET requests it is null.
        return mParams;
    }
}
