/*
 * Shows the chat conversation in a ListView. When the view data is set up, it creates the adapter
 * and asks IMClient for history with a count of 50. Only after the history arrives does it
 * register itself as the live message callback, so new messages land after the history, and
 * onDestroy removes that registration. Incoming messages are routed by class: share-type messages
 * open a share dialog, service cards go to the CardCallBack, and the rest are appended to the
 * list. A connectivity receiver, registered in onStart and removed in onStop, toggles a no-network
 * banner. The scroll listener uses cardTag to hide the card once per scroll and show it again when
 * scrolling stops.
 */
package com.car.slave.activity.chat.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.chat.function.IMShareCircleFragment;
import com.car.slave.activity.chat.function.IMShareFragment;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.im.IMClient;
import com.car.slave.im.IMHistoryMessages;
import com.car.slave.im.model.command.IMShareMessage;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMShareTypeMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.receiver.IMMessageReceiver;

import java.util.List;

public class IMContentFragment extends CzlBaseFragment implements IMMessageReceiver.OnMessageCallback {
	/**
	 * The host activity, cast in onAttach. It is told to hide its function panel whenever the list
	 * is touched.
	 */
	private IMContentListener listener;
	private ListView listView;
	private IMContentAdapter mAdapter;
	private IMShareFragment shareFragment;

	/**
	 * Created once and reused for every onStart/onStop register and unregister pair.
	 */
	private final NetworkReceiver networkReceiver = new NetworkReceiver();
	private TextView networkState;
	/**
	 * True while the card counts as shown. It keeps onScroll and onScrollStateChanged from calling
	 * showCard again and again.
	 */
	private boolean cardTag = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement IMContentListener. A failed cast is rethrown as a
			// RuntimeException that names the activity class.
			listener = (IMContentListener) activity;
		} catch (Exception e) {
			throw new RuntimeException(activity.getClass().getSimpleName() + " must implement IMContentListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.im_fragment_content, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Must stay paired with the unregister in onStop, because Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		getActivity().registerReceiver(networkReceiver, intentFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(networkReceiver);
		// Assumes initViewData has already created mAdapter.
		mAdapter.stop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the callback that loadHistoryMessage registered with IMClient.
		IMClient.shareInstance().cancelMessageCallback(getActivity());
	}

	@Override
	public void initView() {
		networkState = (TextView) getView().findViewById(R.id.networkState);
		listView = (ListView) getView().findViewById(R.id.listView);
	}

	@Override
	public void initViewData() {
		// The adapter's getView casts this context to CzlBaseActivity, so the host must work as a
		// ChatActivity here and as a CzlBaseActivity there.
		mAdapter = new IMContentAdapter((ChatActivity) getActivity());
		listView.setAdapter(mAdapter);
		loadHistoryMessage();
	}

	@Override
	public void initViewListener() {
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				listener.contentHideFunction();
				// Returning false leaves the touch to the ListView, so scrolling still works.
				return false;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The card is shown again only if onScroll hid it, and only once a
					// CardCallBack and a received message both exist.
					if (!cardTag) {
						if (mCallBack != null && msg != null) {
							cardTag = true;
							mCallBack.showCard(true);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onScroll fires many times during a scroll. cardTag limits this to one
				// showCard(false) call, and msg stays null until the first live message, so the
				// card is left alone before that.
				if (mCallBack != null && cardTag && msg != null) {
					cardTag = false;
					mCallBack.showCard(false);
				}
			}
		});
	}

	public void stopPlayVoice() {
		if (mAdapter != null) {
			mAdapter.stop();
		}
	}

	public void addMessage(IMUserMessage message) {
		mAdapter.addMessage(message);
		mAdapter.notifyDataSetChanged();
		// Jumps to the last row so the new message is visible.
		listView.setSelection(listView.getCount() - 1);
	}

	public void updateMessage(IMUserMessage message) {
		mAdapter.updateMessage(message);
	}

	public void resendMessage(IMUserMessage message) {
		// changeMessage moves the resent message to the end of the list, and the list then jumps
		// there.
		mAdapter.changeMessage(message);
		mAdapter.notifyDataSetChanged();
		listView.setSelection(listView.getCount() - 1);
	}

	private void loadHistoryMessage() {
		IMClient.shareInstance().getHostoryMessages(getActivity(), 50, new IMHistoryMessages.IMHistoryMessageCallback() {
			@Override
			public void historyMessages(List<IMUserMessage> messages) {
				// The live callback is registered only after history is loaded, so live messages
				// are added on top of the history list.
				IMClient.shareInstance().messageCallback(getActivity(), IMContentFragment.this);
				mAdapter.setData(messages);
				// The jump to the end is posted 100 ms later rather than done at once, which gives
				// the list time to take in the new data first.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(listView.getCount() - 1);
					}
				}, 100);
			}
		});
	}

	@Override
	public void receiveShareMessage(IMShareMessage message) {
		// A share result is sent to IMClient first, whether or not a dialog is shown.
		IMClient.shareInstance().sendShareResultMessage(getActivity(), 4);
		// A new share dialog is created only when none is visible, so a second message does not
		// stack another dialog.
		if (shareFragment == null || !shareFragment.isVisible()) {
			shareFragment = new IMShareFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("share_msg", message);
			shareFragment.setArguments(bundle);
			shareFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
		}

	}

	@Override
	public void receiveMessage(IMUserMessage message) {
		// Saves the last message of any kind. The scroll listener touches the card only once this
		// is non-null.
		msg = message;
		if (message instanceof IMShareTypeMessage) {
			IMShareCircleFragment shareCircleFragment = new IMShareCircleFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("share_circle_msg", message);
			shareCircleFragment.setArguments(bundle);
			shareCircleFragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
		} else if (message instanceof IMServiceCardMessage) {
			// A service card goes to the card callback and is not added to the list. If no
			// callback is set, it is dropped.
			if (mCallBack != null && message != null) {
				mCallBack.showCard(true);
				mCallBack.setCardData(message);
			}
		} else {
			addMessage(message);
		}

	}

	@Override
	public void sendMessageResult(IMUserMessage message, IMMessageReceiver.ExceptionStatus reason) {
		// The reason is ignored. The message replaces its equal entry in the list, or is appended
		// if none matches.
		updateMessage(message);
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
			// With no active network the banner is shown; with any active network it is hidden.
			if (activeNetwork == null) {
				networkState.setVisibility(View.VISIBLE);
			} else {
				networkState.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * May stay null. Every use checks for null first.
	 */
	private CardCallBack mCallBack;

	public void setmCallBack(CardCallBack callBack) {
		this.mCallBack = callBack;
	}

	private IMUserMessage msg;

	public interface CardCallBack {
		void showCard(boolean show);

		void setCardData(IMUserMessage message);
	}

	public interface IMContentListener {
		void contentHideFunction();
	}

}
