/*
 * Shows the question-and-answer page in a progress web view, loading a URL built from
 * Constant.qaUrl() plus the stored user id. Opening the screen clears the stored
 * answer-new-message flag and asks MainActivity to refresh its push indicator, and a new intent
 * delivered to an existing instance does the same. Back presses step back through web history
 * first and leave the screen only when none remains.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.ProgressWebView;

public class AnswerDetailActivity extends AbstractActivity implements ProgressWebView.GetTitle{
	
	private ImageView mBack;
	private TextView mShare;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer_detail);
		init();
		clearNewMessageCount();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		clearNewMessageCount();
	}
	
	/**
	 * Clears the preference flag before refreshing MainActivity, so the refresh sees the cleared
	 * value.
	 */
	private void clearNewMessageCount() {
		UserPreferences.getInstance().setAnswerNewMessage(this, false);
		MainActivity.refreshPushMessage(this);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		mBack=(ImageView) findViewById(R.id.back);
		mShare=(TextView) findViewById(R.id.share);
		mWebView = (WebView) findViewById(R.id.webView);
	}

	@Override
	public void initViewData() {
		((ProgressWebView)mWebView).setGetTitle(this);
		((ProgressWebView)mWebView).setTag("QA");
		// The user id is appended as the only query parameter, so a base of /qa with user id 42
		// loads /qa?user_id=42.
		mWebView.loadUrl(Constant.qaUrl()+"?user_id="+UserPreferences.getInstance().getUser(this).userId);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finishActivityWithAnim();
			}
		});
		
		mShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@Override
	public void getTitle(String title) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				// With no web history left, the screen just finishes when
				// CommonUtil.getRootActivity names some other class. Otherwise this screen is the
				// root, so MainActivity is opened instead of finishing.
				if(CommonUtil.getRootActivity(this)!=this.getClass()){
					finishActivityWithAnim();
				}else{
					CommonUtil.toMainActivity(this);
				}
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * Decodes standard Base64 text into bytes and returns null for null input without calling the
	 * decoder.
	 */
	public  byte[] getdeBASE64inCodec(String text) {
        if (text == null) {
            return null;
        }
        return Base64.decode(text, Base64.DEFAULT);
    }
}
