/*
 * Chat input bar that switches between a text field and a hold-to-talk button and opens an emoji
 * panel or a picture panel below it. Text, chosen pictures and finished recordings are all passed
 * to the host activity through FunctionListener. The drawable level of the voice and expression
 * buttons doubles as toggle state (1 is the default, 2 the switched state), and bottomView records
 * whether the picture panel was the last one opened. Panel height comes from a keyboard height
 * that measureKeyboardHeight stores in UserPreferences the first time the keyboard is seen. The
 * host must implement FunctionListener and, for voice input, also be a ChatActivity and a
 * CzlBaseActivity.
 */
package com.car.slave.activity.chat.function;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.chat.record.IMVoiceRecordFragment;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.SmileUtils;
import com.car.slave.util.SmileUtils;

/**
 * @describe IM聊天功能Fragment
 */
public class IMFunctionFragment extends CzlBaseFragment implements IMExpressionFragment.ExpressionListener,
        IMPictureFragment.PictureListener, IMVoiceRecordFragment.VoiceRecordListener {

    private FrameLayout chatBottomContents;
    private ImageView chatVoiceText;
    private EditText chatContent;
    private LinearLayout chatVoicePressBtn;
    private ImageView chartExpressionTextBtn;
    private ImageView moreBtn;
    private Button sendMessage;

    /**
     * Host activity set in onAttach; receives every outgoing text, picture and voice message.
     */
    private FunctionListener listener;

    /**
     * Created with the fragment and reused for every recording; its callbacks come back here
     * through VoiceRecordListener.
     */
    private IMVoiceRecordFragment voiceRecordFragment = new IMVoiceRecordFragment();
    // 录音类型的标志语句,1表示普通单击；2表示双击
    private int voiceTag = 1;
    /**
     * Time of the last ACTION_UP on the voice button; 0 until the first release, which the
     * double-press check relies on.
     */
    private long end;
    /**
     * True while the picture panel is the last panel opened, so the more button reopens the
     * keyboard instead.
     */
    private boolean bottomView;
    /**
     * Y of the touch that started a recording, compared against later moves to detect a cancel
     * gesture.
     */
    private int voiceTouchY;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement FunctionListener fails here with a RuntimeException
            // naming its class, instead of later on first use.
            this.listener = (FunctionListener) activity;
        } catch (Exception e) {
            throw new RuntimeException(activity.getClass().getSimpleName() + " must implement FunctionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_function, null);
    }

    @Override
    public void initView() {
        this.chatBottomContents = (FrameLayout) this.getView().findViewById(R.id.chat_bottom_contents);
        this.chatVoiceText = (ImageView) this.getView().findViewById(R.id.chat_voice_text);
        this.chatContent = (EditText) this.getView().findViewById(R.id.chatContent);
        this.chatVoicePressBtn = (LinearLayout) this.getView().findViewById(R.id.chat_voice_press_btn);
        this.chartExpressionTextBtn = (ImageView) this.getView().findViewById(R.id.chart_expression_btn);
        this.moreBtn = (ImageView) this.getView().findViewById(R.id.more);
        this.sendMessage = (Button) this.getView().findViewById(R.id.sendMessage);
    }

    @Override
    public void initViewData() {
        // Both toggles start at level 1: voice mode off and emoji panel closed.
        this.chatVoiceText.getDrawable().setLevel(1);
        this.chartExpressionTextBtn.getDrawable().setLevel(1);
        this.measureKeyboardHeight();
    }

    @Override
    public void initViewListener() {
        this.chatContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(1);
                // 如果底部面板已有内容
                if (IMFunctionFragment.this.chatBottomContents.getChildCount() > 0) {
                    // Pan mode keeps the window size fixed so the keyboard slides over the panel
                    // area instead of resizing the layout.
                    IMFunctionFragment.this.getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        this.chatContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(1);
                if (IMFunctionFragment.this.chatBottomContents.getChildCount() > 0) {
                    IMFunctionFragment.this.getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });

        this.chatContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the untrimmed text, so whitespace alone still shows the send button; the
                // send handler then trims it and rejects it.
                if (!"".equals(IMFunctionFragment.this.chatContent.getText().toString())) {
                    IMFunctionFragment.this.sendMessage.setVisibility(View.VISIBLE);
                    IMFunctionFragment.this.moreBtn.setVisibility(View.GONE);
                } else {
                    IMFunctionFragment.this.sendMessage.setVisibility(View.GONE);
                    IMFunctionFragment.this.moreBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        this.voiceRecordFragment.setListener(this);
        this.chatVoiceText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 点击声音按钮
                if (IMFunctionFragment.this.chatVoiceText.getDrawable().getLevel() == 1) {
                    ((View) IMFunctionFragment.this.chatContent.getParent()).setFocusable(true);
                    ((View) IMFunctionFragment.this.chatContent.getParent()).setFocusableInTouchMode(true);
                    IMFunctionFragment.this.chatBottomContents.setVisibility(View.GONE);
                    IMFunctionFragment.this.chatVoiceText.getDrawable().setLevel(2);
                    IMFunctionFragment.this.showVoiceOrEdit("VOICE");
                    SystemFunc.hideKeyboard(IMFunctionFragment.this.getActivity());

                    IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(1);
                    IMFunctionFragment.this.bottomView = false;
                } else if (IMFunctionFragment.this.chatVoiceText.getDrawable().getLevel() == 2) {
                    IMFunctionFragment.this.chatVoiceText.getDrawable().setLevel(1);
                    IMFunctionFragment.this.showVoiceOrEdit("EDIT");

                    // 开启软键盘
                    IMFunctionFragment.this.softKeyChangeInputModeAndShow();
                    // Set after softKeyChangeInputModeAndShow, which picks pan mode, so resize
                    // mode is what stays in effect here.
                    IMFunctionFragment.this.getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    IMFunctionFragment.this.bottomView = false;
                }
            }
        });

        this.chartExpressionTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Any emoji press leaves voice mode first, so the panel always opens beside the
                // text field.
                IMFunctionFragment.this.showVoiceOrEdit("EDIT");
                IMFunctionFragment.this.chatVoiceText.getDrawable().setLevel(1);
                // Level 1 opens the emoji panel and hides the keyboard; level 2 swaps back to the
                // keyboard.
                if (IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().getLevel() == 1) {
                    IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(2);
                    SystemFunc.hideKeyboard(IMFunctionFragment.this.getActivity());
                    IMFunctionFragment.this.showBottomContents("EXPRESSION");
                } else if (IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().getLevel() == 2) {
                    IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(1);
                    IMFunctionFragment.this.softKeyChangeInputModeAndShow();
                }
            }
        });

        this.moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                IMFunctionFragment.this.showVoiceOrEdit("EDIT");
                IMFunctionFragment.this.chartExpressionTextBtn.getDrawable().setLevel(1);
                IMFunctionFragment.this.chatVoiceText.getDrawable().setLevel(1);
                // A second press while the picture panel is open brings the keyboard back instead
                // of replacing the panel.
                if (IMFunctionFragment.this.bottomView) {
                    IMFunctionFragment.this.softKeyChangeInputModeAndShow();
                } else {
                    IMFunctionFragment.this.showBottomContents("MORE");
                }
            }
        });

        this.sendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String content = IMFunctionFragment.this.chatContent.getText().toString().trim();
                if ("".equals(content)) {
                    Toast.makeText(IMFunctionFragment.this.getActivity(), "\u8bf7\u8f93\u5165\u60a8\u7684\u95ee\u9898", Toast.LENGTH_SHORT).show();
                } else {
                    // Text is sent only when the network check passes; otherwise a toast is shown
                    // and the text is kept.
                    if (!CommonUtil.isNetworkUnavailable(IMFunctionFragment.this.getActivity())) {
                        // 交给监听者发送文本
                        if (IMFunctionFragment.this.listener != null) {
                            IMFunctionFragment.this.listener.functionSendText(content);
                            // Clearing the field fires afterTextChanged, which hides the send
                            // button and shows the more button again.
                            IMFunctionFragment.this.chatContent.setText("");
                        }
                    } else {
                        Toast.makeText(IMFunctionFragment.this.getActivity(), "\u5f53\u524d\u6ca1\u6709\u7f51\u7edc,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // 当按下录音按钮的时候，开始录音
        this.chatVoicePressBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当按下按钮的时候
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    long start = System.currentTimeMillis();
                    // 如果两次按下的时间差小于500ms认为是双击屏幕
                    if (start - IMFunctionFragment.this.end < 500 && IMFunctionFragment.this.end != 0) {
                        IMFunctionFragment.this.voiceTag = 2;
                    } else {
                        IMFunctionFragment.this.voiceTag = 1;
                    }
                    // 为保证是单击录音才进行录音
                    if (IMFunctionFragment.this.voiceTag == 1) {
                        ((ChatActivity) IMFunctionFragment.this.getActivity()).stopPlayVoice();
                        IMFunctionFragment.this.chatVoicePressBtn.setBackgroundResource(R.drawable.chat_press_down_speak_btn);
                        // 记录开始录音时候Y轴坐标
                        IMFunctionFragment.this.voiceTouchY = (int) event.getY();
                        IMFunctionFragment.this.voiceRecordFragment.start((CzlBaseActivity) IMFunctionFragment.this.getActivity());
                    }
                    // 当手指移动的时候
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (IMFunctionFragment.this.voiceTag == 1) {
                        // 判断手指是否上划
                        if (Math.abs(event.getY() - IMFunctionFragment.this.voiceTouchY) > 150) {
                            IMFunctionFragment.this.voiceRecordFragment.beginCancel();
                        } else {
                            IMFunctionFragment.this.voiceRecordFragment.endCancel();
                        }
                    }
                    // 当手指离开按钮的时候
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (IMFunctionFragment.this.voiceTag == 1) {
                        IMFunctionFragment.this.chatVoicePressBtn.setBackgroundResource(R.drawable.im_shape_press_speak_btn);
                        IMFunctionFragment.this.voiceRecordFragment.stop();
                    }
                    // Updated on every release, including ignored double presses, so rapid
                    // repeated taps keep suppressing recording.
                    IMFunctionFragment.this.end = System.currentTimeMillis();
                }
                // Consuming every event keeps the move and up events coming to this listener after
                // the down.
                return true;
            }
        });
    }

    /**
     * Closes the panel and restores resize mode so the layout shrinks for the keyboard again.
     */
    public void hideBottomLayout() {
        this.chatBottomContents.setVisibility(View.GONE);
        this.chartExpressionTextBtn.getDrawable().setLevel(1);
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.bottomView = false;
    }

    /**
     * Only "VOICE" and "EDIT" change anything; any other tag leaves both views as they are.
     */
    private void showVoiceOrEdit(String tag) {
        if ("VOICE".equals(tag)) {
            this.chatContent.setVisibility(View.GONE);
            this.chatVoicePressBtn.setVisibility(View.VISIBLE);
        } else if ("EDIT".equals(tag)) {
            this.chatContent.setVisibility(View.VISIBLE);
            this.chatVoicePressBtn.setVisibility(View.GONE);
        }
    }

    protected void softKeyChangeInputModeAndShow() {
        this.chatContent.setFocusable(true);
        this.chatContent.setFocusableInTouchMode(true);
        this.chatContent.requestFocus();
        this.chatContent.findFocus();
        // Pan mode keeps the bottom panel's space in place while the keyboard is shown over it.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SystemFunc.showKeyboard(this.getActivity());
    }

    protected void showBottomContents(String bottomTag) {
        this.chatBottomContents.setVisibility(View.VISIBLE);
        // Panel height is the stored keyboard height minus 20 dp. Example: 800 px stored at
        // density 2 gives 800 - 40 = 760 px; before any height is stored the result is negative
        // and WRAP_CONTENT is used.
        int val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources()
                .getDisplayMetrics());
        int hight = UserPreferences.getInstance().getKeyboardHeight(this.getActivity()) - val;
        if (hight <= 0) {
            hight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        this.chatBottomContents.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hight));

        // Each call builds a new panel fragment and replaces whatever was in the container.
        FragmentTransaction ft = this.getActivity().getSupportFragmentManager().beginTransaction();
        if ("EXPRESSION".equals(bottomTag)) {
            IMExpressionFragment expressionFragment = new IMExpressionFragment();
            ft.replace(R.id.chat_bottom_contents, expressionFragment).commit();
            // The listener is set right after commit, which runs later, so it is in place before
            // the fragment can report a choice.
            expressionFragment.setExpressionListener(this);
            // Marks the picture panel as not open, so a later more press opens it rather than the
            // keyboard.
            this.bottomView = false;
        } else if ("MORE".equals(bottomTag)) {
            SystemFunc.hideKeyboard(this.getActivity());
            IMPictureFragment pictureFragment = new IMPictureFragment();
            ft.replace(R.id.chat_bottom_contents, pictureFragment).commit();
            pictureFragment.setPictureListener(this);
            this.bottomView = true;
        }
    }

    private void measureKeyboardHeight() {
        // A height already stored skips measuring; the container is just made focusable.
        if (UserPreferences.getInstance().getKeyboardHeight(this.getActivity()) != 0) {
            ((View) this.chatContent.getParent()).setFocusable(true);
            ((View) this.chatContent.getParent()).setFocusableInTouchMode(true);
        } else {
            // The listener is never removed, so every later layout pass with the keyboard open
            // writes the height again.
            this.chatBottomContents.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            IMFunctionFragment.this.chatContent.setFocusable(true);
                            IMFunctionFragment.this.chatContent.setFocusableInTouchMode(true);
                            IMFunctionFragment.this.chatContent.requestFocus();
                            Rect r = new Rect();
                            IMFunctionFragment.this.chatBottomContents.getWindowVisibleDisplayFrame(r);
                            int screenHeight = IMFunctionFragment.this.chatBottomContents.getRootView().getHeight();
                            // Keyboard height is the root height minus the visible frame. Example:
                            // root 1920 px, visible frame 1080 px gives 840 px stored.
                            int heightDifference = screenHeight - (r.bottom - r.top);

                            // Differences under 101 px are treated as the keyboard being hidden
                            // and are only logged, not stored.
                            if (heightDifference < 101) {
                                System.out.println("\u9690\u85cf\u952e\u76d8");
                            } else {
                                UserPreferences.getInstance().setKeyboardHeight(IMFunctionFragment.this.getActivity(),
                                        heightDifference);
                            }
                        }
                    });
        }
    }

    @Override
    public void expressionChoose(String express) {
        // Appends the emoji text at the end of the field, not at the cursor; this also fires the
        // text watcher that shows the send button.
        this.chatContent.append(SmileUtils.getSmiledText(this.getActivity(), express));
    }

    @Override
    public void pictureChoose(String sendString) {
        if (this.listener != null) {
            this.listener.functionSendImage(sendString);
        }
    }

    @Override
    public void recordPermission() {
        // Puts the voice button back to its idle background.
        this.chatVoicePressBtn.setBackgroundResource(R.drawable.im_shape_press_speak_btn);
    }

    @Override
    public void recordSuccess(String filePath) {
        this.listener.functionSendVoice(filePath);
    }

    @Override
    public void recordCancel(boolean manual) {
        // Shows the same toast whether the cancel was manual or not.
        Toast.makeText(this.getActivity(), "\u5f55\u97f3\u53d6\u6d88", Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host activity, which does the actual sending of each message type.
     */
    public interface FunctionListener {
        void functionSendText(String content);

        void functionSendImage(String sendString);

        void functionSendVoice(String voicePath);

    }
}
