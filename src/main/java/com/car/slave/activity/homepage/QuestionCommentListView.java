/*
 * Shows a question's comments as a list under a label with the comment count. The detail activity
 * adds this view as a list footer and fills it through setmData, which hands the list to the
 * adapter and keeps the list and question id for click handling. Tapping a row opens a reply
 * dialog aimed at that row's commenter, and the dialog reports a successful send back to the
 * hosting activity.
 */
package com.car.slave.activity.homepage;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.adapter.QuestionCommentListAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.Comment;
import com.car.slave.view.FixListView;

import java.util.List;

public class QuestionCommentListView extends CzlBaseView implements
		DeleteCommentView.CallBack,QuestionCommentedFragment.refurbishCallBack {

	private FixListView mListView;

	private QuestionCommentListAdapter mAdapter;
	private TextView allTatal;
	/**
	 * Same list the adapter shows, so a clicked row position indexes straight into it; it stays
	 * null until setmData runs.
	 */
	private List<Comment> mData;
	private String qaID;

	public QuestionCommentListView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.view_question_comment_list);
	}

	@Override
	public void initView() {
		mListView = (FixListView) findViewById(R.id.listView);
		allTatal = (TextView) findViewById(R.id.all_number);
	}

	@Override
	public void initViewData() {
		mAdapter = new QuestionCommentListAdapter(getActivity());
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void initViewListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				QuestionCommentedFragment editNameDialog = new QuestionCommentedFragment();
				Bundle bundle = new Bundle();
				// The "id", "qaid", "name" and "type" keys must match what
				// QuestionCommentedFragment.initViewData reads.
				bundle.putString("id", mData.get(position).user_id);
				bundle.putString("qaid", qaID);
				bundle.putString("name", mData.get(position).user.nickname);
				bundle.putString("type", "qa");
				editNameDialog.setArguments(bundle);
				editNameDialog.show(getActivity().getSupportFragmentManager(), "CommentDialogFragment");
				// The cast requires the host to be QuestionDetailActivity; its refurbish reloads
				// the whole question detail after a reply is sent.
				editNameDialog.setmCallBack((QuestionDetailActivity)getActivity());
			}
		});
	}

	public void setmData(List<Comment> data,String qaId) {
		mAdapter.setData(data);
		mAdapter.notifyDataSetChanged();
		// The label is the prefix plus the list size, so three comments read "评论 3".
		allTatal.setText("评论 "+data.size());
		mData = data;
		qaID = qaId;
	}

	@Override
	public void refurbishList() {
		
	}

	@Override
	public void refurbish() {
	}

}
