/*
 * Shows a web page in a CZLWebView fragment, loading the intent's "url" extra with parameters
 * appended by H5UrlUtil, and adds native controls under it: a collect toggle, a comment box and a
 * share button. The intent extras "type" and "id" identify the item in the collect, comment and
 * share requests. The web view calls back through WebViewLoadListener for replies, deletes and
 * shares. The reply dialog and delete popup call refurbish or refurbishList, which reload the page
 * so the change shows. Collecting and commenting send a logged-out user to LoginActivity.
 */
package com.car.slave.activity.search;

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
import com.car.slave.application.SystemFunc;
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
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.view.extra.webview.CZLWebView;
import com.car.slave.view.extra.webview.CZLWebViewShare;
import com.car.slave.view.extra.webview.H5UrlUtil;

public class SearchWebViewActivity extends CzlBaseActivity implements CZLWebView.WebViewLoadListener,
		QuestionCommentedFragment.refurbishCallBack, DeleteCommentView.CallBack {
	private EditText chatContent;
	private LinearLayout csLayout;
	private Button sendBtn;
	private CZLWebView czlWebview;
	/**
	 * The collect and noCollect icons act as one toggle: each handler below shows exactly one of
	 * them.
	 */
	private ImageView collect;
	private ImageView noCollect;
	private ImageView share;
	private String type;
	private RelativeLayout delect_layout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_web_view);
		init();
	}

	@Override
	public void initView() {
		czlWebview = (CZLWebView) getSupportFragmentManager().findFragmentById(
				R.id.czlWebview);
		chatContent = (EditText) findViewById(R.id.chatContent);
		csLayout = (LinearLayout) findViewById(R.id.cs_layout);
		sendBtn = (Button) findViewById(R.id.sendMessage);
		collect = (ImageView) findViewById(R.id.collected);
		noCollect = (ImageView) findViewById(R.id.no_collect);
		share = (ImageView) findViewById(R.id.share);
		delect_layout = (RelativeLayout) findViewById(R.id.delect_layout);

		chatContent.addTextChangedListener(watcher);
	}

	@Override
	public void initViewData() {
		type = getIntent().getStringExtra("type");
		// A "promotion" item hides delect_layout; any other or missing type shows it.
		if ("promotion".equals(type)) {
			delect_layout.setVisibility(View.GONE);
		} else {
			delect_layout.setVisibility(View.VISIBLE);
		}
		// Logged-out users see the uncollected icon without a server query, because the query
		// needs a user id.
		if (!UserPreferences.getInstance().isLogined(this)) {
			noCollect.setVisibility(View.VISIBLE);
			collect.setVisibility(View.GONE);
		} else {
			loadCollectTag();
		}
		String shareUrl = getIntent().getStringExtra("url");
		// This extra is the page to load; the share button uses the separate "share_url" extra.
		String url = H5UrlUtil.urlAppendParameter(this, shareUrl);
		System.out.println("url------======>>" + url);
		czlWebview.loadUrl(url);
	}

	@Override
	public void initViewListener() {
		collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelQuestionCollect();
			}
		});
		noCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserPreferences.getInstance().isLogined(
						SearchWebViewActivity.this)) {
					Intent intent = new Intent(SearchWebViewActivity.this,
							LoginActivity.class);
					startActivityWithAnim(intent);
					return;
				}
				collectQuestionDetail();
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!UserPreferences.getInstance().isLogined(
						SearchWebViewActivity.this)) {
					Intent intent = new Intent(SearchWebViewActivity.this,
							LoginActivity.class);
					startActivityWithAnim(intent);
					return;
				}
				loadComment();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemFunc.hideKeyboard(SearchWebViewActivity.this);
				final String shareTitle = getIntent().getStringExtra("title");
				final String shareIntroduction = getIntent().getStringExtra(
						"introduction");
				final String shareUrl = getIntent().getStringExtra("share_url");
				// The share attempt is reported before the share sheet opens, while
				// loadShareSuccess runs only when the share reports success, so one request goes
				// out per tap and the other only on success.
				loadShare("3");
				UmengShareUtil.getInstance().shareWeiXinCircle(
						SearchWebViewActivity.this, shareIntroduction,
						shareTitle, shareUrl, R.drawable.blue_share,
						new UmengShareUtil.ShareResultListener() {

							@Override
							public void result(boolean success) {
								if (success) {
									loadShareSuccess("0");
								}
							}
						});
			}
		});
	}

	/**
	 * Sends the same request fields as collectQuestionDetail; only the progress text, the icon
	 * state set on success and the toast differ.
	 */
	protected void cancelQuestionCollect() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectQuestionRequest request = new CollectQuestionRequest(this,
				userId, id, type);
		// Only a success listener is passed, so the icons change only after a successful response.
		request.start("取消收藏", new Response.Listener<CollectRequest>() {

			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.VISIBLE);
				collect.setVisibility(View.GONE);
				// A duration of 0 is Toast.LENGTH_SHORT.
				Toast.makeText(SearchWebViewActivity.this, "取消收藏", 0).show();
			}
		}, null);

	}

	protected void collectQuestionDetail() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectQuestionRequest request = new CollectQuestionRequest(this,
				userId, id, type);
		request.start("正在收藏", new Response.Listener<CollectRequest>() {

			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.GONE);
				collect.setVisibility(View.VISIBLE);
				Toast.makeText(SearchWebViewActivity.this, "收藏成功", 0).show();
			}
		}, null);
	}

	/**
	 * Reached only from sendBtn, which the watcher shows only when the text is not blank; the
	 * content is sent as typed, without trimming.
	 */
	protected void loadComment() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		String content = chatContent.getText().toString();
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		AddCommentRequest request = new AddCommentRequest(this, "", userId,
				type, id, content);
		request.start("正在提交", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Toast.makeText(SearchWebViewActivity.this, "提交成功", 0).show();
				// Reloading lets the page show the new comment; clearing the box then fires the
				// watcher, which swaps sendBtn back for csLayout.
				czlWebview.reloading();
				chatContent.setText("");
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
			// Blank or whitespace-only text hides sendBtn, so an empty comment cannot be sent, and
			// csLayout shows in its place.
			if ("".equals(chatContent.getText().toString().trim())) {
				csLayout.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			} else {
				csLayout.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
			}
			// This only warns. The text is not cut and sending is still possible, and the toast
			// repeats on every edit while the trimmed length is 140 or more.
			if (chatContent.getText().toString().trim().length() >= 140) {
				Toast.makeText(SearchWebViewActivity.this, "评论内容不能大于140个字", 0)
						.show();
			}
		}
	};

	@Override
	public void title(String val) {
	}

	/**
	 * Asks the server whether this item is already collected and shows the matching icon; it is
	 * called only for a logged-in user because it reads user.user_id.
	 */
	private void loadCollectTag() {
		User user = UserPreferences.getInstance().getUser(this);
		String type = getIntent().getStringExtra("type");
		String id = getIntent().getStringExtra("id");
		CollectH5Request request = new CollectH5Request(this, user.user_id,
				type, id);
		request.start(new Response.Listener<CollectH5>() {

			@Override
			public void onResponse(final CollectH5 response) {
				if (response.flag) {
					noCollect.setVisibility(View.GONE);
					collect.setVisibility(View.VISIBLE);
				} else {
					noCollect.setVisibility(View.VISIBLE);
					collect.setVisibility(View.GONE);
				}

			}
		}, null);
	}

	@Override
	public void loadReplay(CommentH5 msg) {
		// The dialog gets the comment's id, its replyId as "qaid", the author's nickname and the
		// type "article"; through setmCallBack it reports back to refurbish here.
		QuestionCommentedFragment editNameDialog = new QuestionCommentedFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", msg.id);
		bundle.putString("qaid", msg.replyId);
		bundle.putString("name", msg.nickname);
		bundle.putString("type", "article");
		editNameDialog.setArguments(bundle);
		editNameDialog.show(getSupportFragmentManager(), "CommentDialogFragment");
		editNameDialog.setmCallBack(this);
	}

	@Override
	public void delete(String id) {
		SystemFunc.hideKeyboard(this);
		// The popup is anchored at 0,0 on the window's decor view, and its callback leads to
		// refurbishList and a page reload.
		DeleteCommentView popView = new DeleteCommentView(this, id);
		popView.showAtLocation(this.getWindow().getDecorView(),
				Gravity.NO_GRAVITY, 0, 0);
		popView.setmCallBack(this);
	}

	@Override
	public void shareH5(Share share) {
		// A null share sent from the page is ignored.
		if (share != null) {
			CZLWebViewShare popView = new CZLWebViewShare(this, share);
			popView.showAtLocation(this.getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, 0);
		}
	}

	/**
	 * Both refresh callbacks reload the whole page so that a new reply or a deletion appears.
	 */
	@Override
	public void refurbish() {
		czlWebview.reloading();
	}

	@Override
	public void refurbishList() {
		czlWebview.reloading();
	}
	
	/**
	 * A logged-out user is sent with an empty user id, so the share is still reported; the
	 * response body is not read.
	 */
	protected void loadShare(String tag) {
		String user_id = "";
		if (!UserPreferences.getInstance().isLogined(this)) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(this).user_id;
		}
		String id = getIntent().getStringExtra("id");
		ShareRequest request = new ShareRequest(this, user_id, id, "5", tag);
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, null);
	}

	/**
	 * Uses the same user id rule as loadShare but sends a ShareSuccessRequest, and it is called
	 * only after a share reports success.
	 */
	protected void loadShareSuccess(String tag) {
		String user_id = "";
		if (!UserPreferences.getInstance().isLogined(this)) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(this).user_id;
		}
		String id = getIntent().getStringExtra("id");
		ShareSuccessRequest request = new ShareSuccessRequest(this, user_id,
				id, "5", tag);
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

			}
		}, null);
	}
}
