/*
 * Asks the server to text a verification code to a phone number and, once a response that
 * ParserJsonUtil.isSuccess accepts comes back, shows a short toast saying the code was sent. The
 * POST carries the number plus a purpose flag, and it is queued on the application-wide Volley
 * queue, so sendSMS returns at once and the toast appears later.
 */
package com.car.slave.data;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.application.CzlApplication;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;

import java.util.TreeMap;

import org.json.JSONObject;

public class CommonData {
    public static void sendSMS(final Context context, String telephone, boolean isRegiste) {
        String url = Constant.host() + "sendSms";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("telephone", telephone);
        // The boolean picks the purpose sent to the server: true sends "register", false sends
        // "repassword".
        if (isRegiste) {
            params.put("type", "register");
        } else {
            params.put("type", "repassword");
        }
        ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("验证码%s", response.toString());
                // A response that isSuccess rejects produces no toast here.
                if ( ParserJsonUtil.isSuccess(context, response) ) {
                    Toast.makeText(context, "验证码已发送请注意查收", Toast.LENGTH_SHORT).show();
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
