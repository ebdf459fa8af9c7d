/*
 * Pop-up view that shares an article to QQ, WeChat or WeChat Moments through UmengShareUtil. The
 * constructor stores the title, content, URL and qa_id, then passes view_share to init.
 * initViewData binds the three buttons and initViewListener wires them. Each click logs a TCAgent
 * event and fires a ShareRequest with a per-channel tag, then starts the platform share, whose
 * callback logs failure and dismisses the pop-up.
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

public class ArticleShareView extends CzlBaseRiseAnimPopView {

	private LinearLayout qq;
	private LinearLayout weixin;
	private LinearLayout circle;
	private String shareContent;
	private String shareUrl;
	private String mTitle;
	private String qa_id;

	public ArticleShareView(CzlBaseActivity activity,String title, String content, String url, String qa_id) {
		super(activity);
		shareContent = content;
		shareUrl = url;
		mTitle = title;
		this.qa_id = qa_id;
		init(R.layout.view_share);
	}

	@Override
	public void initView() {

	}

	@Override
	public void initViewData() {
		qq = (LinearLayout) findViewById(R.id.qq);
		weixin = (LinearLayout) findViewById(R.id.weixin);
		circle = (LinearLayout) findViewById(R.id.circle);
		// Only an exact empty string gets the fixed default title; a null title is kept, since
		// "".equals(null) is false.
		if("".equals(mTitle)){
			mTitle = "车知了";
		}
	}

	@Override
	public void initViewListener() {
		// These listeners dereference the fields set in initViewData, so that method must have run
		// first.
		qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The success event is logged on click, before the outcome is known; only failure
				// gets its own event, from the callback.
				TCAgent.onEvent(getActivity(), "C5_article", "QQ_sucess");
				// Channel tags: QQ "2", WeChat "1", Moments "0".
				loadShare("2");
				UmengShareUtil.getInstance().shareQQ(getActivity(), mTitle, shareContent, shareUrl, R.drawable.blue_share,
						new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success)
									TCAgent.onEvent(getActivity(), "C5_article", "QQ_failed");
								// Dismisses whether or not the share succeeded.
								dismiss();
							}
						});
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(getActivity(), "C5_article", "WX_sucess");
				loadShare("1");
				UmengShareUtil.getInstance().shareWeiXin(getActivity(),mTitle, shareContent, shareUrl, R.drawable.blue_share,
						new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success)
									TCAgent.onEvent(getActivity(), "C5_article", "WX_failed");
								dismiss();
							}
						});
			}
		});
		circle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TCAgent.onEvent(getActivity(), "C5_article", "PYQ_sucess");
				loadShare("0");
				UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), shareContent,mTitle, shareUrl, R.drawable.blue_share,
						new UmengShareUtil.ShareResultListener() {
							@Override
							public void result(boolean success) {
								if (!success)
									TCAgent.onEvent(getActivity(), "C5_article", "PYQ_failed");
								dismiss();
							}
						});
			}
		});
	}

	@Override
	public View getAnimLayout() {
		return findViewById(R.id.layout);
	}
	
	
	/**
	 * The record is sent whatever the share's later outcome, and its response is ignored.
	 */
	protected void loadShare(String tag) {


		// A guest sends an empty user id rather than skipping the request.
		String user_id = "";
		if (UserPreferences.getInstance().isLogined(getActivity()))
		user_id = UserPreferences.getInstance()
				.getUser(getActivity()).user_id;

		ShareRequest request = new ShareRequest(getActivity(), user_id,
				qa_id, "5", tag);
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, null);
	}

}
