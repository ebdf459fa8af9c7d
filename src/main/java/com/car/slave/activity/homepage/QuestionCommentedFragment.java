/*
 * Dialog for replying to one comment. initViewData reads the target user id, question id, display
 * name and type from the arguments. It needs the name TextView that initView finds, so initView
 * has to run first. Send opens the login screen for logged-out users and rejects blank text.
 * Otherwise it dismisses the dialog and posts the reply. On success it calls the optional callback
 * and shows a toast.
 */
package com.car.slave.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseDialogFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.AddCommentRequest;

public class QuestionCommentedFragment extends CzlBaseDialogFragment {

	private Activity mActivity;
	/**
	 * replay_id is the id of the user being replied to, taken from the "id" argument. qa_id is the
	 * question and mType is passed through to the request unchanged.
	 */
	private String qa_id,replay_id,replayName,mType;
	private TextView mCancel,mSend,name;
	private EditText replyContent;

	public interface refurbishCallBack{
        public void refurbish();
    }
	/**
	 * Optional; it is set by the caller after show() and is null-checked before use.
	 */
	private refurbishCallBack mCallBack;

	public void setmCallBack(refurbishCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_commented, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept because loadReplyContent dismisses the dialog before its request answers, and the
		// response listener uses this reference for its toast.
		mActivity = getActivity();
	}

	@Override
	public void initView() {
		mCancel = (TextView) getView().findViewById(R.id.cancel);
		mSend = (TextView) getView().findViewById(R.id.send);
		name = (TextView) getView().findViewById(R.id.name);
		replyContent = (EditText) getView().findViewById(R.id.content);
		replyContent.addTextChangedListener(watcher);
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Warns once the trimmed text reaches 140 characters but does not cut the text or
			// disable sending, so a 150-character reply can still be posted.
			if (replyContent.getText().toString().trim().length() >= 140) {
				Toast.makeText(mActivity, "评论内容不能大于140个字", Toast.LENGTH_SHORT).show();
			} 
		}
	};

	@Override
	public void initViewData() {
		qa_id = getArguments().getString("qaid");
		replay_id = getArguments().getString("id");
		replayName = getArguments().getString("name");
		mType = getArguments().getString("type");
		name.setText(replayName);
	}

	@Override
	public void initViewListener() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to the login screen and the dialog stays open with its
				// text.
				if (!UserPreferences.getInstance().isLogined(mActivity)) {
					Intent intent = new Intent(mActivity,LoginActivity.class);
					((CzlBaseActivity)getActivity()).startActivityWithAnim(intent);
                } else {
                	// Trimmed check, so a reply of only spaces counts as empty and is not sent.
                	if ("".equals(replyContent.getText().toString().trim())) {
						Toast.makeText(getActivity(), "回复内容不能为空", Toast.LENGTH_SHORT).show();
					} else {
						loadReplyContent();
					}
                }
			}
		});
	}
	
	/* 
	 * 回复讨论 
	 */
	protected void loadReplyContent() {
		// The dialog is dismissed before the request; the text is still read afterward from the
		// EditText the field holds.
		dismiss();
		String userId = UserPreferences.getInstance().getUser(
				mActivity).user_id;
		String content = replyContent.getText().toString();
		// Argument order is replied-to user id, current user id, type, question id, content; the
		// top-level comment in QuestionDetailActivity passes "" as the first.
		AddCommentRequest request = new AddCommentRequest(mActivity,replay_id, userId, mType, qa_id, content);
		// No error listener is passed, so a failed request gives no callback and no toast here.
		request.start(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (mCallBack != null) {
					mCallBack.refurbish();
				}
				Toast.makeText(mActivity,"回复成功", Toast.LENGTH_SHORT).show();
			}
		}, null);
	}
}
