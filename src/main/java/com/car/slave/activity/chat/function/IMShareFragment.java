/*
 * Shows a translucent dialog that offers to share an IMShareMessage, read from the "share_msg"
 * argument, to WeChat Moments. Blank title or content is replaced with a default string before the
 * views are filled. A tap on the circle row logs a TalkingData event, reports the share to the
 * server, starts the Umeng share with a bundled image, and sends a share-result message of 3
 * through IMClient. Cancel sends a result of 0 instead.
 */
package com.car.slave.activity.chat.function;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.im.model.command.IMShareMessage;
import com.car.slave.request.ShareRequest;
import com.car.slave.util.UmengShareUtil;
import com.tendcloud.tenddata.TCAgent;

public class IMShareFragment extends DialogFragment {

	private RelativeLayout  mCircle;
	private Button cancelBtn;

    private Activity  mActivity;
	private IMShareMessage shareMsg;
	private TextView shareTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Only the cancel button or the share row can close this dialog.
		setCancelable(false);
        mActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.im_fragment_share, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The arguments must hold an IMShareMessage under this key.
		shareMsg = (IMShareMessage) getArguments().getSerializable("share_msg");
		initView();
		initViewData();
		initViewListener();

	}
	
	private void initView(){
		cancelBtn = (Button) getView().findViewById(R.id.cancel);
		mCircle = (RelativeLayout) getView().findViewById(R.id.circle);
		shareTitle = (TextView) getView().findViewById(R.id.share_title);
	}
	
	private void initViewData(){
		// The defaults are written into shareMsg itself, so the later share call also uses them.
		if(TextUtils.isEmpty(shareMsg.title))
			shareMsg.title = "车知了";
		if(TextUtils.isEmpty(shareMsg.content))
			shareMsg.content = "车知了";
		shareTitle.setText(shareMsg.title);
	}

	private void initViewListener(){

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// 发送分享结果的消息
                IMClient.shareInstance().sendShareResultMessage(getActivity(), 0);
			}
		});

		mCircle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

                // The success event is logged before the outcome is known; a failure adds a second
                // event in the callback.
                TCAgent.onEvent(getActivity(), "C5_chat", "PYQ_sucess");
                loadShare("0");
                UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), shareMsg.title, shareMsg.content, shareMsg.url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener() {
                    @Override
                    public void result(boolean shareResult) {
                        if (!shareResult) {
                            TCAgent.onEvent(getActivity(), "C5_chat", "PYQ_failed");
                        }
                        // Dismisses again from the callback, after the dismiss at the start of the
                        // tap.
                        dismiss();
                    }
                });
                // 发送分享消息
                IMClient.shareInstance().sendShareResultMessage(getActivity(), 3);

			}
		});

	}
	
	protected void loadShare(String type) {
		String uid = UserPreferences.getInstance().getUserId(mActivity);
		// The shareId is passed as an empty string; the response is ignored and there is no error
		// listener.
		ShareRequest request = new ShareRequest(mActivity, uid, "", "3", type);
		request.start(new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
			}
		}, null);
	}
}
