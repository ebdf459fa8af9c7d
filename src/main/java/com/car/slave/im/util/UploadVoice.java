/*
 * Uploads a voice recording with a token made for that one file. upload builds a name from the
 * user id and the current time and sends it to the media-token endpoint. On a 200 reply it puts
 * the file under that name plus ".amr". Nothing is cached, so each upload fetches its own token.
 * The reported URL joins the domain and filename from the server reply, not the key the file was
 * stored under.
 */
package com.car.slave.im.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.RequestUtil;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVoice {
    
    /**
     * 上传地址与接口同一设置，每次按当前设置取
     */
    private static UploadManager uploadManager() {
        ServiceAddress up = new ServiceAddress(Constant.host() + "up");
        return new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).build());
    }

    private static RequestQueue requestQueue;

    /**
     * A lazily created Volley queue of its own, separate from QiuniuUtil's, built from the
     * application context.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    private Context context;
    private String filePath;
    private QiuniuUtil.UploadFileCallback ufCallback;
    /**
     * Set by requestToken and read later by uploadFile. A second upload on the same instance
     * replaces it before the first upload has used it.
     */
    private String orginalKey;

    public UploadVoice(Context context, String filePath, QiuniuUtil.UploadFileCallback ufCallback) {
        this.context = context;
        this.filePath = filePath;
        this.ufCallback = ufCallback;
    }

    public void upload() {
        requestToken();
    }

    private void requestToken() {
        // User 42 at millis 1000 gives "421000". It is sent as filename and, with ".amr" added,
        // becomes the stored key.
        orginalKey =  UserPreferences.getInstance().getUser(context).user_id + System.currentTimeMillis();
        String url = Constant.host() + "upload/media-token";

        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("type", "im");
        params.put("filename", orginalKey);

        StringRequest request = new StringRequest(RequestUtil.getRequestGetUrl(url, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // Unlike QiuniuUtil, a non-200 code reports failure directly here.
                    if (obj.optInt("code") == 200) {
                        JSONObject dataObj = obj.optJSONObject("data");
                        String uploadToken = dataObj.optString("upload_token");
                        String fileDoMain = dataObj.optString("file_domain");
                        // This server-given filename, not orginalKey, ends up in the returned URL.
                        String filename = dataObj.optString("filename");
                        uploadFile(uploadToken, fileDoMain, filename);
                    } else {
                        ufCallback.uploadResult(false, null);
                    }
                } catch (JSONException e) {
                    // Malformed JSON also ends in a failure report.
                    ufCallback.uploadResult(false, null);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ufCallback.uploadResult(false, null);
            }
        });
        requestQueue(context).add(request);
    }

    private void uploadFile(String uploadToken, final String fileDoMain, final String filename) {
        // The token comes from the response passed in, not from preferences.
        uploadManager().put(filePath, orginalKey+".amr", uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The URL is fileDoMain, "/" and filename, so domain "d" and name "n" give
                    // "d/n". The key passed to complete is ignored.
                    ufCallback.uploadResult(true, fileDoMain + "/" + filename);
                } else {
                    ufCallback.uploadResult(false, null);
                }
            }
        }, null);
    }
}
