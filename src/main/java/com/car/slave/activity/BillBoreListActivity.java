/*
 * Shows a web page whose base URL arrives in the launching intent's url extra, with the stored
 * user id appended as the user_id query parameter. The title reported by the progress web view
 * fills the header text. Both the back image and the hardware back key walk back through web
 * history before finishing the activity.
 */
package com.car.slave.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.ProgressWebView;

public class BillBoreListActivity extends AbstractActivity implements ProgressWebView.GetTitle{
	
	private ImageView mBack;
    private WebView mWebView;
    private String url;
    private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_billbore_list);
		init();
	}

	@Override
	public void initData() {
		// The launching intent is expected to carry a url extra, which is read here and used when
		// the page loads.
		url=getIntent().getStringExtra("url");
	}

	@Override
	public void initView() {
		 mBack=(ImageView) findViewById(R.id.back);
		 mWebView = (WebView) findViewById(R.id.webView);
		 mTitle=(TextView) findViewById(R.id.title);
	}

	@Override
	public void initViewData() {
		((ProgressWebView)mWebView).setGetTitle(this);
		((ProgressWebView)mWebView).setTag("BILL");
		mWebView.loadUrl(url+"?user_id="+UserPreferences.getInstance().getUser(this).userId);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (mWebView.canGoBack()){
					mWebView.goBack();
		        }else{
		            finishActivityWithAnim();
		        }
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, whether it navigated the web view or finished the
		// screen, while other keys defer to the superclass.
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				finishActivityWithAnim();
			}
		}else{
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void getTitle(String title) {
		mTitle.setText(title);
	}

}
