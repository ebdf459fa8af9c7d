/*
 * Lets the user share the app through three channels or open the shown link. Each share button
 * logs an analytics event, records an attempt with loadShare("3") and calls the matching share
 * helper method. The helper's result listener then logs a failure event or records success through
 * loadShareSuccess with a channel tag: "0" for circle, "1" for weixin, "2" for QQ. Both recording
 * methods send the user id when logged in and an empty id otherwise. They ignore the response and
 * pass no error listener. The url field is what gets shared, while the mUrl label opens whatever
 * text it displays.
 */
package com.car.slave.activity.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;
import com.tendcloud.tenddata.TCAgent;

/**
 * 分享关于
 */
public class ShareActivity extends CzlBaseActivity {
    private TextView mUrl;
    private LinearLayout mCircle;
    private LinearLayout mWeixin;
    private LinearLayout mQQ;
    /**
     * The QQ and weixin titles hold the same text; mQQcontent is also the description for the
     * weixin share.
     */
    private final String mQQtitle = "车知了--做你身边懂车的朋友";
    private final String mQQcontent = "用车问题专业技师一对一解答，一键提问一分钟响应。  ";
    private final String mWXtitle = "车知了--做你身边懂车的朋友";
    /**
     * This link is passed to all three share calls; the mUrl label is separate, and its displayed
     * text is what the view intent opens.
     */
    private final String url = "http://m.carapp.example/share_app.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        init();
    }

    @Override
    public void initView() {
        mUrl = (TextView) findViewById(R.id.url);
        mCircle = (LinearLayout) findViewById(R.id.circle);
        mWeixin = (LinearLayout) findViewById(R.id.weixin);
        mQQ = (LinearLayout) findViewById(R.id.qq);
    }

    /**
     * Nothing to load; every piece of content on this screen is fixed in code or layout.
     */
    @Override
    public void initViewData() {

    }

    @Override
    public void initViewListener() {
        mUrl.setOnClickListener(new View.OnClickListener() {//直接跳转网页
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The Uri is parsed from the label's current text, and ACTION_VIEW lets the system
                // pick the app that opens it.
                intent.setData(Uri.parse(mUrl.getText().toString()));
                startActivity(intent);
            }
        });

        mCircle.setOnClickListener(new View.OnClickListener() {//朋友圈分享
            @Override
            public void onClick(View v) {
                // The "_sucess" event is logged on click, before the outcome is known; the share
                // result only adds a "_failed" event when it fails.
                TCAgent.onEvent(ShareActivity.this, "C5_invite", "PYQ_sucess");
                // Every channel records its attempt with the same tag "3", so the channel only
                // shows up in the success tag sent later.
                loadShare("3");
                // The circle share passes the fixed short text "车知了" as its description instead of
                // mQQcontent.
                UmengShareUtil.getInstance().shareWeiXinCircle(ShareActivity.this, mWXtitle, "车知了", url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean b) {
                        if (!b){
                            TCAgent.onEvent(ShareActivity.this, "C5_invite", "PYQ_failed");
                        }else{
                            // Tag "0" marks a successful circle share.
                            loadShareSuccess("0");
                        }
                    }
                });
            }
        });
        mWeixin.setOnClickListener(new View.OnClickListener() {//微信分享
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ShareActivity.this, "C5_invite", "WX_sucess");
                loadShare("3");
                UmengShareUtil.getInstance().shareWeiXin(ShareActivity.this, mWXtitle, mQQcontent, url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean b) {
                        if (!b) {
                            TCAgent.onEvent(ShareActivity.this, "C5_invite", "WX_failed");
                        }else{
                            // Tag "1" marks a successful weixin share.
                            loadShareSuccess("1");

                        }
                    }
                });
            }
        });
        mQQ.setOnClickListener(new View.OnClickListener() {//QQ分享
            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ShareActivity.this, "C5_invite", "QQ_sucess");
                loadShare("3");
                // Same pattern as the other two buttons, but it uses mQQtitle and records success
                // with tag "2".
                UmengShareUtil.getInstance().shareQQ(ShareActivity.this, mQQtitle, mQQcontent, url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean b) {
                        if (!b) {
                            TCAgent.onEvent(ShareActivity.this, "C5_invite", "QQ_failed");
                        }else{
                            loadShareSuccess("2");

                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a ShareRequest from the user id, two fixed "0" arguments and the channel tag, then
     * fires it without waiting for anything.
     */
    protected void loadShare(String tag) {
        String user_id;
        // Logged-out users are still recorded, with an empty user id.
        if (!UserPreferences.getInstance().isLogined(this)) {
            user_id = "";
        } else {
            user_id = UserPreferences.getInstance().getUser(this).user_id;
        }
        ShareRequest request = new ShareRequest(this, user_id,  "0", "0", tag);
        // The response is ignored and null is passed as the error listener, so a failed request
        // leaves no trace on screen.
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
             //no toast
            }
        }, null);
    }
    //分享成功记录
    protected void loadShareSuccess(String tag) {
        // Same user id rule as loadShare, but it sends a ShareSuccessRequest, so attempts and
        // successes reach the server as separate records.
        String user_id;
        if (!UserPreferences.getInstance().isLogined(this)) {
            user_id = "";
        } else {
            user_id = UserPreferences.getInstance().getUser(this).user_id;
        }
        ShareSuccessRequest request = new ShareSuccessRequest(this, user_id,  "0", "0", tag);
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //no toast
            }
        }, null);
    }


}
