/*
 * Appends user_id, version and device=android to an H5 address, choosing ? or & depending on
 * whether the address already has a query.
 */
package com.car.slave.view.extra.webview;

import android.content.Context;
import android.text.TextUtils;

import com.car.slave.db.UserPreferences;
import com.car.slave.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * H5页面地址加上公用参数(用户、版本、设备)，页面据此显示自己的评论等
 */
public class H5UrlUtil {

    public static String urlAppendParameter(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // A user who is not logged in still gets user_id= with an empty value.
        String userId = "";
        if (UserPreferences.getInstance().isLogined(context)) {
            userId = UserPreferences.getInstance().getUser(context).user_id;
        }
        StringBuilder sb = new StringBuilder(url);
        // So page.html gets ?user_id= and page.html?x=1 gets &user_id=.
        sb.append(url.contains("?") ? "&" : "?");
        sb.append("user_id=").append(encode(userId));
        sb.append("&version=").append(encode(CommonUtil.getCurrentVersion(context)));
        sb.append("&device=android");
        return sb.toString();
    }

    private static String encode(String value) {
        // A null value, such as a missing user_id or version, becomes an empty parameter instead
        // of the text null.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
