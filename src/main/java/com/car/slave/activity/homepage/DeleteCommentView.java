/*
 * Popup with a single delete action for one comment, identified by the id given at construction.
 * Tapping delete sends the delete request with the current user's id and dismisses the popup at
 * once, without waiting for the reply. The optional CallBack is told to refresh only when the
 * request succeeds.
 */
package com.car.slave.activity.homepage;

import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseRiseAnimPopView;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.DetailDeleteCommentRequest;

public class DeleteCommentView extends CzlBaseRiseAnimPopView {

	private TextView delete;
	private String id;
	
	private CallBack mCallBack;
	public void setmCallBack(CallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public DeleteCommentView(CzlBaseActivity activity, String id) {
		// The id must be set before init inflates the layout, since the click handler reads it
		// later.
		super(activity);
		this.id=id;
		init(R.layout.view_delete_comment);
	}

	@Override
	public void initView() {
		delete = (TextView) findViewById(R.id.delete);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteItem();
				dismissPopWindow();
			}
		});
	}

	protected void deleteItem() {
		// Uses the user_id field of the stored user object rather than the stored user id string.
		String userId = UserPreferences.getInstance().getUser(getActivity()).user_id;
		DetailDeleteCommentRequest request = new DetailDeleteCommentRequest(getActivity(), userId, id);
		request.start("正在删除数据",new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The callback is optional. Without one, a successful delete refreshes nothing. A
				// failed request has no error listener.
				if (mCallBack!=null) {
					mCallBack.refurbishList();
				}
			}
		}, null);
	}


	@Override
	public View getAnimLayout() {
		// The inner "layout" view is the part the base popup animates.
		return findViewById(R.id.layout);
	}
	
	public interface CallBack {
		public void refurbishList();
		
	}

}
