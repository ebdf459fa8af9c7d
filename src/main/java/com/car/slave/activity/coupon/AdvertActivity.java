/*
 * Shows a web page inside an embedded CZLWebView, taking the URL from the "tag" extra, and reacts
 * to callbacks from that view. The page can set the title bar text. When the page asks to share,
 * the activity posts a share report, opens the shareWeiXinCircle share through UmengShareUtil, and
 * posts a second report if that share succeeds. The on-screen back button and the hardware back
 * key both step back through web history first and close the activity only when there is no
 * history left.
 */
package com.car.slave.activity.coupon;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.CommentH5;
import com.car.slave.model.Share;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.view.extra.webview.CZLWebView;

/**
 * 广告
 */
public class AdvertActivity extends CzlBaseActivity implements CZLWebView.WebViewLoadListener{

    private CZLWebView czlWebview;
    private String h5;
    private ImageView mBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        init();
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        czlWebview = (CZLWebView) getSupportFragmentManager().findFragmentById(R.id.czlWebview);
    }

    @Override
    public void initViewData() {
        if(getIntent().getStringExtra("tag") != null){
            h5 = getIntent().getStringExtra("tag");
        }
        // h5 stays null when the intent carries no "tag" extra.
        czlWebview.loadUrl(h5);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (czlWebview.canGoBack()) {
                    czlWebview.goBack();
                } else {
                    finishActivityWithAnim();
                }
            }
        });

    }

    //接收WebView中传递来的title
    @Override
    public void title(String val) {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(val);
    }

    @Override
    public void loadReplay(CommentH5 msg) {

    }

    //返回键点击回退
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            // Routing the key through the on-screen button keeps both back paths identical, and
            // returning true stops the default finish.
            mBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void delete(String id) {

    }

    @Override
    public void shareH5(final Share share) {
        if (share!=null){
            // A report of type "3" is sent before the share opens, and a report of type "0"
            // follows only after a successful share.
            loadShare("3",share.typeID);
            UmengShareUtil.getInstance().shareWeiXinCircle(AdvertActivity.this,
                    share.content,share.title,share.url,R.drawable.blue_share,
                    new UmengShareUtil.ShareResultListener() {
                        @Override
                        public void result(boolean success) {
                            if (success){
                                loadShareSuccess("0",share.typeID);
                            }
                        }
                    });
        }
    }

    protected void loadShare(String type,String id){
        // An empty user id is sent when nobody is logged in.
        String userID = "";
        if (UserPreferences.getInstance().isLogined(AdvertActivity.this)) {
            userID = UserPreferences.getInstance().getUser(AdvertActivity.this).user_id;
        }

        ShareRequest sendRequest = new ShareRequest(AdvertActivity.this, userID, id, "2", type);
        // The reply body is not read.
        sendRequest.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, null);
    }


    protected void loadShareSuccess(String type,String id){
        String userID = "";
        if (UserPreferences.getInstance().isLogined(AdvertActivity.this)) {
            userID = UserPreferences.getInstance().getUser(AdvertActivity.this).user_id;
        }
        ShareSuccessRequest sendRequest = new ShareSuccessRequest(AdvertActivity.this, userID, id, "2", type);
        sendRequest.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, null);
    }
}
