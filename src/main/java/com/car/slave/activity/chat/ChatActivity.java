/*
 * Runs the customer-service chat screen. It hosts a message list fragment and an input/function
 * fragment, and it routes sent text, images and voice through the IMClient singleton before adding
 * each returned message to the list. It registers itself for service-state callbacks while alive,
 * reports entering and leaving the chat on resume and pause, and shows agent typing status. It
 * also slides a question card in and out. Changing agent opens ChangeServiceActivity and passes
 * the chosen id to IMClient.
 */
package com.car.slave.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.chat.content.IMContentFragment;
import com.car.slave.activity.chat.function.IMFunctionFragment;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.im.IMClient;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.receiver.IMServiceStateReceiver;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;
import com.car.slave.view.QuestionDetailsView;

import java.io.File;

public class ChatActivity extends CzlBaseActivity implements IMContentFragment.IMContentListener, IMFunctionFragment.FunctionListener, IMServiceStateReceiver.IMServiceStateReceiverCallback, IMContentFragment.CardCallBack {
    /**
     * Request code that marks the result coming back from ChangeServiceActivity.
     */
    private final static int REQUEST_SERVICE = 100;

    private ImageView mBack;
    private TextView changeService;
    private TextView serviceState;
    private LinearLayout mCardLayout;
    private QuestionDetailsView cardView;

    private IMUserMessage msg;
    private IMContentFragment chatContentFragment;
    private IMFunctionFragment functionFragment;

    private boolean cardTag = true;

    /**
     * The handler is created with the activity, which happens on the main thread, so its messages
     * are handled there and can start view animations.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // Registers this activity for service-state events such as typing status and
        // change-service results. onDestroy clears it with null.
        IMClient.shareInstance().setServiceStateCallback(this, this);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The enter message is sent on every resume and paired with the exit message in onPause,
        // so the server sees the chat as open only while it is in the foreground.
        IMClient.shareInstance().sendEnterChatMessage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on each pause, including when ChangeServiceActivity covers this screen.
        IMClient.shareInstance().sendExitChatMessage();
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        serviceState = (TextView) findViewById(R.id.serviceState);
        changeService = (TextView) findViewById(R.id.change_service);
        mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
    }

    @Override
    public void initViewData() {
        chatContentFragment = new IMContentFragment();
        // Each transaction replaces whatever is in the container, so the two fragments fill their
        // layouts regardless of earlier content.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentLayout, chatContentFragment).commit();
        functionFragment = new IMFunctionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.functionLayout, functionFragment).commit();
        // The content fragment calls back here for the card through showCard and setCardData.
        chatContentFragment.setmCallBack(this);

        cardView = new QuestionDetailsView(this);
        mCardLayout.addView(cardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Plays the out animation on the card layout at start, before any card is requested.
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.question_out);
        mCardLayout.startAnimation(animOut);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backAnim();
            }
        });

        changeService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatActivity.this, ChangeServiceActivity.class);
                // The chosen agent comes back in onActivityResult under REQUEST_SERVICE.
                startActivityForResultWithAnim(intent, REQUEST_SERVICE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null unregisters this activity so IMClient no longer calls it after destruction.
        IMClient.shareInstance().setServiceStateCallback(this, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is always consumed here. backAnim finishes the activity unless
        // CommonUtil.getTopTaskActivityCount returns 1, in which case it opens the main activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAnim();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed choice triggers a switch. Backing out of ChangeServiceActivity returns
        // a different result code and changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SERVICE) {
            IMClient.shareInstance().changeService(data.getStringExtra("service_uin"));
        }
    }

    private void backAnim() {
        // With only this activity in the task, finishing would leave no screen, so the main
        // activity is opened instead.
        int activityCount = CommonUtil.getTopTaskActivityCount(this);
        if (activityCount != 1) {
            finishActivityWithAnim();
        } else {
            CommonUtil.toMainActivity(this);
        }
    }

    public void stopPlayVoice() {
        chatContentFragment.stopPlayVoice();
    }

    public void resendMessage(IMUserMessage msg) {
        // The status is set to sending before the fragment refreshes the row, so the row shows it
        // in progress. IMClient then sends the same object again.
        msg.sentStatus = IMUserMessage.STATUS_SENDING;
        chatContentFragment.resendMessage(msg);
        IMClient.shareInstance().resendMessage(this, msg);
    }

    @Override
    public void contentHideFunction() {
        SystemFunc.hideKeyboard(this);
        functionFragment.hideBottomLayout();
    }

    @Override
    public void functionSendText(String text) {
        IMTextMessage msg = IMClient.shareInstance().sendTextMessage(this, text);
        // IMClient returns the message object right away, and adding it shows it in the list
        // before delivery is known.
        chatContentFragment.addMessage(msg);
    }

    @Override
    public void functionSendImage(String filePath) {
        IMImageMessage msg = IMClient.shareInstance().sendImageMessage(this, filePath);
        chatContentFragment.addMessage(msg);
    }

    @Override
    public void functionSendVoice(String audioPath) {
        IMAudioMessage msg = IMClient.shareInstance().sendAudioMessage(this, audioPath);
        chatContentFragment.addMessage(msg);
    }

    /**
     * 发送 VoiceHintPopView 录好的语音：文件在应用目录下，名为 voiceName
     */
    public void sendVoiceMessage(int voiceTime, String voiceName) {
        // The voice file is resolved under the app path and sent through the same route as
        // recorded voice from the function fragment. voiceTime is not passed on.
        functionSendVoice(new File(FileHelper.getAppPath(this), voiceName).getAbsolutePath());
    }

    @Override
    public void beginInput() {
        // Status text telling the user the agent is typing. endInput restores the normal service
        // label.
        serviceState.setText("客服正在输入...");
    }

    @Override
    public void endInput() {
        serviceState.setText("为您服务");
    }

    @Override
    public void showCard(boolean tag) {
        if (tag) {
            // The new thread only schedules a message on myHandler after 2000 ms. The in-animation
            // then starts on the main thread in handleMessage.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        myHandler.sendEmptyMessageDelayed(0, 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            // Hiding is immediate, unlike the delayed show.
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.question_out);
            mCardLayout.startAnimation(animOut);
        }
    }

    @Override
    public void setCardData(IMUserMessage message) {
        msg = message;
        // The card view is filled right away, and the stored message is kept in msg.
        cardView.setData(message);
    }

    @Override
    public void changeServiceResult(boolean success, String message) {
        // A successful change shows nothing. A failure shows the message text in a dialog whose
        // button just closes it.
        if (!success) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
            builder.create().show();
        }
    }

    /**
     * Every message, whatever its content, plays the card's in-animation.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Animation animIn = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.question_in);
            mCardLayout.startAnimation(animIn);
        }
    }
}
