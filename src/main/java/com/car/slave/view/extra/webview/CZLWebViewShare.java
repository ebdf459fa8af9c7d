/*
 * A rising share popup for a Share parsed from a web page. It shows only the QQ, WeChat and
 * Moments buttons that the share's channel list allows, sends the share's title, content and link
 * through UmengShareUtil, and dismisses after any result.
 */
package com.car.slave.view.extra.webview;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseRiseAnimPopView;
import com.car.slave.model.Share;
import com.car.slave.util.UmengShareUtil;

/**
 * 分享弹出视图
 */
@SuppressLint("ViewConstructor")
public class CZLWebViewShare extends CzlBaseRiseAnimPopView {

    // share
    private LinearLayout mCircle, mWeixin, mQQ;
    //整个链接
    private Share share;
    private String type;
    private String userId;

    /**
     * The Share is stored before init(...), because initViewData and the click handlers read its
     * fields.
     */
    public CZLWebViewShare(CzlBaseActivity activity, Share share) {
        super(activity);
        this.share = share;
        init(R.layout.view_share);
    }

    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }

    @Override
    public void initView() {
        mCircle = (LinearLayout) findViewById(R.id.circle);
        mWeixin = (LinearLayout) findViewById(R.id.weixin);
        mQQ = (LinearLayout) findViewById(R.id.qq);
    }

    @Override
    public void initViewData() {
        String channels = share.channels;
        // A share with no channel list shows all three buttons.
        if(channels == null){
            channels = "1,2,3";
        }
        // These are substring tests: "1" keeps QQ, "2" keeps WeChat and "3" keeps Moments. For
        // example, "2,3" hides only QQ, and "12" keeps both QQ and WeChat.
        if(!channels.contains("1")){
            mQQ.setVisibility(View.GONE);
        }
        if(!channels.contains("2")){
            mWeixin.setVisibility(View.GONE);
        }
        if(!channels.contains("3")){
            mCircle.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewListener() {
        mCircle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Here content is passed before title, the same order QuestionShareView uses for
                // Moments.
                UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), share.content, share.title, share.url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        // The popup closes whether the share succeeded or not; no result is
                        // recorded.
                        dismiss();
                    }
                });
            }
        });
        mWeixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengShareUtil.getInstance().shareWeiXin(getActivity(), share.title, share.content, share.url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        dismiss();
                    }
                });
            }
        });
        mQQ.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengShareUtil.getInstance().shareQQ(getActivity(), share.title, share.content, share.url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        dismiss();
                    }
                });
            }
        });
    }

}
