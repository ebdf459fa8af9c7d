/*
 * Screen for one question thread. A title view sits above an IM-style message list, the list has a
 * spacer header sized to that title, and a comment list is its footer. The question id comes from
 * the intent and loadingList fetches the detail. showView spreads it over the collect icons, title
 * view, comment footer and message adapter, and keeps it in mData. Posting a comment, a reply
 * dialog's refurbish and refurbishList all call loadingList again. Share does nothing until mData
 * is set.
 */
package com.car.slave.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.chat.content.IMContentAdapter;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.QuestionDetail;
import com.car.slave.request.AddCommentRequest;
import com.car.slave.request.CollectQuestionRequest;
import com.car.slave.request.CollectRequest;
import com.car.slave.request.QuestionDetailRequest;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.view.QuestionDetailsTitleView;

public class QuestionDetailActivity extends CzlBaseActivity implements
		DeleteCommentView.CallBack,QuestionCommentedFragment.refurbishCallBack {
	/* 提问 */
	private ImageView ask;
	/* 输入框下的提问和发送按钮 */
	private LinearLayout csLayout;
	private Button sendBtn;
	/* 聊天记录 */
	private ListView mListView;
	private IMContentAdapter mAdapter;
	/* 帖子内容(聊天头布局&评论) */
	private LinearLayout questionTitleLayout;
	private QuestionDetailsTitleView detailsTitleView;
	/**
	 * Created in initView through getCommentListView when it is added as the footer, so it exists
	 * before any showView call.
	 */
	private QuestionCommentListView view;
	/**
	 * Holds every response, even null; mData is only set through showView on a non-null response.
	 */
	private QuestionDetail questionDetail;
	/* 帖子的id */
	private String qaId;
	/* 分享按钮，收藏按钮 */
	private ImageView share, collect, noCollect;
	private EditText chatContent;
	/* 标题，时间 */
	private TextView title, time;
	private CollectRequest successCollect;
	private ImageView back;

	/**
	 * Placeholder until the first layout pass measures the title layout.
	 */
	private int listHeadHeight = 55;

	/**
	 * The global layout listener fires on every layout pass, and this flag makes sure the spacer
	 * header is added only once.
	 */
	private boolean headTag = true;// 占位符添加,只执行一次

	private QuestionDetail mData;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_question_detail);
		init();
	}

	@Override
	public void initView() {
		ask = (ImageView) findViewById(R.id.ask);
		mListView = (ListView) findViewById(R.id.listView);
		share = (ImageView) findViewById(R.id.share);
		chatContent = (EditText) findViewById(R.id.chatContent);
		csLayout = (LinearLayout) findViewById(R.id.cs_layout);
		sendBtn = (Button) findViewById(R.id.sendMessage);
		collect = (ImageView) findViewById(R.id.collected);
		noCollect = (ImageView) findViewById(R.id.no_collect);
		back = (ImageView) findViewById(R.id.back);

		/* 帖子标题对象 */
		questionTitleLayout = (LinearLayout) findViewById(R.id.question_title_layout);
		// The title view lives in its own layout outside the list, and the list's header is just
		// an empty spacer that keeps the first messages from being hidden under it.
		detailsTitleView = new QuestionDetailsTitleView(this);
		questionTitleLayout.addView(detailsTitleView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		questionTitleLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// Updated on each layout pass, but the spacer's minimum height is
								// set only when the header is created, so later title height
								// changes do not resize it.
								listHeadHeight = questionTitleLayout
										.getHeight();
								if (headTag) {
									mListView.addHeaderView(getHeaderView());
									headTag = false;
								}
							}
						});

		// The footer is added here in initView, before initViewData sets the adapter.
		mListView.addFooterView(getCommentListView());

		chatContent.addTextChangedListener(watcher);
	}

	@Override
	public void initViewData() {
		mAdapter = new IMContentAdapter(this);
		mListView.setAdapter(mAdapter);
		qaId = getIntent().getStringExtra("id");
		loadingList();
	}

	@Override
	public void initViewListener() {
		ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (!UserPreferences.getInstance().isLogined(
						QuestionDetailActivity.this)) {
					intent = new Intent(QuestionDetailActivity.this,
							LoginActivity.class);
				} else {
					intent = new Intent(QuestionDetailActivity.this,
							ChatActivity.class);
				}
				startActivityWithAnim(intent);
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemFunc.hideKeyboard(QuestionDetailActivity.this);
				// Ignored until the first detail load has reached showView.
				if (mData == null) {
					return;
				}
				String sharePath = getIntent().getStringExtra("share");
				// A missing extra or the literal text "null" both fall back to the share address
				// in the loaded detail.
				if ("null".equals(sharePath) || TextUtils.isEmpty(sharePath)) {
					sharePath = mData.share_ur;
				}
				// Reported with tag "3" before sharing starts; loadShareSuccess with "0" is sent
				// only if the share result is successful.
				loadShare("3");
				UmengShareUtil.getInstance().shareWeiXinCircle(
						QuestionDetailActivity.this, mData.title, "车知了",
						sharePath, R.drawable.blue_share,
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

		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No login check here: showView and collectQuestionDetail only make this icon
				// visible for a logged-in user.
				cancelQuestionCollect();
			}
		});

		noCollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!UserPreferences.getInstance().isLogined(
						QuestionDetailActivity.this)) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							LoginActivity.class);
					startActivityWithAnim(intent);
				} else {
					collectQuestionDetail();
				}
			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!UserPreferences.getInstance().isLogined(
						QuestionDetailActivity.this)) {
					Intent intent = new Intent(QuestionDetailActivity.this,
							LoginActivity.class);
					startActivityWithAnim(intent);
				} else {
					loadComment();
				}
			}
		});
	}

	private View getHeaderView() {
		View view = LayoutInflater.from(this).inflate(R.layout.question_group,
				null);
		view.setMinimumHeight(listHeadHeight + 10);
		return view;
	}

	private View getCommentListView() {
		view = new QuestionCommentListView(this);
		return view;
	}

	private void loadingList() {
		String user_id;
		if (!UserPreferences.getInstance().isLogined(this)) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(this).user_id;
		}
		QuestionDetailRequest request = new QuestionDetailRequest(this,
				user_id, qaId,"qa");
		request.start("正在加载数据", new Response.Listener<QuestionDetail>() {
			@Override
			public void onResponse(QuestionDetail response) {
				questionDetail = response;
				if (questionDetail != null) {
					showView(questionDetail);
				}
			}
		}, null);
	}

	/* 收藏操作 */
	protected void collectQuestionDetail() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		// Collect and cancel build the same request with the same arguments; they differ only in
		// the loading text, the toast and which icon is left visible.
		CollectQuestionRequest request = new CollectQuestionRequest(this,
				userId, qaId, "qa");
		request.start("正在收藏", new Response.Listener<CollectRequest>() {
			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.GONE);
				collect.setVisibility(View.VISIBLE);
				Toast.makeText(QuestionDetailActivity.this, "收藏成功",
						Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	/* 取消收藏操作 */
	protected void cancelQuestionCollect() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		CollectQuestionRequest request = new CollectQuestionRequest(this,
				userId, qaId, "qa");
		request.start("取消收藏", new Response.Listener<CollectRequest>() {
			@Override
			public void onResponse(CollectRequest response) {
				noCollect.setVisibility(View.VISIBLE);
				collect.setVisibility(View.GONE);
				Toast.makeText(QuestionDetailActivity.this, "取消收藏",
						Toast.LENGTH_SHORT).show();
			}
		}, null);
	}

	/**
	 * 提交评论
	 */
	protected void loadComment() {
		String userId = UserPreferences.getInstance().getUser(this).user_id;
		String content = chatContent.getText().toString();
		// An empty replied-to id makes this a comment on the question itself, while the reply
		// dialog passes the commenter's user id.
		AddCommentRequest request = new AddCommentRequest(this, "", userId, "qa", qaId, content);
		request.start("正在提交", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The reload is asynchronous, so the setSelection below uses the adapter count
				// from before new data arrives.
				loadingList();
				Toast.makeText(QuestionDetailActivity.this, "提交成功",
						Toast.LENGTH_SHORT).show();
				chatContent.setText("");
				mListView.setSelection(mAdapter.getCount());
			}
		}, null);
	}

	/* 加入适配器，让内容显示出来 */
	protected void showView(QuestionDetail data) {
		// Logged out, or logged in with is_collection "0", shows the not-collected icon; any other
		// value shows the collected icon.
		if (!UserPreferences.getInstance().isLogined(this)) {
			noCollect.setVisibility(View.VISIBLE);
			collect.setVisibility(View.GONE);
		} else {
			if ("0".equals(data.is_collection)) {
				noCollect.setVisibility(View.VISIBLE);
				collect.setVisibility(View.GONE);
			} else {
				noCollect.setVisibility(View.GONE);
				collect.setVisibility(View.VISIBLE);
			}
		}
		detailsTitleView.setData(data);
		// The footer also receives qaId, which it forwards to reply dialogs opened from its rows.
		view.setmData(data.commentList, qaId);
		mAdapter.setData(data.imList);
		mAdapter.notifyDataSetChanged();
		// Set last, so the share handler only sees a detail whose views have already been filled.
		mData = data;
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
			// Non-blank text hides the ask row and shows the send button; clearing the text after
			// a send switches them back.
			if (!"".equals(chatContent.getText().toString().trim())) {
				csLayout.setVisibility(View.GONE);
				sendBtn.setVisibility(View.VISIBLE);
			} else {
				csLayout.setVisibility(View.VISIBLE);
				sendBtn.setVisibility(View.GONE);
			}
			// Only a warning at 140 trimmed characters; nothing stops a longer comment from being
			// sent.
			if (chatContent.getText().toString().trim().length() >= 140) {
				Toast.makeText(QuestionDetailActivity.this, "评论内容不能大于140个字",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		mAdapter.stop();
	}

	/**
	 * Both refresh callbacks reload the whole detail rather than patching the lists locally.
	 */
	@Override
	public void refurbishList() {
		loadingList();
	}

	@Override
	public void refurbish() {
		loadingList();
	}

	protected void loadShare(String tag) {
		String user_id;
		// A logged-out user is reported with an empty user id, as in loadingList.
		if (!UserPreferences.getInstance().isLogined(this)) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(this).user_id;
		}
		ShareRequest request = new ShareRequest(this, user_id, qaId,
				"1", tag);
		request.start(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

			}
		}, null);
	}

	protected void loadShareSuccess(String tag) {
		String user_id;
		if (!UserPreferences.getInstance().isLogined(this)) {
			user_id = "";
		} else {
			user_id = UserPreferences.getInstance().getUser(this).user_id;
		}
		// Same argument layout as loadShare; only the request type and tag differ.
		ShareSuccessRequest request = new ShareSuccessRequest(this,user_id, qaId, "1", tag);
		request.start(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, null);
	}

}
