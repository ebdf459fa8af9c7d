/*
 * Uploads one image or voice file after making sure a fresh token and file domain are cached for
 * the chosen scope. upload either goes straight to the file upload or first asks the server for a
 * token. The token response handler saves the token and domain, then continues to the upload.
 * Images are decoded, re-encoded as JPEG and shrunk to about 400 KB. Voice files are sent from
 * disk unchanged. The callback gets domain plus key on success, or false with null.
 */
package com.car.slave.im.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.request.RequestUtil;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one file with a token fetched from the app server. Token, domain and token time are
 * cached in the "qiuNiu" preferences per token scope, so "im" and "avatar" keep separate entries.
 */
public class QiuniuUtil {
    
    public enum UploadType {
        IMAGE,VOICE
    }
    
    /**
     * On success the URL is the cached domain, "/", and the stored key. On failure it is null.
     */
    public interface UploadFileCallback {
        void uploadResult(boolean success,String fileUrl);
    }

    /**
     * 上传地址与接口同一设置，每次按当前设置取
     */
    private static UploadManager uploadManager() {
        ServiceAddress up = new ServiceAddress(Constant.host() + "up");
        return new UploadManager(new Configuration.Builder().zone(new Zone(up, up)).build());
    }

    private static RequestQueue sRequestQueue;

    /**
     * One Volley queue shared by every instance, created lazily from the application context so it
     * does not hold on to the caller's context.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }

    private Context context;
    private String filePath;
    private UploadType uploadType;
    /**
     * Null until uploadIM or uploadAvatar assigns it.
     */
    private String tokenScope;
    private UploadFileCallback ufCallback;
    
    public QiuniuUtil(Context context, String filePath,UploadType uploadType,UploadFileCallback ufCallback) {
        this.context = context;
        this.filePath = filePath;
        this.ufCallback = ufCallback;
        this.uploadType = uploadType;
        
    }
    
    /**
     * tokenScope must be set before upload(), since every preference key and the token request
     * depend on it.
     */
    public void uploadIM() {
        this.tokenScope = "im";
        upload();
    }
    
    public void uploadAvatar() {
        this.tokenScope = "avatar";
        upload();
    }
    
    private void upload() {

        // A stale token, or a missing token or domain, forces a server request. Otherwise the
        // cached pair is reused.
        if (isExpires() || TextUtils.isEmpty(getToken()) || TextUtils.isEmpty(getFileDomain())) {
            requestToken();
        } else {
            uploadFile();
        }

    }
    
    private boolean isExpires() {
        // Tokens count as stale after 25 minutes (1500000 ms). With no stored time the default is
        // 0, so the age is the full current clock and the first upload always fetches a token.
        return System.currentTimeMillis() - uploadTokenTime() >= 25*60*1000;
    }
    
    private void requestToken() {
        String url = Constant.host() + "upload/token";

        TreeMap<String, String> params = new TreeMap<String, String>();
        // The scope tells the server which token kind to issue.
        params.put("type",tokenScope);

        StringRequest request = new StringRequest(RequestUtil.getRequestGetUrl(url, params), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Stays null when the code is not 200, so that case also ends in failure.
                String uploadToken = null;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 200) {
                        uploadToken = obj.optJSONObject("data").optString("upload_token");
                        String fileDoMain = obj.optJSONObject("data").optString("file_domain");
                        // Saving must happen before uploadFile, because the upload reads the token
                        // and domain back from preferences rather than from this response.
                        saveUploadToken(uploadToken);
                        saveFileDoMain(fileDoMain);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadToken = null;
                }
                // optString returns an empty string rather than null for a missing field, so only
                // a non-200 code or a JSON parse error reaches the failure branch.
                if (uploadToken == null) {
                    ufCallback.uploadResult(false, null);
                } else{
                    uploadFile();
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

    private void uploadFile() {
        // Any type other than IMAGE is sent as voice.
        if (uploadType == UploadType.IMAGE) {
            uploadImage();
        } else {
            uploadVoice();
        }
    }
    
    private void uploadImage() {

        // The key is the user id, then the current millis, then ".png": user 42 at millis 1000
        // gives "421000.png". The bytes themselves are the JPEG from compressImage.
        String key = UserPreferences.getInstance().getUser(context).user_id + System.currentTimeMillis() + ".png";

        uploadManager().put(compressImage(), key, getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    // The key the handler passes back is joined to the cached domain to form the
                    // public URL.
                    ufCallback.uploadResult(true, getFileDomain() + "/" + key);
                } else {
                    ufCallback.uploadResult(false,null);
                }
            }
        }, null);

    }
    
    private void uploadVoice() {
        // Same key scheme as images with a ".wav" suffix. The file is sent straight from filePath
        // without re-encoding.
        String key = UserPreferences.getInstance().getUser(context).user_id + System.currentTimeMillis() + ".wav";
        uploadManager().put(filePath, key, getToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    ufCallback.uploadResult(true, getFileDomain() + "/" + key);
                } else {
                    ufCallback.uploadResult(false,null);
                }
            }
        }, null);
    }
    
    private byte[] compressImage() {
        Bitmap image = BitmapUtil.getBestBitmapFromFile(filePath, 640, 960);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Re-encodes at falling quality until the integer KB count is at most 400. Anything under
        // 401 KB passes, for example 410000 bytes gives 400. Tries run at 100 again, then 90, 80
        // down to 10, and stop after quality 10 even if the result is still larger.
        while ( baos.toByteArray().length / 1024 > 400) {    
            baos.reset();   
            image.compress(Bitmap.CompressFormat.JPEG, options, baos); 
            if (options -10 > 0) {
                options -= 10; 
            } else {
                break;
            }
        }
        return baos.toByteArray();
    }
    

    private long uploadTokenTime() {
        // Mode 0 is private. The "qiuNiu" file is separate from the default preferences used
        // elsewhere.
        SharedPreferences pre = context.getSharedPreferences("qiuNiu", 0);
        return pre.getLong("uploadTokenTime"+tokenScope, 0);
    }

    private void saveUploadToken(String token) {
        SharedPreferences.Editor editor = context.getSharedPreferences("qiuNiu", 0).edit();
        // The time is the local fetch time that isExpires measures against. It is committed
        // together with the token.
        editor.putLong("uploadTokenTime"+tokenScope, System.currentTimeMillis());
        editor.putString("token"+tokenScope, token).commit();
    }

   
    private void saveFileDoMain(String fileDoMain) {
        SharedPreferences.Editor editor = context.getSharedPreferences("qiuNiu", 0).edit();
        editor.putString("domain"+tokenScope, fileDoMain).commit();
    }

    private String getToken() {
        SharedPreferences pre = context.getSharedPreferences("qiuNiu", 0);
        // Gives an empty string when absent, which upload treats as needing a new token.
        return pre.getString("token"+tokenScope, "");
    }
    

    private String getFileDomain() {
        SharedPreferences pre = context.getSharedPreferences("qiuNiu", 0);
        return pre.getString("domain"+tokenScope, "");
    }

}
