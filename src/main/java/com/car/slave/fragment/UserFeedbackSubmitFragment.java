/*
 * Collects free-text feedback and posts it, with the stored user's id, to the server. Once the
 * server accepts it, the hosting activity is told through OnSubmitListener. onAttach ties the
 * fragment to an activity that must implement that interface, and the submit button checks the
 * text before sending.
 */
package com.car.slave.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractFragment;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 提交反馈
 */
public class UserFeedbackSubmitFragment extends AbstractFragment{
	/**
	 * The hosting activity, cast in onAttach; it is called back after a successful submit.
	 */
	private OnSubmitListener listener;
	
	private EditText mContent;
	private TextView mSubmit;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnSubmitListener fails here, at attach time, with a
		// ClassCastException naming the activity, instead of failing later at submit.
		try {
			listener = (OnSubmitListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSubmitListener");
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_feedback_submit, null);
	}
	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mContent = (EditText) getView().findViewById(R.id.content);
		mSubmit = (TextView) getView().findViewById(R.id.submit);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(validateInput()){
					// The user id is read from the stored user record at the moment of the click,
					// not from the fragment's arguments.
					String userId = UserPreferences.getInstance().getUser(getActivity()).userId;
					String content = mContent.getText().toString();
					addFeedback(getActivity(),userId,content);
				}
			}
		});
	}
	/**
	 * Text made only of whitespace counts as empty: "  " trims to "", shows the prompt toast and
	 * returns false; anything else returns true.
	 */
	private boolean validateInput(){
		boolean isSuccess = false;
		if("".equals(mContent.getText().toString().trim())){
			Toast.makeText(getActivity(), "请先输入反馈", Toast.LENGTH_SHORT).show();
		}else{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Posts the user id and content to "addFeedback". Only a success response shows the thank-you
	 * toast and calls submitSuccess, and other replies produce no message here. A reply that comes
	 * after the fragment has left its activity is dropped.
	 */
	private void addFeedback(Context context,String userId,String content){
		String url = new StringBuilder(String.valueOf(Constant.host())).append("addFeedback").toString();
		TreeMap<String,String> params = new TreeMap<String,String>();
		params.put("user_id", userId);
		params.put("content", content);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.v("用户反馈%s",response.toString());
				// Checked after logging, so the reply is still logged even when it is then
				// dropped.
				if (!isAdded()) return;
				if(ParserJsonUtil.isSuccess(getActivity(), response)){
					Toast.makeText(getActivity(), "感谢您的建议", Toast.LENGTH_SHORT).show();
					// The outer-class qualifier is needed because the local variable named
					// listener, declared in this same statement, would otherwise shadow the field.
					UserFeedbackSubmitFragment.this.listener.submitSuccess();
				}
			}
		};
		ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), listener);
		CzlApplication.getInstance().requestQueue.add(request);
	}
	
	
	/**
	 * Implemented by the hosting activity; submitSuccess is called only after the server reports
	 * success.
	 */
	public static interface OnSubmitListener{
		public void submitSuccess();
	}
}
