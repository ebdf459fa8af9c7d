/*
 * Runs a customer-service chat screen: it brings the user online with the chat client, loads up to
 * 100 recent messages into a ChatAdapter, and sends text, emoji, voice and picture messages
 * through one sendMsg path that marks each message as sending, arrived or failure. MessageReceiver
 * is shared by two registrations: it feeds incoming messages and agent reassignments into the
 * adapter and preferences, and on connectivity changes it stores activeInfo, which
 * setMCOnlineConfig's failure branch later reads. The bottom bar toggles between text, voice,
 * emoji panel and picture panel using drawable levels 1 and 2 plus the btnVocie, bottomView and
 * flag fields. Camera and album results come back through onActivityResult and are sent as image
 * messages.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.adapter.ChatAdapter;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SmileUtils;
import com.car.slave.util.SystemUtil;
import com.car.slave.util.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.ExpressionView;
import com.car.slave.view.NoServiceDialogView;
import com.car.slave.view.PictureView;
import com.car.slave.view.VoiceHintPopView;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCMessageManager;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCOptions;
import com.mechat.mechatlibrary.MCUserConfig;
import com.mechat.mechatlibrary.bean.MCImageMessage;
import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCReAllocationEvent;
import com.mechat.mechatlibrary.bean.MCService;
import com.mechat.mechatlibrary.bean.MCTextMessage;
import com.mechat.mechatlibrary.bean.MCVoiceMessage;
import com.mechat.mechatlibrary.callback.OnGetMessagesCallback;
import com.mechat.mechatlibrary.callback.OnLeaveMessageCallback;
import com.mechat.mechatlibrary.callback.OnMessageSendStateCallback;
import com.mechat.mechatlibrary.callback.UserOnlineCallback;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatActivity extends AbstractActivity {

	private TextView leaveMsgTip;
	private LinearLayout chatBottomContents;
	private EditText chatContent;
	private ListView listView;
	private LinearLayout chatVoicePressBtn;
	private ImageView chatVoiceText;
	private ImageView chartExpressionTextBtn;
	private ImageView moreBtn;
	private ImageView mBack;
	private Button sendMessage;
	/**
	 * True while the voice press button replaces the text box; onTouchEvent only tracks recording
	 * gestures while this is set.
	 */
	private boolean btnVocie;
	private VoiceHintPopView view;
	private RelativeLayout voiceHintContents;
	/**
	 * One receiver instance handles both chat-library broadcasts and connectivity changes, so its
	 * onReceive tells them apart by action.
	 */
	private MessageReceiver messageReceiver = new MessageReceiver();
	private ChatAdapter mAdapter;
	private HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Set when loading message history fails; the next connectivity broadcast with an active
	 * network clears it and reconnects.
	 */
	private boolean serviceTag;
	/**
	 * Written only by MessageReceiver on connectivity broadcasts, so it stays null until the first
	 * such broadcast arrives.
	 */
	private NetworkInfo activeInfo;
	// 相机拍照
	public static final int REQUEST_CAMERA = 1000;
	// 相册取图
	public static final int REQUEST_ALBUM = 1001;
	/**
	 * True only while the "more" picture panel is shown, so a second tap on moreBtn brings the
	 * keyboard back instead of rebuilding the panel.
	 */
	private boolean bottomView;
	/**
	 * Target file for the camera shot; kept across recreation so onActivityResult can still find
	 * the photo's path.
	 */
	private File file;
	/**
	 * Recording state for the voice button: 1 means idle and a press may start recording, 2 means
	 * recording until the finger lifts.
	 */
	private int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		init();
		setMCOnlineConfig();
		// Resets the stored unread count and asks MainActivity to refresh its badge, both on first
		// launch and when an existing instance is reopened.
		clearNewMessageCount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		clearNewMessageCount();
	}

	/**
	 * 清除未读消息数量
	 */
	private void clearNewMessageCount() {
		UserPreferences.getInstance().setMeichatNewMessage(this, 0);
		MainActivity.refreshPushMessage(this);
	}
	/**
	 *横竖屏转换时候用到，用于保持状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (file != null) {
			// Only a pending camera file is saved; with no file the key is absent and restore
			// falls back to the catch block.
			outState.putString("filePath", file.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			file = new File(savedInstanceState.getString("filePath"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * initData方法定义：初始化各项业务数据，从网络获取或者从缓存中
	 */
	@Override
	public void initData() {
		// mAdapter is created here and attached to the list in initViewData, so this must run
		// first or setAdapter receives null.
		new MCOptions(this).setShowVoiceMessage(true);
		mAdapter = new ChatAdapter(ChatActivity.this);
		registerNetWorkStatus();
		registerHomeReceiver();
	}
	/**
	 * initView方法定义：初始化所有控件
	 */
	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		chatVoiceText = (ImageView) findViewById(R.id.chat_voice_text);
		chatContent = (EditText) findViewById(R.id.chatContent);
		chatVoicePressBtn = (LinearLayout) findViewById(R.id.chat_voice_press_btn);
		chartExpressionTextBtn = (ImageView) findViewById(R.id.chart_expression_btn);
		listView = (ListView) findViewById(R.id.listView);
		moreBtn = (ImageView) findViewById(R.id.more);
		sendMessage = (Button) findViewById(R.id.sendMessage);
		leaveMsgTip = (TextView) findViewById(R.id.leave_msg_tip);
		chatBottomContents = (LinearLayout) findViewById(R.id.chat_bottom_contents);
		voiceHintContents = (RelativeLayout) findViewById(R.id.rcChat_popup);
	}
	/**
	 * initViewData方法定义：初始化界面数据
	 */
	@Override
	public void initViewData() {
		// Level 1 shows the voice and emoji icons in their default modes; the listeners switch
		// between levels 1 and 2 to remember each button's mode.
		chatVoiceText.getDrawable().setLevel(1);
		chartExpressionTextBtn.getDrawable().setLevel(1);
		view = new VoiceHintPopView(this);
		// The hint view stays inside voiceHintContents, which onTouchEvent shows and hides around
		// a recording.
		voiceHintContents.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		measureKeyboardHeight();
		listView.setAdapter(mAdapter);
	}
	/**
	 * initViewListener方法定义：初始化所有控件监听事件
	 */
	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
				// Stops any voice clip the adapter is playing so audio does not outlive the
				// screen.
				mAdapter.stop();
			}
		});
		chatContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				chartExpressionTextBtn.getDrawable().setLevel(1);
				if (chatBottomContents.getChildCount() > 0) {
					// With a panel open below the input, pan mode keeps the window from resizing
					// around the keyboard and the panel.
					ChatActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});
		chatContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chartExpressionTextBtn.getDrawable().setLevel(1);
				if (chatBottomContents.getChildCount() > 0) {
					ChatActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
			}
		});
		chatContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Swaps the send button in for the "more" button as soon as any text is typed, and
				// swaps back when the box is emptied.
				if (!"".equals(chatContent.getText().toString())) {
					sendMessage.setVisibility(View.VISIBLE);
					moreBtn.setVisibility(View.GONE);
				} else {
					sendMessage.setVisibility(View.GONE);
					moreBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SystemUtil.hideKeyboard(ChatActivity.this);
				// Touching the message list closes both the keyboard and any emoji or picture
				// panel and restores resize mode.
				chatBottomContents.removeAllViews();
				chartExpressionTextBtn.getDrawable().setLevel(1);
				ChatActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				bottomView = false;
				// Returning false lets the list still scroll and handle the touch.
				return false;
			}
		});
		chatVoiceText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level 1 means text mode, so a tap switches to voice mode and closes panels and
				// keyboard; level 2 switches back to text and opens the keyboard.
				if (chatVoiceText.getDrawable().getLevel() == 1) {
					chatBottomContents.removeAllViews();
					chatVoiceText.getDrawable().setLevel(2);
					showVoiceOrEdit("VOICE");
					SystemUtil.hideKeyboard(ChatActivity.this);
					chartExpressionTextBtn.getDrawable().setLevel(1);
					bottomView = false;
				} else if (chatVoiceText.getDrawable().getLevel() == 2) {
					chatVoiceText.getDrawable().setLevel(1);
					showVoiceOrEdit("EDIT");
					softKeyChangeInputModeAndShow();
					ChatActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					bottomView = false;
				}
			}
		});
		chartExpressionTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoiceOrEdit("EDIT");
				chatVoiceText.getDrawable().setLevel(1);
				// Level 1 opens the emoji panel in place of the keyboard; level 2 closes the emoji
				// mode and reopens the keyboard.
				if (chartExpressionTextBtn.getDrawable().getLevel() == 1) { // 仅表情图片替换，当前为非语音图片
					chartExpressionTextBtn.getDrawable().setLevel(2); // 替换为文本输入模式
					SystemUtil.hideKeyboard(ChatActivity.this);
					showBottomContents("EXPRESSION");
				} else if (chartExpressionTextBtn.getDrawable().getLevel() == 2) { // 当前为表情模式
					chartExpressionTextBtn.getDrawable().setLevel(1);
					softKeyChangeInputModeAndShow(); 	// 弹出软键盘
				}
			}
		});
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoiceOrEdit("EDIT");
				chartExpressionTextBtn.getDrawable().setLevel(1);
				chatVoiceText.getDrawable().setLevel(1);
				// bottomView true means the picture panel is already up, so the tap returns to the
				// keyboard rather than showing it again.
				if (bottomView) {
					softKeyChangeInputModeAndShow();
				} else {
					showBottomContents("MORE");
				}
			}
		});
		sendMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = chatContent.getText().toString().trim();
				if ("".equals(content)) {
					Toast.makeText(ChatActivity.this, "请输入您的问题", 0).show();
				} else {
					ChatActivity.this.sendContentMsg(content, true);
					// The typed text is kept when the network is down, because sendMsg then only
					// shows a toast and the user can retry.
					if (!isNetworkUnavailable()) {
						chatContent.setText("");
					}
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are compared with the voice button's window position: a press inside its
		// horizontal span and below its top starts recording, a release above its top cancels.
		// Example: button at x 40 to 440 with top 1700, a press at (200, 1750) sets flag to 2 and
		// a release at y 1600 cancels.
		if (btnVocie) {
			int[] location = new int[2];
			chatVoicePressBtn.getLocationInWindow(location); // 获取在当前窗口内的绝对坐标
			int btnX = chatVoicePressBtn.getWidth();
			int btnRcY = location[1];
			int btnRcX = location[0];
			/* 按下语音录制按钮时返回标识0 */
			if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1 && event.getY() > btnRcY && event.getX() > btnRcX
					&& event.getX() < btnX + btnRcX) {// 如果第一次点击按下位置不在区域内则无效
				voiceHintContents.setVisibility(View.VISIBLE);
				// Any voice clip already playing in the list is stopped before recording begins.
				stopVoiceAndAnim();
				chatVoicePressBtn.setBackgroundResource(R.drawable.chat_press_down_speak_btn);
				view.touchDown();
				// flag 2 makes the release branch run only after a press that actually started
				// recording.
				flag = 2;
			}
			/* 松开手势时执行录制完成 */
			if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
				chatVoicePressBtn.setBackgroundResource(R.drawable.chat_press_speak_btn);
				if (event.getY() < btnRcY) {// 此时手指上滑取消状态
					view.stop();
					view.touchUpCancel();
					voiceHintContents.setVisibility(View.GONE);
					flag = 1;
				} else {// 正常状态下
					view.stop();
					view.touchUpNormal();
					flag = 1;
				}
			}
			/* 手指移动时切换取消提示 */
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Sliding above the button but still lower than a 100-unit dimension from the top
				// and within its width shows the cancel hint; sliding back below its top restores
				// the normal hint.
				if (event.getY() < btnRcY
						&& event.getY() > CommonUtil.getDimension(100, this) 
						&& event.getX() > btnRcX
						&& event.getX() < btnX + btnRcX) {
					// 手指上滑
					view.touchMoveCancel();
				} else if (event.getY() > btnRcY) {
					view.touchMoveNormal();
				}
			}
		}
		// The event is always passed on, so the activity's default handling still runs.
		return super.onTouchEvent(event);
	}
	/**
	 *停止播放
	 */
	private void stopVoiceAndAnim() {
		mAdapter.stop();
	}
	/**
	 *客服信息配置
	 */
	public void setMCOnlineConfig() {
		// User details must be registered before the user is brought online so the agent sees
		// them.
		initMCUserConfig();
		MCOnlineConfig onlineConfig = new MCOnlineConfig();
		// Asks for the agent id stored in preferences.
		onlineConfig.setSpecifyAgent(UserPreferences.getInstance().getMeChatID(this), false);
		showDialogMessage("正在连接客服",true);
		MCClient.getInstance().letUserOnline(new UserOnlineCallback() {
			@Override
			public void onSuccess(boolean state, MCService msgService) {
				dismissDialogMessage();
				LogUtil.v("上线成功");
				// A null service means no agent was assigned; a notice is shown but history and
				// the receiver are still set up.
				if (msgService == null) {
					NoServiceDialogView view = new NoServiceDialogView(ChatActivity.this);
					view.show();
				}
				if (msgService != null) {
					UserPreferences.getInstance().setMeChatUsID(ChatActivity.this, msgService.getUsid());
				}
				initHistoryMessage();
				registerMechatReceiver();
			}
			@Override
			public void onFailure(String info) {
				dismissDialogMessage();
				// A non-null activeInfo means a connectivity broadcast saw a network, so the
				// failure is treated as the service being unreachable and the screen closes after
				// the dialog. Otherwise the user stays offline, sees the leave-message tip, and
				// can still read history.
				if (activeInfo != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
					builder.setMessage("联系客服失败，请稍候尝试")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishActivityWithAnim();
						}
					});
					try {
						// The dialog may be shown after the activity has started closing, so a
						// failure to show it is caught.
						builder.create().show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					initHistoryMessage();
					registerMechatReceiver();
					leaveMsgTip.setVisibility(View.VISIBLE);
				}
			}
		}, onlineConfig);
	}
	/**
	 *用户信息配置
	 */
	private void initMCUserConfig() {
		User user = UserPreferences.getInstance().getUser(this);
		Map<String, String> userInfo = new HashMap<String, String>();
		// Two map keys take the same userId value; the extra map carries vehicle data and the
		// install channel.
		userInfo.put("realName", user.realname);
		userInfo.put("appUserId", user.userId);
		userInfo.put("sex", user.getSexName());
		userInfo.put("tel", user.telephone);
		userInfo.put("address", user.address);
		userInfo.put("appUserName", user.userId);
		Map<String, String> userInfoExtra = new HashMap<String, String>();
		userInfoExtra.put("carNumber", user.carNumber);
		userInfoExtra.put("carType", user.carType);
		userInfoExtra.put("channel", CzlApplication.getInstance().channel);
		new MCUserConfig().setUserInfo(ChatActivity.this, userInfo, userInfoExtra, null);
	}
	/**
	 *获取历史数据
	 */
	private void initHistoryMessage() {
		// Asks for at most 100 recent messages and scrolls to the newest; on failure serviceTag
		// marks that a reconnect is needed.
		MCClient.getInstance().getRecentMessages(100, new OnGetMessagesCallback() {
			@Override
			public void onSuccess(List<MCMessage> msg) {
				mAdapter.setMessageData(msg);
				listView.setSelection(listView.getCount() - 1);
			}
			@Override
			public void onFailure(String error) {
				serviceTag = true;
			}
		});
	}
	/**
	 * 注册广播接收机制
	 */
	private void registerMechatReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		// Covers new messages, the user being redirected and the agent being reassigned;
		// MessageReceiver checks these same three actions.
		intentFilter.addAction(MCMessageManager.getInstance().getNewMessageReceivedAction()); // 注册接收新消息广播
		intentFilter.addAction(MCMessageManager.getInstance().getUserIsRedirectedEventAction()); // 重新分配客服广播
		intentFilter.addAction(MCMessageManager.getInstance().getReAllocationEventAction()); // 转接接收客服广播
		registerReceiver(messageReceiver, intentFilter);
	}
	/**
	 *发送文字消息
	 */
	public void sendContentMsg(String content, boolean isSelf) {
		final MCTextMessage msg = new MCTextMessage(content);
		sendMsg(msg, isSelf);
		// Scrolls to the bottom so the newly added item is visible.
		listView.setSelection(listView.getCount() - 1);
	}
	/**
	 *发送图片消息
	 */
	public void sendPicture(String filePath) {
		MCImageMessage picture = new MCImageMessage();
		picture.setLocalPath(filePath);
		sendMsg(picture, true);
	}
	/**
	 *发送语音消息
	 */
	public void sendVoiceMessage(int voiceTime, String voiceName) {
		MCVoiceMessage voiceMsg = new MCVoiceMessage();
		File voiceFile = FileHelper.getAppPath(this);
		// The recorded voice file is expected directly under the app path, named voiceName; for
		// example, a name "a.amr" in app path /x gives /x/a.amr.
		String localPath = voiceFile.getAbsolutePath() + "/" + voiceName;
		voiceMsg.setLocalPath(localPath);
		voiceMsg.setDuration(voiceTime);
		sendMsg(voiceMsg, true);
	}
	/**
	 * 设置表情
	 */
	public void setExpression(Field field) {
		try {
			// field.get(null) reads a static String field, so only static fields holding an emoji
			// name work; any failure is printed and nothing is appended.
			String expressionName = (String) field.get(null);
			chatContent.append(SmileUtils.getSmiledText(this, expressionName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 发送消息统一接口
	 */
	public void sendMsg(final MCMessage msg, final boolean isSelf) {
		// With no network nothing is added to the list; the message is only shown once sending
		// actually starts.
		if (isNetworkUnavailable()) {
			Toast.makeText(this, "当前网络不可用,请检查您的网络设置", 0).show();
		} else {
			// The message is added with status "sending" before the network call, and the
			// callbacks change that status in place and refresh the adapter.
			msg.setStatus("sending");
			refeshItemData(msg, isSelf);
			MCClient.getInstance().sendMCMessage(msg, new OnMessageSendStateCallback() {
				@Override
				public void onSuccess(MCMessage mcMmessage) { // 消息发送成功
					mcMmessage.setStatus("arrived");
					mAdapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
					LogUtil.v("car发送成功...");
				}
				@Override
				public void onFailure(MCMessage failureMessage, final String response) { // 消息发送失败
					// "timed out" and "unknow" mark the message failed with a toast, while "no
					// service online" sends it again as a leave message.
					if (response.equals("timed out")) {
						failureMessage.setStatus("failure");
						mAdapter.notifyDataSetChanged();
						Toast.makeText(ChatActivity.this, "当前网络不可用，请检查您的网络设置", 0).show();
					} else if (response.equals("no service online")) { // 目前没有可用的客服在线（找不到客服）
						sendLeaveMesage(failureMessage);
						LogUtil.v("car离线消息");
					} else if (response.equals("unknow")) {
						failureMessage.setStatus("failure");
						mAdapter.notifyDataSetChanged();
						Toast.makeText(ChatActivity.this, "发送失败", 0).show();
					}
				}
			});
		}
	}
	/**
	 *发送离线消息
	 */
	protected void sendLeaveMesage(final MCMessage leaveMessage) {
		 MCClient.getInstance().sendLeaveMessage(leaveMessage, new OnLeaveMessageCallback() { 
			 public void onSuccess(MCMessage msg) {
				 // Both callbacks update the status of the message they receive and then redraw
				 // the list.
				 msg.setStatus("arrived");
				 mAdapter.notifyDataSetChanged();
			 }
			 public void onFailure(MCMessage failureMessage, String response) { 
				 failureMessage.setStatus("failure");
				 mAdapter.notifyDataSetChanged();
			 }
		 });
	}
	/**
	 *用于检测当前的网络是否可用
	 */
	private boolean isNetworkUnavailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Counts the network as unavailable when there is no active network or it is not fully
		// connected.
		return info == null || !info.isConnected() || info.getState() != NetworkInfo.State.CONNECTED;
	}
	/**
	 * MCapp相机拍照
	 */
	public void setCameraPic() {
		// The target file is stored in the field before launching the camera because the camera
		// writes there and returns no path.
		file = FileHelper.getMeichatPath(this);
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			// Devices with no camera app throw here, so the user gets a toast instead of a crash.
			startActivityForResult(camera, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法使用相机拍照功能", 0).show();
		}
	}
	/**
	 * MCapp相册取图
	 */
	public void setAlbumPic() {
		Intent imgfromAlbum = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		imgfromAlbum.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// Asks the picker for a URI rather than bitmap data, so onActivityResult resolves a file
		// path from it.
		imgfromAlbum.putExtra("return-data", false);
		startActivityForResult(imgfromAlbum, REQUEST_ALBUM);
	}
	/**
	 * 广播重新刷新数据
	 */
	private void refeshItemData(MCMessage msg, boolean isSelf) {
		mAdapter.addItemRefesh(msg, isSelf);
	}

	/**
	 * 显示多添加底部相册
	 * @param bottomTag
	 */
	@SuppressWarnings("deprecation")
	protected void showBottomContents(String bottomTag) {
		chatBottomContents.removeAllViews();
		// Panel height is the stored keyboard height minus a 20-unit dimension, so the panel fills
		// about the keyboard's space; for example 820 minus 40 gives 780. If the keyboard height
		// was never measured the result is zero or less and the panel wraps its content.
		int hight = UserPreferences.getInstance().getKeyboardHeight(this) - CommonUtil.getDimension(20,ChatActivity.this);
		if (hight <= 0) {
			hight = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		if ("EXPRESSION".equals(bottomTag)) {
			ExpressionView view = new ExpressionView(this);
			chatBottomContents.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, hight));
			// The emoji panel leaves bottomView false; only the picture panel sets it to true.
			bottomView = false;
		} else if ("MORE".equals(bottomTag)) {
			SystemUtil.hideKeyboard(this);
			PictureView v = new PictureView(this);
			chatBottomContents.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, hight));
			bottomView = true;
		}
	}
	/**
	 * showVoiceOrEdit方法定义：切换语音
	 */
	private void showVoiceOrEdit(String tag){
		// Any tag other than "VOICE" or "EDIT" changes nothing.
		if("VOICE".equals(tag)){
			chatContent.setVisibility(View.GONE);
			chatVoicePressBtn.setVisibility(View.VISIBLE);
			btnVocie = true;
		}else if("EDIT".equals(tag)){
			chatContent.setVisibility(View.VISIBLE);
			chatVoicePressBtn.setVisibility(View.GONE);
			btnVocie = false;
		}
	}
	/**
	 * 返回上一个页面
	 */
	public void finishActivity() {
		finishActivityWithAnim();
	}
	
	/**
	 * measureKeyboardHeight方法定义：获取键盘高度
	 */
	private void measureKeyboardHeight() {
		// Once a keyboard height is stored, no measurement is needed and the input's parent is
		// made focusable instead.
		if ( UserPreferences.getInstance().getKeyboardHeight(this) != 0) {
			((View) chatContent.getParent()).setFocusable(true);
			((View) chatContent.getParent()).setFocusableInTouchMode(true);
		}else {
			/**
			 * 测量当前Layout的可视区域高度
			 */
			chatBottomContents.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();  // 当前窗口的可视区域
					chatBottomContents.getWindowVisibleDisplayFrame(r);
					int screenHeight = chatBottomContents.getRootView().getHeight(); // 获取屏幕高度
					// The hidden part of the root view is taken as the keyboard height. For
					// example, root height 1920 and visible frame 0 to 1100 gives 820, which is
					// saved; differences below 100 are treated as no keyboard.
					int heightDifference = screenHeight - (r.bottom - r.top);
					if (heightDifference < 100) {
						System.out.println("隐藏键盘");
					} else {
						UserPreferences.getInstance().setKeyboardHeight(ChatActivity.this, heightDifference);
					}
				}
			});
		}
	}
	// 网络监听广播
	private void registerNetWorkStatus() {
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity broadcasts reach the same messageReceiver used for chat events, falling
		// into its final else branch.
		registerReceiver(messageReceiver, intentFilter);
	}
	// 系列键，home键监听
	private void registerHomeReceiver() {
		receiver = new HomeKeyEventBroadCastReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra that the receiver checks to spot
		// the home key.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	/**
	 * 更换软键盘为文本输入
	 */
	protected void softKeyChangeInputModeAndShow() {
		chatContent.setFocusable(true);
		chatContent.setFocusableInTouchMode(true);
		chatContent.requestFocus();
		chatContent.findFocus();
		// Pan mode lets the keyboard cover the window instead of shrinking it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		SystemUtil.showInputMethod(this);
	}

	/*
	 * 相册取图，相机拍照信息回执 响应
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String filePath = null;
			if (requestCode == REQUEST_CAMERA) { // 拍照
				// Relies on the file set in setCameraPic or restored from saved state.
				filePath = file.getAbsolutePath();
			} else if (requestCode == REQUEST_ALBUM) { // 相册取图
				String pathChoosed = null;
				// Some pickers return the image as data, others only put a URI string in the
				// action, so both are tried.
				if (data.getData() != null) {
					pathChoosed = getAlbumChoosedImgPath(data.getData());
				} else if (data.getAction() != null) {
					pathChoosed = Uri.parse(data.getAction()).getPath();
				}
				if (pathChoosed == null) {
					Toast.makeText(this, "选取图片出现问题", 0).show();
					return;
				}
				filePath = pathChoosed;
			}
			if (filePath != null) {
				sendPicture(filePath);
			}
		}
	}

	private String getAlbumChoosedImgPath(Uri selectedImageUri) {
		String result = null;
		// Content URIs are resolved through the media DATA column; file URIs give their path
		// directly; any other scheme or an empty cursor returns null.
		if ("content".equals(selectedImageUri.getScheme())) {
			Cursor cursor = this.getContentResolver().query(selectedImageUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
				// The cursor is closed whether or not it had a row.
				cursor.close();
			}
		} else if ("file".equals(selectedImageUri.getScheme())) {
			result = selectedImageUri.getPath();
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Playback is stopped before the receivers are unregistered and the user is taken offline.
		mAdapter.stop();
		try {
			// Errors from unregistering or going offline are silently ignored so destroy always
			// finishes.
			unregisterReceiver(messageReceiver);
			unregisterReceiver(receiver);
			MCClient.getInstance().letUserOffline(); // 退出美洽客户端
		} catch (Exception e) {
		}
	}

	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
		static final String SYSTEM_REASON = "reason"; // 系列键
		static final String SYSTEM_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// Only the home-key reason stops playback; other dialog-closing reasons are
				// ignored.
				if (reason != null && reason.equals(SYSTEM_HOME_KEY)) { // 按下home键
					mAdapter.stop();
				}
			}
		}
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (MCMessageManager.getInstance().getNewMessageReceivedAction().equals(action)) { // 接收新消息
				String msgId = intent.getStringExtra("msgId"); // 接收消息id
				// The broadcast carries only an id, so the full message is fetched from the
				// message manager before it is added to the list.
				MCMessage message = MCMessageManager.getInstance().getMessage(msgId); // 根据消息id获取消息内容
				refeshItemData(message, true);
			} else if (MCMessageManager.getInstance().getUserIsRedirectedEventAction().equals(action)|| MCMessageManager.getInstance().getReAllocationEventAction().equals(action)) { // 客服重新分配
				// The new agent id is read from an MCReAllocationEvent and stored in preferences.
				MCReAllocationEvent event = new MCReAllocationEvent();
				String usID = event.getUsid();
				UserPreferences.getInstance().setMeChatUsID(ChatActivity.this, usID);
			} else {
				// Anything that is not a chat-library action is treated as a connectivity change.
				ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				activeInfo = manager.getActiveNetworkInfo();
				if (activeInfo == null) {
					leaveMsgTip.setVisibility(View.VISIBLE);
				} else {
					// Going online again after a failed history load retries the whole connect
					// sequence once and clears the flag first, so later broadcasts do not repeat
					// it.
					if (serviceTag) {
						serviceTag = false;
						setMCOnlineConfig();
					}
					leaveMsgTip.setVisibility(View.GONE);
				}
			}
		}
	}
}
