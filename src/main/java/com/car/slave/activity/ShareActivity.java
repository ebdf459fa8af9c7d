/*
 * Shows a share screen with a back button, a link text that opens in a viewer, and three share
 * targets. Each target logs a click event and passes fixed texts and the url constant to the
 * UmengShareUtil singleton. Unlike the other activities here, the views are bound in initData, and
 * initView and initViewData are left empty. initViewListener still needs those fields to be set
 * before it runs.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.util.TalkingDataUtil;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.util.structure.AbstractActivity;

/**
 * 分享界面
 */
public class ShareActivity extends AbstractActivity {

    private ImageView mBack;
    private TextView mUrl;

    private LinearLayout mCircle;
    private LinearLayout mWeixin;
    private LinearLayout mQQ;

    /**
     * The QQ title and content are also used by the mWeixin target; only the circle target uses
     * mWXcontent.
     */
    private final String mQQtitle = "中国首家即时汽车问答平台";
    private final String mQQcontent = "用车问题 真人一对一解答 一切问题迎刃而解！  ";

    private final String mWXcontent = "车知了——中国首家即时汽车问答平台 用车问题 皆问车知了";
    /**
     * Every share target sends this same fixed url, whatever mUrl displays.
     */
    private final String url = "http://m.carqa.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        init();
    }

    @Override
    public void initData() {
        mBack = (ImageView) findViewById(R.id.back);
        mUrl = (TextView) findViewById(R.id.url);

        mCircle = (LinearLayout) findViewById(R.id.circle);
        mWeixin = (LinearLayout) findViewById(R.id.weixin);
        mQQ = (LinearLayout) findViewById(R.id.qq);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The link comes from the TextView's current text, which is parsed as a URI and
                // opened with ACTION_VIEW, so the text the layout puts there decides the
                // destination.
                intent.setData(Uri.parse(mUrl.getText().toString()));
                startActivity(intent);
            }
        });

        mCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each target logs its own event code before its share call, so the event is
                // recorded whether or not the share completes.
                TalkingDataUtil.clickEvent(ShareActivity.this, "c4033");
                // The circle share takes one content string plus a fixed title, unlike the two
                // calls below, which take mQQtitle and mQQcontent.
                UmengShareUtil.getInstance().shareWeiXinCircle(ShareActivity.this, mWXcontent, "车知了", url);
            }
        });

        mWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkingDataUtil.clickEvent(ShareActivity.this, "c4032");
                UmengShareUtil.getInstance().shareWeiXin(ShareActivity.this, mQQtitle, mQQcontent, url);
            }
        });

        mQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                TalkingDataUtil.clickEvent(ShareActivity.this, "c4031");
                UmengShareUtil.getInstance().shareQQfriends(ShareActivity.this, mQQtitle, mQQcontent, url);
            }
        });
    }
}
