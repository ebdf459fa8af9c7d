/*
 * Lets the user type feedback and send it. A tap on the comment view trims the text and shows a
 * toast if it is empty; otherwise it sends the text with the stored user id through
 * FeedBackRequest. On success it thanks the user and closes the screen.
 */
package com.car.slave.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.FeedBackRequest;

/**
 * 意见反馈
 */
public class FeedBackActivity extends CzlBaseActivity{
	
	private EditText content;
	private TextView comment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		init();
	}
	@Override
	public void initView() {
		content = (EditText) findViewById(R.id.content);
		comment = (TextView) findViewById(R.id.comment);
	}

	@Override
	public void initViewData() {
		
	}

	@Override
	public void initViewListener() {
		comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means whitespace-only input counts as empty and is never sent.
				String mContent = content.getText().toString().trim();
				if("".equals(mContent)){
					Toast.makeText(FeedBackActivity.this, "意见反馈不能为空", Toast.LENGTH_SHORT).show();
				}else{
					submitComment(mContent);
				}
			}
		});
	}
	
	protected void submitComment(String content) {
		String id = UserPreferences.getInstance().getUserId(this);
		FeedBackRequest request = new FeedBackRequest(this, id, content);
		// Only a successful response closes the screen; the error listener passed here is null, so
		// a failed request leaves the typed text in place.
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Toast.makeText(FeedBackActivity.this, "谢谢您的宝贵意见", Toast.LENGTH_SHORT).show();
				finishActivityWithAnim();
			}
		}, null);
	}
}
