/*
 * Shows a notification's web page in the app's web view fragment, with a bottom bar for
 * commenting, collecting and sharing. The type, id, url, title, content and share_url it uses all
 * come from the launching Intent's extras, so the caller must supply them, as
 * NotificationCenterActivity does for articles. On start it hides delect_layout for type
 * promotion, loads the collected state for logged-in users, and loads the url after H5UrlUtil adds
 * parameters. Collect and send actions from a logged-out user open LoginActivity instead. It also
 * answers the web view, reply dialog and delete popup callbacks.
 */
package com.car.slave.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.homepage.DeleteCommentView;
import com.car.slave.activity.homepage.QuestionCommentedFragment;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.CollectH5;
import com.car.slave.model.CommentH5;
import com.car.slave.model.Share;
import com.car.slave.model.User;
import com.car.slave.request.AddCommentRequest;
import com.car.slave.request.CollectH5Request;
import com.car.slave.request.CollectQuestionRequest;
import com.car.slave.request.CollectRequest;
import com.car.slave.view.ArticleShareView;
import com.car.slave.view.extra.webview.CZLWebView;
import com.car.slave.view.extra.webview.CZLWebViewShare;
import com.car.slave.view.extra.webview.H5UrlUtil;

/**
 * 通知中心h5页面
 */
public class NotificationCenterWebViewActivity extends CzlBaseActivity implements CZLWebView.WebViewLoadListener, QuestionCommentedFragment.refurbishCallBack, DeleteCommentView.CallBack{

