/*
 * Recording overlay for the chat screen. The host forwards touch phases (down, normal move, move
 * into cancel, normal up, cancel up), and this view switches its hint panels to match. touchDown
 * starts SoundMeter recording into a file named from the start time and begins polling the
 * amplitude every 300 ms to choose a volume image. During normal moves, the elapsed seconds drive
 * a countdown from second 50. At second 59 recording stops, the clip is sent to ChatActivity, and
 * countDownTag is cleared so the later touch-up does not send it again. stop() is the only method
 * that removes the poll task and stops the meter.
 */
package com.car.slave.view;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.util.FileHelper;
import com.car.slave.util.SoundMeter;

import java.io.File;

public class VoiceHintPopView extends CzlBaseView {

	private ImageView volume;
	private LinearLayout mVoiceCancel, hintTooshort;
	private LinearLayout voiceRcdBg, countDownBg;
	private LinearLayout hintRcding;
	private SoundMeter mSensor;
	private long startVoiceTime, endVoiceTime;
	private String voiceName;
	private File voiceFile;
	private ImageView countDownNumber;
	/**
	 * True from touchDown until the automatic send at second 59. It gates both the countdown
	 * updates and the send on touch-up.
	 */
	private boolean countDownTag;
	private static final int POLL_INTERVAL = 300;
	private Handler mHandler = new Handler();
	/**
	 * Recording length in whole seconds, assigned in touchUpNormal before it is read. The initial
	 * 5 is never used.
	 */
	private int time = 5;
	private ChatActivity mActivity;

	/**
	 * The context must be a ChatActivity. mSensor is created before init(...) inflates the layout.
	 */
	public VoiceHintPopView(CzlBaseActivity context) {
		super(context);
		mActivity = (ChatActivity) context;
		initData();
		init(R.layout.view_voice_hint_pop);
	}

	public void initData() {
		mSensor = new SoundMeter();
	}

	@Override
	public void initView() {
		mVoiceCancel = (LinearLayout) findViewById(R.id.voice_rcd_hint_cancel);
		hintRcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		hintTooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_toshort);
		countDownBg = (LinearLayout) findViewById(R.id.voice_rcd_hint_count_down);
		volume = (ImageView) findViewById(R.id.volume);
		voiceRcdBg = (LinearLayout) findViewById(R.id.voice_rcd_bg);
		countDownNumber = (ImageView) findViewById(R.id.count_down_number);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {
	}

	public void touchDown() {
		voiceRcdBg.setVisibility(View.VISIBLE);
		hintTooshort.setVisibility(View.GONE);
		hintRcding.setVisibility(View.VISIBLE);
		mVoiceCancel.setVisibility(View.GONE);
		startVoiceTime = System.currentTimeMillis();
		// The file name is the start time in milliseconds plus ".amr", which keeps names unique
		// per press.
		voiceName = startVoiceTime + ".amr";
		start(voiceName);
		countDownTag = true;
	}

	public void touchUpCancel() {
		// Deletes the clip at the app path plus the name from touchDown, if that file exists.
		voiceFile = new File(FileHelper.getAppPath(
				mActivity) + "/" + voiceName);
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
		hideAllView();
	}

	public void touchUpNormal() {
		endVoiceTime = System.currentTimeMillis();
		// Integer division truncates the seconds: 999 ms gives 0 (too short) and 1500 ms gives 1.
		time = (int) ((endVoiceTime - startVoiceTime) / 1000);
		if (time < 1) {
			hintRcding.setVisibility(View.GONE);
			hintTooshort.setVisibility(View.VISIBLE);
			// The "too short" hint stays visible for 300 ms before everything is hidden.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideAllView();
				}
			}, 300);
		} else {
			hideAllView();
			// If countDownTag is false, the clip was already sent at second 59 and is not sent
			// again.
			if (countDownTag) {
				mActivity.sendVoiceMessage(time, voiceName);
			}
		}
	}

	public void touchMoveNormal() {
		if (countDownTag) {
			hintRcding.setVisibility(View.VISIBLE);
			hintTooshort.setVisibility(View.GONE);
			mVoiceCancel.setVisibility(View.GONE);
			mVoiceCancel.setBackgroundResource(0);
			long middleVoiceTime = System.currentTimeMillis();
			// Elapsed whole seconds since touchDown, which drive the countdown.
			int middleTime = (int) ((middleVoiceTime - startVoiceTime) / 1000);
			countDownNumber(middleTime);
		}
	}

	public void touchMoveCancel() {
		hintRcding.setVisibility(View.GONE);
		countDownBg.setVisibility(View.GONE);
		mVoiceCancel.setVisibility(View.VISIBLE);
	}

	private void start(String name) {
		mSensor.start(name, mActivity);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	public void stop() {
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
	}

	private void hideAllView() {
		voiceRcdBg.setVisibility(View.GONE);
		countDownBg.setVisibility(View.GONE);
		hintRcding.setVisibility(View.GONE);
		hintTooshort.setVisibility(View.GONE);
		mVoiceCancel.setVisibility(View.GONE);
	}

	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			// The task reschedules itself, so polling continues until stop() removes it.
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * The amplitude is truncated to an int, and each pair of levels shares one image; for example,
	 * 4.7 becomes 4 and selects chart_voice_3. Levels outside 0–11 leave the current image
	 * unchanged.
	 */
	private void updateDisplay(double signalEMA) {
		int level = (int) signalEMA;
		switch (level) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.chart_voice_1);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.chart_voice_2);
			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.chart_voice_3);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.chart_voice_4);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.chart_voice_5);
			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.chart_voice_6);
			break;
		}
	}

	/**
	 * For seconds 50–58 the digit shown is 59 minus the second; for example, 53 shows 6. The check
	 * runs only on move events, so a second with no move is skipped.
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
			// Recording stops before the send, and clearing the tag stops further countdown
			// updates and the touch-up send.
			stop();
			setCountDownNumber(0);
			mActivity.sendVoiceMessage(middleTime, voiceName);
			countDownTag = false;
		}
	}

	/**
	 * 设置倒计时提示数字
	 */
	private void setCountDownNumber(int number) {
		// Each digit replaces the "recording" hint with the countdown panel.
		countDownBg.setVisibility(View.VISIBLE);
		hintRcding.setVisibility(View.GONE);
		switch (number) {
		case 0:
			countDownNumber.setImageResource(R.drawable.countdown_zero);
			break;
		case 1:
			countDownNumber.setImageResource(R.drawable.countdown_one);
			break;
		case 2:
			countDownNumber.setImageResource(R.drawable.countdown_two);
			break;
		case 3:
			countDownNumber.setImageResource(R.drawable.countdown_three);
			break;
		case 4:
			countDownNumber.setImageResource(R.drawable.countdown_four);
			break;
		case 5:
			countDownNumber.setImageResource(R.drawable.countdown_five);
			break;
		case 6:
			countDownNumber.setImageResource(R.drawable.countdown_six);
			break;
		case 7:
			countDownNumber.setImageResource(R.drawable.countdown_seven);
			break;
		case 8:
			countDownNumber.setImageResource(R.drawable.countdown_eight);
			break;
		case 9:
			countDownNumber.setImageResource(R.drawable.countdown_nine);
			break;
		}
	}
}
