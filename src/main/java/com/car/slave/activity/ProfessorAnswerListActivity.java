/*
 * Shows expert answers in two tabs. Tab 0 lists all entries and tab 1 lists the current user's
 * entries. The "mine" tab and the ask button both need a login first. Login and question screens
 * are started for a result, and onActivityResult either goes on to the question screen or reloads
 * the list. Every load goes through setAnswerList, whose user_id comes from getRequestUserId and
 * so from the tab selected at that moment.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.ProfessorAnswerListAdapter;
import com.car.slave.model.Answer;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.SegmentedView;

import java.util.TreeMap;

import org.json.JSONObject;

public class ProfessorAnswerListActivity extends AbstractActivity {
	
	private ImageView mBack;        // 返回按钮
	private TextView mQuestioning;  // 提问
	private SegmentedView mSegmentedView;  // 分段按钮
	private ListView mListView;
	private ProfessorAnswerListAdapter mAdapter;
	
	/**
	 * Request codes tell onActivityResult which flow to resume: 1 is a posted question, 2 is a
	 * login from the "mine" tab, and 3 is a login from the ask button.
	 */
	private static final int REQUEST_ADD_QUESTION = 1;
	private static final int REQUEST_PROGRAM_LOGIN = 2;
	private static final int REQUEST_QUESTION_LOGIN = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_professor_answer_list);
		init();
		mSegmentedView.setTabSelected(0);
	}

	@Override
	public void initData() {
		mAdapter = new ProfessorAnswerListAdapter(this);
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mQuestioning = (TextView) findViewById(R.id.questioning);
		mSegmentedView = (SegmentedView) findViewById(R.id.segmetedView);
		mListView = (ListView) findViewById(R.id.listView);
	}

	@Override
	public void initViewData() {
		mSegmentedView.setTabTextColorId(R.color.tab_text_color_feedback);
		mSegmentedView.setTabTextSize(14);
		mSegmentedView.setTabTextBold(false);
		// Tab order matters: index 0 is "全部" and index 1 is "我的", and the segment listener and
		// getRequestUserId test these indexes by number.
		mSegmentedView.addTabWithLabel("全部", R.drawable.segmented_tab_left);
		mSegmentedView.addTabWithLabel("我的", R.drawable.segmented_tab_right);
		
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
		
		mQuestioning.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the user is not logged in, the login screen opens with
				// REQUEST_QUESTION_LOGIN, and on RESULT_OK onActivityResult opens the question
				// screen without another tap.
				if(!UserPreferences.getInstance().isLogined(ProfessorAnswerListActivity.this)) {
					Intent intent = new Intent(ProfessorAnswerListActivity.this, LoginActivity.class);
					startActivityForResultWithAnim(intent, REQUEST_QUESTION_LOGIN);
				} else {
					Intent intent = new Intent(ProfessorAnswerListActivity.this, QuestioningActivity.class);
					startActivityForResultWithAnim(intent, REQUEST_ADD_QUESTION);
				}
			}
		});
		
		mSegmentedView.setOnValueChageListener(new SegmentedView.OnValueChageListener() {
			
			@Override
			public void valueChange(int index) {
				// Only tab 1 needs a login. In every other case the list is fetched at once with
				// the user id for the tab now selected.
				if(index == 1 && !UserPreferences.getInstance().isLogined(ProfessorAnswerListActivity.this)) {
					Intent intent = new Intent(ProfessorAnswerListActivity.this, LoginActivity.class);
					startActivityForResultWithAnim(intent, REQUEST_PROGRAM_LOGIN);
				} else {
					setAnswerList(ProfessorAnswerListActivity.this, getRequestUserId());
				}
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Answer data = (Answer) parent.getItemAtPosition(position);
				// Only answered entries open the detail page, and the whole Answer goes along as
				// the "answer" extra; taps on unanswered rows do nothing.
				if(data.isReply()) {
					Intent intent = new Intent(ProfessorAnswerListActivity.this, ProfessorAnswerDetailActivity.class);
					intent.putExtra("answer", data);
					startActivityWithAnim(intent);
				}
			}
		});
	}
	
	/**
	 * 设置专家答疑内容.
	 */
	private void setAnswerList(Context context, String userId) {
		// Builds a GET URL from the host plus "getOnlineList" with user_id as its only parameter:
		// "" on tab 0, or the logged-in user's id on tab 1.
		String url = Constant.host() + "getOnlineList";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", userId);
		ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.v("专家答疑列表%s", response.toString());
				// The parsed array replaces the adapter data only on a successful response;
				// otherwise the rows already shown stay as they are.
				if (ParserJsonUtil.isSuccess(ProfessorAnswerListActivity.this, response)) {
					mAdapter.setData(Answer.parserArrayFromJson(response));
					mAdapter.notifyDataSetChanged();
				}
		    }
		});
	    CzlApplication.getInstance().requestQueue.add(request);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled login from the "mine" tab calls setLastTabSelected, so the segment does not
		// stay on a tab whose data was never loaded.
		if(resultCode == RESULT_CANCELED && requestCode == REQUEST_PROGRAM_LOGIN
				) {
			mSegmentedView.setLastTabSelected();
		}
		
		if(resultCode == RESULT_OK) {
			// After a successful login from the ask button, go on to the question screen with
			// REQUEST_ADD_QUESTION so that posting a question later reloads the list.
			if(requestCode == REQUEST_QUESTION_LOGIN) {
				Intent intent = new Intent(this, QuestioningActivity.class);
				startActivityForResultWithAnim(intent, REQUEST_ADD_QUESTION);
			} else if(requestCode == REQUEST_ADD_QUESTION || requestCode == REQUEST_PROGRAM_LOGIN) {
				setAnswerList(this, getRequestUserId());
			}
		}
	}

	/** 获取请求参数：选中“我的”时返回当前用户ID，否则返回空串"". */
	private String getRequestUserId() {
		// Reads the selected tab each time it is called, so a reload after login or after posting
		// uses whichever tab is selected at that moment.
		return 1 == mSegmentedView.getTabSelected() ? UserPreferences.getInstance().getUser(this).userId : "";
	}
}
