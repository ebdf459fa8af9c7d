/*
 * Rising pop-up that shares a link to QQ, WeChat or WeChat Moments. The constructor reads title,
 * content, url and share_channels from the map, and initViewData shows the targets listed in
 * share_channels. Each target click records a TalkingData event and calls the matching
 * UmengShareUtil method with title, content and url. A tag of "QA" picks event ids c5011, c5012
 * and c5013; any other tag picks c6011, c6012 and c6013.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import com.car.slave.R;
import com.car.slave.util.LogUtil;
import com.car.slave.util.TalkingDataUtil;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;

import java.util.Map;

@SuppressLint("ViewConstructor")
public class ShareChoosePopView extends AbstractRiseAnimPopView {
	private LinearLayout mCircle,mWeixin,mQQ;
	private String mAnswer,mQuestion,mUrl,mChannel;
	private String mTag;
	// 分享结果只由UmengShareUtil提示
	private final UmengShareUtil.ShareResultListener shareResult = new UmengShareUtil.ShareResultListener() {
		@Override
		public void result(boolean success) {
		}
	};
	public ShareChoosePopView(AbstractActivity activity,Map<String,String> map,String tag) {
		super(activity);
		// A missing key leaves its field null. A null share_channels leaves every target's
		// visibility as the layout sets it.
		mAnswer=map.get("title");
		mQuestion=map.get("content");
		mUrl=map.get("url");
		mChannel=map.get("share_channels");
		mTag=tag;
		init(R.layout.popview_time_choose);
	}

	@Override
	public View getAnimLayout() {
		return findViewById(R.id.layout);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mCircle = (LinearLayout) findViewById(R.id.circle);
		mWeixin = (LinearLayout) findViewById(R.id.weixin);
		mQQ = (LinearLayout) findViewById(R.id.qq);
	}

	@Override
	public void initViewData() {
		
		LogUtil.v("mChannel-->>"+mChannel);
		// Digit 1 shows QQ, 2 WeChat and 3 Moments, and an empty string shows all three; for
		// example "1,3" shows QQ and Moments.
		if(mChannel!=null){
			  if(containsAny(mChannel,"1")){
				  mQQ.setVisibility(View.VISIBLE);
			  }
			  if(containsAny(mChannel,"2")){
				  mWeixin.setVisibility(View.VISIBLE);
			  }
			  if(containsAny(mChannel,"3")){
				  mCircle.setVisibility(View.VISIBLE);
			  }
			  if("".equals(mChannel)){
				  mQQ.setVisibility(View.VISIBLE);
				  mWeixin.setVisibility(View.VISIBLE);
				  mCircle.setVisibility(View.VISIBLE);
			  }
		  }
	}
	
	/**
	 * Plain substring test, so the digit matches wherever it appears in the string.
	 */
	private boolean containsAny(String str, String searchChars) {

        return str.contains(searchChars);

    }
	@Override
	public void initViewListener() {
		mCircle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("QA".equals(mTag)) {
					TalkingDataUtil.clickEvent(getActivity(), "c5013");
				} else {
					TalkingDataUtil.clickEvent(getActivity(), "c6013");
				}
				// An empty content string is replaced with a default text, and the field keeps
				// that value for later clicks.
				if ("".equals(mQuestion)) {
					mQuestion = "路小助";
				}
				UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), mAnswer, mQuestion, mUrl, R.drawable.blue_share, shareResult);	
			}
		});
		mWeixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if ("QA".equals(mTag)) {
					TalkingDataUtil.clickEvent(getActivity(), "c5012");
				} else {
					TalkingDataUtil.clickEvent(getActivity(), "c6012");
				}
				if ("".equals(mQuestion)) {
					mQuestion = "路小助";
				}
				UmengShareUtil.getInstance().shareWeiXin(getActivity(), mAnswer, mQuestion, mUrl, R.drawable.blue_share, shareResult);	
			}
		});
		mQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("QA".equals(mTag)) {
					TalkingDataUtil.clickEvent(getActivity(), "c5011");
				} else {
					TalkingDataUtil.clickEvent(getActivity(), "c6011");
				}
				if ("".equals(mQuestion)) {
					mQuestion = "路小助";
				}
				UmengShareUtil.getInstance().shareQQ(getActivity(), mAnswer, mQuestion, mUrl, R.drawable.blue_share, shareResult);	
			}
		});
	}

}
