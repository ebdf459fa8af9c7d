/*
 * A rising popup that shares a question to QQ, WeChat or WeChat Moments. Each button logs an
 * analytics event, reports the share to the server through loadShare with a channel code, and then
 * hands the title, content and link to UmengShareUtil. The popup dismisses itself once the share
 * returns a result, whether or not it succeeded.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseRiseAnimPopView;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.ShareRequest;
import com.car.slave.util.UmengShareUtil;
import com.tendcloud.tenddata.TCAgent;

/**
 * 分享视图
 */
public class QuestionShareView extends CzlBaseRiseAnimPopView {
	// 分享内容
	private String shareContent;
	private String shareUrl;
	private String mTitle;
	// 资讯ID
	private String qa_id;
	// 分享色块
	private LinearLayout qq;
	private LinearLayout weixin;
	private LinearLayout circle;

	/**
	 * The arguments are stored before init(...) is called, so they are already set for anything
	 * that init triggers.
	 */
	public QuestionShareView(CzlBaseActivity activity, String title, String content, String url,String qaId) {
		super(activity);
		this.shareContent = content;
		this.shareUrl = url;
		mTitle = title;
		this.qa_id = qaId;
		init(R.layout.view_share);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initViewData() {
		// The three buttons are looked up here rather than in initView; initViewListener
		// dereferences them, so it needs this method to have run first.
		qq = (LinearLayout) findViewById(R.id.qq);
		weixin = (LinearLayout) findViewById(R.id.weixin);
		circle = (LinearLayout) findViewById(R.id.circle);
		// Only an exact empty string is replaced by the default title; a null title stays null.
		if("".equals(mTitle)){
			mTitle="车知了";
		}
	}

	@Override
	public void initViewListener() {
		qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The success event is logged on click, before the outcome is known; a failed
				// share adds a separate failed event afterwards.
				TCAgent.onEvent(getActivity(), "C5_qa", "QQ_sucess");
				// The channel codes sent to the server are "2" for QQ, "1" for WeChat and "0" for
				// Moments.
				loadShare("2");
				UmengShareUtil.getInstance().shareQQ(getActivity(), mTitle, shareContent, shareUrl, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        if (!success) {
                        	TCAgent.onEvent(getActivity(), "C5_qa", "QQ_failed");
                        }
                        // Dismissing happens on both success and failure, so the popup never stays
                        // open after a share attempt.
                        dismiss();
                    }
                });
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(getActivity(), "C5_qa", "WX_sucess");
				loadShare("1");
                UmengShareUtil.getInstance().shareWeiXin(getActivity(), mTitle, shareContent, shareUrl, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        if (!success) {
                        	TCAgent.onEvent(getActivity(), "C5_qa", "WX_failed");
                        }
                        dismiss();
                    }
                });
			}
		});
		circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(getActivity(), "C5_qa", "PYQ_sucess");
				loadShare("0");
                // Here shareContent is passed before mTitle, the reverse order of the QQ and
                // WeChat calls.
                UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), shareContent, mTitle, shareUrl, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean success) {
                        if (!success) {
                        	TCAgent.onEvent(getActivity(), "C5_qa", "PYQ_failed");
                        }
                        dismiss();
                    }
                });
			}
		});
		
	}
	
	/**
	 * 统计分享次数
	 */
	protected void loadShare(String tag) {
		String user_id;
		// A user who is not logged in is reported with an empty user id instead of skipping the
		// request.
		if (!UserPreferences.getInstance().isLogined(getActivity())) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(getActivity()).user_id;
		}
		// The request carries the user id, the question id, a fixed "1" and the channel code given
		// by the caller.
		ShareRequest request = new ShareRequest(getActivity(), user_id, qa_id, "1", tag);
		// The response body is ignored and no error listener is given, so a failed report has no
		// effect on the share itself.
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, null);
	}

	@Override
	public View getAnimLayout() {
		return findViewById(R.id.layout);
	}
	
}
