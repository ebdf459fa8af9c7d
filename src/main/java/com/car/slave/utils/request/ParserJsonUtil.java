/*
 * Checks the success flag of a server reply and, on failure, shows its message in a toast.
 */
package com.car.slave.utils.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Json 数据解析
 */
public class ParserJsonUtil {

    /**
     * A missing success key counts as failure. Posting the toast to the main looper lets this be
     * called from any thread; e.g. {success:false, message:m} shows m and returns false.
     */
    public static boolean isSuccess(final Context context, final JSONObject rootJsonObj) {
        boolean flag = true;
        if (!rootJsonObj.optBoolean("success")) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, rootJsonObj.optString("message"), Toast.LENGTH_SHORT)
                            .show();
                }
            };
            new Handler(Looper.getMainLooper()).post(run);
            flag = false;
            JSONObject obj = rootJsonObj.optJSONObject("data");
            if (obj != null) {
                obj.optBoolean("not_logined");
            }
        }
        return flag;
    }

}