	private CZLWebView czlWebview;
	private LinearLayout csLayout;
	private EditText chatContent;
	private Button sendBtn;
	private ImageView collect;
	private ImageView noCollect;
	private ImageView share;
	/**
	 * Set from the Intent in initViewData; the request methods read the type extra again rather
	 * than this field.
	 */
	private String type;
	private RelativeLayout delect_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		init();
	}
	@Override
	public void initView() {
		czlWebview = (CZLWebView) getSupportFragmentManager().findFragmentById(R.id.czlWebview);
		chatContent = (EditText) findViewById(R.id.chatContent);
		csLayout = (LinearLayout) findViewById(R.id.cs_layout);
		sendBtn = (Button) findViewById(R.id.sendMessage);
		collect = (ImageView) findViewById(R.id.collected);
		noCollect = (ImageView) findViewById(R.id.no_collect);
		share = (ImageView) findViewById(R.id.share);
		delect_layout = (RelativeLayout) findViewById(R.id.delect_layout);
		// The watcher swaps the collect/share bar for the send button whenever the box holds
		// non-blank text.
		chatContent.addTextChangedListener(watcher);
	}

	@Override
	public void initViewData() {
		type = getIntent().getStringExtra("type");
		// Only type "promotion" hides delect_layout; any other type, including a missing extra,
		// shows it.
		if ("promotion".equals(type)) {
			delect_layout.setVisibility(View.GONE);
		}else {
			delect_layout.setVisibility(View.VISIBLE);
		}
		// Logged-out users see the not-collected icon without any server call; for logged-in users
		// loadCollectTag sets the icon from the server's flag.
		if (!UserPreferences.getInstance().isLogined(this)) {
			noCollect.setVisibility(View.VISIBLE);
			collect.setVisibility(View.GONE);
		}else {
			loadCollectTag();
		}
		
		// The url extra is passed through H5UrlUtil.urlAppendParameter before loading. Despite its
		// name, shareUrl is separate from the share_url extra used by the share button.
		String shareUrl = getIntent().getStringExtra("url");
		String url = H5UrlUtil.urlAppendParameter(this, shareUrl);
		czlWebview.loadUrl(url);
	}

	@Override
	public void initViewListener() {
		collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the collected icon asks the server to undo the collection.
				cancelQuestionCollect();
			}
		});
		noCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-out tap opens the login screen instead of collecting.
				if (!UserPreferences.getInstance().isLogined(NotificationCenterWebViewActivity.this)) {
					Intent intent = new Intent(NotificationCenterWebViewActivity.this, LoginActivity.class);
					startActivityWithAnim(intent);
				}else {
					collectQuestionDetail();
				}
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!UserPreferences.getInstance().isLogined(NotificationCenterWebViewActivity.this)) {
					Intent intent = new Intent(NotificationCenterWebViewActivity.this, LoginActivity.class);
					startActivityWithAnim(intent);
				}else {
					loadComment();
				}
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share data is read from the Intent when the button is tapped; the popup gets
				// the title, content, share_url and id extras.
				String title = getIntent().getStringExtra("title");
				String content = getIntent().getStringExtra("content");
				String url = getIntent().getStringExtra("share_url");
				String id = getIntent().getStringExtra("id");
				ArticleShareView popView = new ArticleShareView(NotificationCenterWebViewActivity.this, title, content, url, id);
				popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			}
		});
	}
	
	/**
	 * On success it shows the not-collected icon and a toast. No error listener is given, so a
	 * failure leaves the icons as they were.
	 */
	protected void cancelQuestionCollect() {
		String user_id = UserPreferences.getInstance().getUser(this).user_id;
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectQuestionRequest request = new CollectQuestionRequest(this, user_id, id, type);
		request.start("取消收藏", new Response.Listener<CollectRequest>() {

			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.VISIBLE);
				collect.setVisibility(View.GONE);
				Toast.makeText(NotificationCenterWebViewActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	/**
	 * On success it swaps to the collected icon and shows a toast; a failed request changes
	 * nothing here.
	 */
	protected void collectQuestionDetail() {
		String user_id = UserPreferences.getInstance().getUser(this).user_id;
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectQuestionRequest request = new CollectQuestionRequest(this, user_id, id, type);
		request.start("正在收藏", new Response.Listener<CollectRequest>() {

			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.GONE);
				collect.setVisibility(View.VISIBLE);
				Toast.makeText(NotificationCenterWebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
	
	/**
	 * Sends the box text untrimmed, with an empty string as the request's second argument. The box
	 * is not cleared after a successful send.
	 */
	protected void loadComment() {
		String user_id = UserPreferences.getInstance().getUser(this).user_id;
		String content = chatContent.getText().toString();
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		AddCommentRequest request = new AddCommentRequest(this, "", user_id, type, id, content);
		request.start("正在提交", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Toast.makeText(NotificationCenterWebViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	@Override
	public void title(String val) {

	}
	
	/**
	 * Reads user.user_id, so it needs a logged-in user; initViewData calls it only after isLogined
	 * returns true.
	 */
	private void loadCollectTag() {
		User user = UserPreferences.getInstance().getUser(this);
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectH5Request request = new CollectH5Request(this, user.user_id, type, id);
		request.start(new Response.Listener<CollectH5>() {

			@Override
			public void onResponse(CollectH5 response) {
				// A true flag means the item is already collected, so the collected icon shows;
				// false shows the not-collected icon.
				if (response.flag) {
					noCollect.setVisibility(View.GONE);
					collect.setVisibility(View.VISIBLE);
				}else {
					noCollect.setVisibility(View.VISIBLE);
					collect.setVisibility(View.GONE);
				}
			}
		}, null);
	}
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Non-blank text shows the send button in place of cs_layout, and blank text brings
			// cs_layout back. For example, "  " trims to empty, so the send button stays hidden.
			if (!"".equals(chatContent.getText().toString().trim())) {
				csLayout.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
			}else {
				csLayout.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void loadReplay(CommentH5 msg) {
		// Opens the reply dialog for an article comment, with id as the comment id, qaid as the
		// reply id sent by the page, and a blank name. This activity is set as the dialog's
		// callback after show is called.
		QuestionCommentedFragment editNameDialog = new QuestionCommentedFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", msg.id);
		bundle.putString("qaid", msg.replyId);
		bundle.putString("name", "");
		bundle.putString("type", "article");
		editNameDialog.setArguments(bundle);
		editNameDialog.show(getSupportFragmentManager(), "CommentDialogFragment");
		editNameDialog.setmCallBack(this);
	}

	@Override
	public void refurbish() {
		
	}

	@Override
	public void delete(String id) {
		// Shows the delete popup over the whole window for the given comment id and registers this
		// activity as its callback.
		DeleteCommentView popView = new DeleteCommentView(this, id);
		popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		popView.setmCallBack(this);
	}

	@Override
	public void refurbishList() {}

	@Override
	public void shareH5(Share share) {
		// A null share sent by the page is ignored, and no popup opens.
		if (share != null) {
			CZLWebViewShare popView = new CZLWebViewShare(this, share);
			popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		}
		
	}
}
