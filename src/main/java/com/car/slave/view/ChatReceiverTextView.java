/*
 * Renders one received text message from a shared message list into a chat row. It sets the
 * progress or failure widget from the message's status string, decides whether to show a
 * timestamp, and shows the content with emoticons expanded. A long press copies the text to the
 * clipboard. setMsg must be called before getView, whose position indexes that list.
 */
package com.car.slave.view;

import android.content.ClipboardManager;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.SmileUtils;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.mechat.mechatlibrary.bean.MCMessage;

import java.util.List;

public class ChatReceiverTextView extends AbstractView {

	private ProgressBar mBar;
	private ImageView msgStatus;
	private TextView receiverContent;
	private TextView createTime;
	/**
	 * Every method reads this list by the position passed to getView.
	 */
	private List<MCMessage> msg;

	public ChatReceiverTextView(AbstractActivity activity) {
		super(activity);
		init(R.layout.view_chat_receiver);
	}

	@Override
	public void initData() {

	}

	public List<MCMessage> getMsg() {
		return msg;
	}

	public void setMsg(List<MCMessage> msg) {
		this.msg = msg;
	}

	@Override
	public void initView() {
		receiverContent = (TextView) findViewById(R.id.content_text);
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgStatus = (ImageView) findViewById(R.id.fail);
		createTime = (TextView) findViewById(R.id.createtime);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}

	/**
	 * position must be a valid index into the list set by setMsg.
	 */
	public void getView(int position) {
		reveiverMessage(position);
	}

	private void reveiverMessage(final int position) {
		// The status must be non-null, since equals is called on it; a status other than sending,
		// arrived or failure leaves both widgets as they were.
		if (msg.get(position).getStatus().equals("sending")) {
			mBar.setVisibility(View.VISIBLE);
		} else if (msg.get(position).getStatus()
				.equals("arrived")) {
			mBar.setVisibility(View.GONE);
		} else if (msg.get(position).getStatus()
				.equals("failure")) {
			msgStatus.setVisibility(View.VISIBLE);
		}
		createDataTime(position);
		receiverContent.setVisibility(View.VISIBLE);
        // SmileUtils turns the raw content into a Spannable, and BufferType.SPANNABLE keeps those
        // spans when the text is set.
        Spannable span = SmileUtils.getSmiledText(getActivity(),msg.get(position).getContent());
		receiverContent.setText(span, TextView.BufferType.SPANNABLE);
		receiverContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// toString drops the spans, so the clipboard receives only the plain characters of
				// the shown text.
				ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                cmb.setText(receiverContent.getText().toString());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click marked as not handled, so the view's
				// default long-click handling can still run after the copy.
				return false;
			}
		});
	}

	/**
	 * 计算相邻发送时间
	 * 
	 */

	private void createDataTime(int position) {
		// The label is made visible first because an earlier bind of a reused row may have hidden
		// it.
		createTime.setVisibility(View.VISIBLE);
		if (position > 0) {
			long time = Long.valueOf(msg.get(position).getCreatedTime())
					- Long.valueOf(msg.get(position - 1).getCreatedTime());
			if (time >= 5 * 60 * 1000) {
				String dataTime = CommonUtil
						.getFormatedDateTime(Long.valueOf(msg
								.get(position).getCreatedTime()));
				createTime.setText(dataTime);
			} else {
				createTime.setVisibility(View.GONE);
			}
		} else {
			// The first message has nothing to compare against, so it always shows its time.
			String dataTime = CommonUtil.getFormatedDateTime(Long
					.valueOf(msg.get(position).getCreatedTime()));
			createTime.setText(dataTime);
		}
	}

}
