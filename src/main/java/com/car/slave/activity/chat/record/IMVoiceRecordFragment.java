/*
 * Shows a translucent dialog while a voice message is recorded, and turns its host's stop and
 * cancel calls into a send, a discard or a too-short warning. start creates and starts an
 * IMVoiceRecordUtils, and 500 ms later shows this dialog, or a permission notice if the file is
 * still empty. Recorder volume callbacks drive the level image and, from 50 seconds, a countdown
 * that calls stop at 59. stop, beginCancel, endCancel and the callbacks share isCanceling, isStop
 * and startVoiceTime.
 */
package com.car.slave.activity.chat.record;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;

import java.io.File;

public class IMVoiceRecordFragment extends DialogFragment implements IMVoiceRecordUtils.SystemRecorderCallback {

    private TextView info;
    private ImageView image;
    //开始录音时间
    private long startVoiceTime;
    //是否正在取消录音状态
    private boolean isCanceling;
    /**
     * Replaced on each start; stop, cancel and the file check act on the recorder the latest start
     * created.
     */
    private IMVoiceRecordUtils mRecorderUtils;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the 500 ms file check and
     * the 201 ms stop step run there.
     */
    private final Handler handler = new Handler();
    /**
     * Set by stop so volume callbacks stop drawing; cleared again only by start.
     */
    private boolean isStop;
    /**
     * True from posting the 500 ms file check until it runs; stop defers itself while this is set.
     */
    private boolean checkPending;
    /**
     * Set when stop arrives during the check, so the check calls stop itself once it has finished.
     */
    private boolean stopPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_voice_record, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist only once the dialog has been shown, so image and info stay null until
        // then.
        image = (ImageView) getView().findViewById(R.id.image);
        info = (TextView) getView().findViewById(R.id.info);
    }

    private VoiceRecordListener listener;

    /**
     * Set this before start: recordPermission is called on the listener without a null check,
     * while recordSuccess is guarded.
     */
    public void setListener(VoiceRecordListener listener) {
        this.listener = listener;
    }

    public void start(final CzlBaseActivity activity) {
        isStop = false;
        recorderPermission(activity);
    }

    private void recorderPermission(final CzlBaseActivity activity) {
        isCanceling = false;
        // Taken before the recorder is built, so this one time is the base for the permission
        // test, the short-recording test and the countdown.
        startVoiceTime = System.currentTimeMillis();
        mRecorderUtils = new IMVoiceRecordUtils(getActivity(), this);
        mRecorderUtils.start();
        // A create-and-start that blocked for over 500 ms counts as a permission problem: the host
        // is told and the recording dropped without showing the dialog. Example: start at t,
        // returns at t+650, permission path.
        if (System.currentTimeMillis() - startVoiceTime > 500) {
            listener.recordPermission();
            mRecorderUtils.cancel();
        } else {
            //延迟500毫秒检查录制文件是否存在
            // Checks 500 ms later on the handler, so the recorder can write data before its file
            // length is checked. A stop() that comes earlier waits for the check.
            checkPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPending = false;
                    File f = new File(mRecorderUtils.getRecordPath());
                    long r = f.length();
                    // A missing file also reads as length 0, so a recorder that never started
                    // takes this path too.
                    if (r == 0) {
                        mRecorderUtils.cancel();
                        IMVoiceRecordPermissionView d = new IMVoiceRecordPermissionView(activity);
                        d.show();
                    } else {
                        FragmentManager manager = activity.getSupportFragmentManager();
                        show(manager, null);
                        // Runs the show transaction now so onActivityCreated has set image and
                        // info before the next two lines use them.
                        manager.executePendingTransactions();
                        image.setImageResource(R.drawable.im_voice_record_bg);
                        info.setText("手指上滑，取消发送");
                    }
                    // Runs after either branch; when the file was empty the dialog never showed,
                    // so the deferred stop's delayed step returns at its isVisible check.
                    if (stopPending) {
                        stopPending = false;
                        stop();
                    }
                }
            }, 500);
        }
    }

    /**
     * Waits for a file check still pending from the start. Then sets isStop first so volume
     * callbacks stop repainting the warning or countdown image.
     */
    public void stop() {
        if (checkPending) {
            stopPending = true;
            return;
        }
        // Elapsed time counts from start, before the 500 ms check. Example: start at 0, stop at
        // 800 ms gives isShortTime true, so the file is deleted and the warning shown.
        isStop = true;
        //是否小于规定的语音时间（1秒）
        final boolean isShortTime = (System.currentTimeMillis() - startVoiceTime) < 1000;
        /**
         * 录制语音时间过短或正在取消时直接删除语音文件
         */
        if (isCanceling || isShortTime) {
            //取消录制
            mRecorderUtils.cancel();
        }
        //开启一个延迟等待，如果一瞬间点击过快可能该语音文件还未录制成功
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returns when the dialog was never shown or is already gone, so nothing below
                // touches views of an absent dialog.
                if (!isVisible()) {
                    return;
                }
                if (isCanceling) {
                    //正在取消关闭选择框
                    dismiss();
                } else if (isShortTime) {
                    //时间小于规定时间，显示语音太短，1秒后关闭页面
                    image.setImageResource(R.drawable.chart_voice_warn);
                    info.setText("说话时间太短");
                    info.setBackgroundColor(Color.parseColor("#00000000"));
                    // A new Handler on this thread closes the warning one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 1000);
                } else {//否则发送语音
                    // Releases the recorder, which then posts systemRecordSuccess; that callback
                    // forwards the path only after more than 1000 ms.
                    mRecorderUtils.stop();
                    // An exception from dismiss is printed instead of propagated.
                    try {
                        dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, 201);
    }

    public void beginCancel() {
        // Acts only on a change while showing, so repeated calls from the same finger position do
        // not redraw.
        if (!isCanceling && isVisible()) {
            isCanceling = true;
            info.setText("松开手指，取消发送");
            info.setBackgroundColor(Color.parseColor("#FF0000"));
        }
    }

    public void endCancel() {
        // Mirror of beginCancel: restores the slide-up hint and the transparent background.
        if (isCanceling && isVisible()) {
            isCanceling = false;
            info.setText("手指上滑，取消发送");
            info.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    @Override
    public void systemRecordVolume(int volume) {
        // Also skipped during the 500 ms before the file check shows the dialog.
        if (isStop || !isVisible()) {
            return;
        }
        if (isCanceling) {
            image.setImageResource(R.drawable.im_voice_record_cancel);
        } else {
            // Whole seconds since start; for example 53,400 ms gives 53, which countDownNumber
            // shows as 6.
            int middleTime = (int) ((System.currentTimeMillis() - startVoiceTime) / 1000);
            if (middleTime >= 50) {
                countDownNumber(middleTime);
            } else {
                updateDisplay(volume);
            }
        }
    }

    @Override
    public void systemRecordError() {
        if (isVisible()) {
            dismiss();
        }
    }

    @Override
    public void systemRecordSuccess(String filePath) {
        // Skipped while cancelling or when no more than 1000 ms passed, measured when this
        // callback runs rather than when stop was called.
        if (isCanceling) {
            return;
        }
        //如果语音时间不超过1秒则无需处理
        if (System.currentTimeMillis() - startVoiceTime <= 1000) {
            return;
        }
        if (listener != null) {
            listener.recordSuccess(filePath);
        }
    }

    /**
     * Levels 0 to 4 pick images 1 to 5 and any other value image 6; e.g. level 3 (30 to 39 dB)
     * shows image 4. Each call also prints the level to standard output.
     */
    private void updateDisplay(int signalEMA) {
        System.out.println("signalEMA=======>>" + signalEMA);
        switch (signalEMA) {
            case 0:
                image.setImageResource(R.drawable.im_voice_record_1);
                break;
            case 1:
                image.setImageResource(R.drawable.im_voice_record_2);
                break;
            case 2:
                image.setImageResource(R.drawable.im_voice_record_3);
                break;
            case 3:
                image.setImageResource(R.drawable.im_voice_record_4);
                break;
            case 4:
                image.setImageResource(R.drawable.im_voice_record_5);
                break;
            default:
                image.setImageResource(R.drawable.im_voice_record_6);
                break;
        }
    }

    /**
     * Seconds 50 to 58 show 9 down to 1. At 59 stop sets isStop, so no later volume callback
     * reaches here, then 0 is shown. Other values change nothing.
     */
    private void countDownNumber(int middleTime) {
        if (middleTime == 50) {
            setCountDownNumber(9);
        } else if (middleTime == 51) {
            setCountDownNumber(8);
        } else if (middleTime == 52) {
            setCountDownNumber(7);
        } else if (middleTime == 53) {
            setCountDownNumber(6);
        } else if (middleTime == 54) {
            setCountDownNumber(5);
        } else if (middleTime == 55) {
            setCountDownNumber(4);
        } else if (middleTime == 56) {
            setCountDownNumber(3);
        } else if (middleTime == 57) {
            setCountDownNumber(2);
        } else if (middleTime == 58) {
            setCountDownNumber(1);
        } else if (middleTime == 59) {
            stop();
            setCountDownNumber(0);
        }
    }

    /**
     * Numbers outside 0 to 9 leave the image as it is.
     */
    private void setCountDownNumber(int number) {
        switch (number) {
            case 0:
                image.setImageResource(R.drawable.im_voice_record_countdown_0);
                break;
            case 1:
                image.setImageResource(R.drawable.im_voice_record_countdown_1);
                break;
            case 2:
                image.setImageResource(R.drawable.im_voice_record_countdown_2);
                break;
            case 3:
                image.setImageResource(R.drawable.im_voice_record_countdown_3);
                break;
            case 4:
                image.setImageResource(R.drawable.im_voice_record_countdown_4);
                break;
            case 5:
                image.setImageResource(R.drawable.im_voice_record_countdown_5);
                break;
            case 6:
                image.setImageResource(R.drawable.im_voice_record_countdown_6);
                break;
            case 7:
                image.setImageResource(R.drawable.im_voice_record_countdown_7);
                break;
            case 8:
                image.setImageResource(R.drawable.im_voice_record_countdown_8);
                break;
            case 9:
                image.setImageResource(R.drawable.im_voice_record_countdown_9);
                break;
        }
    }

    /**
     * 语音录制监听器
     */
    public interface VoiceRecordListener {
        void recordSuccess(String filePath); //录制成功

        void recordPermission(); //录制权限出错

        void recordCancel(boolean isCancel); //录音是否取消
    }
}
