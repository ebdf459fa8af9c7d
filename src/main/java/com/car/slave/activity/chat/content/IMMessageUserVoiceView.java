/*
 * Renders one voice message row in the chat list: avatar, send time, send status, a bubble whose
 * width grows with the clip length, and a tap-to-play icon. The audio comes from the message's
 * local path or, if that is blank, is downloaded by DownloadRecordFile into a file named after the
 * message id and measured with getAmrDuration. A single static MediaPlayer and the static
 * animation and playingMessage fields are shared by every instance, so starting one clip stops
 * whichever row was playing. loadData uses that shared state to bring a recycled row back in step.
 * setMsg supplies the message that loadData and both click handlers read.
 */
package com.car.slave.activity.chat.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMAudioMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class IMMessageUserVoiceView extends CzlBaseView {
	/**
	 * One player for all instances; playMusic resets it before each clip, so only one voice
	 * message plays at a time.
	 */
	private static MediaPlayer mMediaPlayer = new MediaPlayer();
	private IMAudioMessage msg;
	private ImageView msgStatus;
	private ImageView voicePic;
	private RelativeLayout contentVoicePic;
	/**
	 * Animation last attached by playMusic, or by loadData when it restores a playing row;
	 * stopVoiceAndAnim stops this one first.
	 */
	private static AnimationDrawable voiceAnimation;
	/**
	 * Set only by playMusic, so the click handler can stop the previously tapped row's animation
	 * before starting another.
	 */
	private static AnimationDrawable lastAnimation;

	private TextView voiceTime;
	private TextView voiceCreateTime;
	/**
	 * Message whose clip was last started, compared by reference with msg to tell whether this row
	 * owns the playing clip.
	 */
	private static IMUserMessage playingMessage;
	private RelativeLayout voiceBg;
	/**
	 * File last returned by this view's download task, assigned only after its duration was
	 * measured.
	 */
	private File mResult;
	public interface StopViceAndAnim{
		void stopVoiceAndAnim(MediaPlayer mMediaPlayer,AnimationDrawable voiceAnimation);
	}

	private ProgressBar mBar;
	private ImageView userIcon;

	public IMMessageUserVoiceView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.im_view_message_user_vocie);
	}

	public void setMsg(IMUserMessage msg) {
		this.msg = (IMAudioMessage) msg;

		loadData();
	}

	@Override
	public void initView() {
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		userIcon = (ImageView) findViewById(R.id.icon);
		msgStatus = (ImageView) findViewById(R.id.fail);
		voicePic = (ImageView) findViewById(R.id.voicePic);
		voiceTime = (TextView) findViewById(R.id.voice_time);
		voiceCreateTime = (TextView) findViewById(R.id.voice_create_time);
		voiceBg = (RelativeLayout) findViewById(R.id.voice_bg);
		contentVoicePic = (RelativeLayout) findViewById(R.id.content_voice_pic);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

		// Tapping the row that is playing stops it; tapping any other row stops the current clip
		// and plays this one, from the local path or else after a download.
		contentVoicePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 播放音乐中点击
				if (playingMessage == msg && mMediaPlayer.isPlaying()
						&& mMediaPlayer != null) {
					stopVoiceAndAnim();
				} else {
					if (lastAnimation != null) {
						lastAnimation.stop();
						lastAnimation.selectDrawable(2);
						stopVoiceAndAnim();
					}
					// Set before playback starts, so loadData on a recycled row can tell this
					// message is the one playing.
					playingMessage = msg;
					if (!TextUtils.isEmpty(msg.audioFilePath)) {
						if (TextUtils.isEmpty(msg.audioFilePath)) {
							if (mResult != null) {
								playMusic("" + String.valueOf(mResult));
							}
						} else {
							playMusic(msg.audioFilePath);
						}
					} else if (!TextUtils.isEmpty(msg.audioFileUrl)) {
						// 传过来的path为空,url不为空
						DownloadRecordFile task = new DownloadRecordFile();

						// The downloaded or already cached file is played once its duration has
						// been measured; a missing, empty or unreadable file shows a toast
						// instead.
						task.setFinishListener(new DataFinishListener() {
							public void dataFinishSuccessfully(long duration,
									File file) {
								playMusic("" + file);
							}

							@Override
							public void dataFinishFail() {
								Toast.makeText(getActivity(), "无效音频", 0).show();
							}
						});
						// Element 0 is the URL and element 1 the message id, which names the
						// cached file as <id>.amr.
						String[] data = { msg.audioFileUrl,
								msg.messageId + "" };
						task.execute(data);
					}

				}

			}
		});

		// Hands this message back to the chat activity for resending; loadData makes this icon
		// visible only for STATUS_FAILURE.
		msgStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 语音消息重发
				((ChatActivity) getActivity()).resendMessage(msg);
			}
		});

	}

	/**
	 * Runs on every setMsg, including when a recycled row gets another message; a sentStatus other
	 * than sending, arrived or failure leaves the spinner and retry icon as a previous binding
	 * left them.
	 */
	private void loadData() {
		setIcon();

		// 时间
		voiceCreateTime.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
		// 静态时
		contentVoicePic.setVisibility(View.VISIBLE);
		// 状态
		if (msg.sentStatus == IMUserMessage.STATUS_SENDING) {
			// 发送中
			msgStatus.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);
		} else if (msg.sentStatus == IMUserMessage.STATUS_ARRIVED) {
			// 发送成功
			mBar.setVisibility(View.GONE);
			msgStatus.setVisibility(View.GONE);

		} else if (msg.sentStatus == IMUserMessage.STATUS_FAILURE) {
			// 发送失败
			msgStatus.setVisibility(View.VISIBLE);
			mBar.setVisibility(View.GONE);
		}

		// With a local path the duration is measured on the calling thread; an IOException leaves
		// the bubble width and time label unchanged.
		if (!TextUtils.isEmpty(msg.audioFilePath)) {
			// path不为空时直接读取本地文件时长
			try {
				long pathDuration;

				pathDuration = getAmrDuration(msg.audioFilePath, getActivity());

				// width0 is 115 dp and width60Up 200 dp, both converted to pixels for this
				// display.
				int width0 = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 115, getResources()
								.getDisplayMetrics());
				int width60Up = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
								.getDisplayMetrics());
				if (pathDuration == 1) {
					voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
							width0, RelativeLayout.LayoutParams.WRAP_CONTENT));
				} else {
					if (pathDuration > 60) {
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
								width60Up, RelativeLayout.LayoutParams.WRAP_CONTENT));
					} else {
						// The bubble grows by 2 raw pixels per second past the first: a 10 s clip
						// gets width0 + 18 px, and anything over 60 s is capped at width60Up. A 0
						// s clip also lands here and gets width0 - 2 px.
						int d = (int) ((pathDuration - 1) * 2);
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
								width0 + d, RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
				}
				// Durations are truncated to whole seconds, so a clip under one second reads 0 and
				// is labelled 1''.
				if (pathDuration == 0) {
					voiceTime.setText("1''");
				} else {
					voiceTime.setText(pathDuration + "''");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// path为空时下载，或使用已下载的文件

			DownloadRecordFile task = new DownloadRecordFile();

			// Pins the message this download was started for; if the row is rebound before the
			// task finishes, both callbacks return without touching the views.
			final IMAudioMessage boundMsg = msg;
			task.setFinishListener(new DataFinishListener() {
				public void dataFinishSuccessfully(long duration, File file) {
					if (boundMsg != msg) {
						return;
					}

					int width0 = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 115, getResources()
									.getDisplayMetrics());
					int width60Up = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 200, getResources()
									.getDisplayMetrics());
					// 时间大于60s的时候，界面宽度不变
					if (duration > 60) {
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
								width60Up, RelativeLayout.LayoutParams.WRAP_CONTENT));
					} else {
						if (duration == 1) {
							voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
									width0, RelativeLayout.LayoutParams.WRAP_CONTENT));
						} else {
							// Same sizing as the local-path case, e.g. a 30 s clip gets width0 +
							// 58 px.
							int d = (int) ((duration - 1) * 2);
							voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
									width0 + d, RelativeLayout.LayoutParams.WRAP_CONTENT));
						}

					}
					if (duration == 0) {
						voiceTime.setText("1''");
					} else {
						voiceTime.setText(duration + "''");
					}

				}

				@Override
				public void dataFinishFail() {
					if (boundMsg != msg) {
						return;
					}
					// On failure the bubble falls back to the minimum width with an empty time
					// label.
					int width0 = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 115, getResources()
									.getDisplayMetrics());
					voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(
							width0, RelativeLayout.LayoutParams.WRAP_CONTENT));
					voiceTime.setText("");
				}
			});
			String[] data = { msg.audioFileUrl, msg.messageId + "" };
			// Runs on every bind without a local path; a file already cached as <id>.amr is reused
			// without a network request.
			task.execute(data);

		}
		// listView复用对象时判断是否为同一个
		if (voiceAnimation != null && playingMessage != msg
				&& voicePic.getDrawable() == voiceAnimation) {
			// 为复用对象将动画停止,选取默认的
			voiceAnimation.stop();
			// Frame 2 is the frame every stop path in this class returns the icon to.
			voiceAnimation.selectDrawable(2);
		}
		// 正在播放当前消息时恢复动画
		if (mMediaPlayer.isPlaying() && mMediaPlayer != null
				&& playingMessage == msg) {
			// 同一个的话开启动画,判断是否为点击的同一个

			voicePic.setImageResource(R.anim.voice_anim);
			// A fresh animation is attached to this row's icon and stored in voiceAnimation, which
			// the re-registered completion listener reads when the clip ends.
			voiceAnimation = (AnimationDrawable) voicePic.getDrawable();
			voiceAnimation.start();
			if (mMediaPlayer != null) {
				// 监听去掉动画
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceAnimation.stop();
								voiceAnimation.selectDrawable(2);
								
							}
						});
			}

		}
	}

	/**
	 * Starts the animation first, then plays the file from scratch on the shared player. On an
	 * error the animation is stopped and a message is shown.
	 */
	private void playMusic(String path) {
		// 动画
		voicePic.setImageResource(R.anim.voice_anim);
		voiceAnimation = (AnimationDrawable) voicePic.getDrawable();
		// 选取默认帧后开始动画
		voiceAnimation.selectDrawable(2);
		voiceAnimation.start();
		lastAnimation = voiceAnimation;
		try {
			// reset returns the shared player to its idle state, which setDataSource needs even if
			// another clip is still playing.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			
			// prepare is synchronous, so the file is opened on the calling thread before start.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			
			// Replaces any earlier listener; it stops whatever voiceAnimation holds when the clip
			// ends.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					voiceAnimation.stop();
					voiceAnimation.selectDrawable(2);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			voiceAnimation.stop();
			voiceAnimation.selectDrawable(2);
			Toast.makeText(getActivity(), "无效音频", 0).show();
		}

	}

	/**
	 * Stops the shared player but leaves any animation running, unlike stopVoiceAndAnim.
	 */
	public void stopVoice() {
		// 停止播放音乐
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}

	}

	/**
	 * Static so callers can stop playback without an instance; it does nothing unless the shared
	 * player is playing, and it stops voiceAnimation, falling back to lastAnimation only when that
	 * is null.
	 */
	public static void stopVoiceAndAnim() {
		// 停止播放同时停止动画
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (voiceAnimation != null) {
				voiceAnimation.stop();
				voiceAnimation.selectDrawable(2);
			} else {
				if (lastAnimation != null) {
					lastAnimation.stop();
					lastAnimation.selectDrawable(2);
				}
			}
		}

	}

	/**
	 * Loads the avatar through the application's Volley ImageLoader and crops it to a circle as
	 * wide as the icon's layout width; a blank URL or a load error shows the default avatar, while
	 * a response with no bitmap leaves the icon unchanged.
	 */
	private void setIcon() {
		String userAvatar=msg.userAvatar;
		if (userAvatar != null&&
				!TextUtils.isEmpty(userAvatar)) {
			CzlApplication.getInstance().imageLoader.get(userAvatar,
					new ImageLoader.ImageListener() {
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							Bitmap bitmap = response.getBitmap();

							if (bitmap != null) {
								bitmap = BitmapUtil.getCircleBitmap(
										getActivity(),
										userIcon.getLayoutParams().width,
										bitmap, "CHAT");

								userIcon.setImageBitmap(bitmap);
							}
						}

						public void onErrorResponse(VolleyError arg0) {
							// 设置默认头像
							userIcon.setImageResource(R.drawable.user_default_icon);
						}

					});
		} else {
			userIcon.setImageResource(R.drawable.user_default_icon);
		}
	}

	/**
	 * Prepares the clip on a separate throwaway player so the shared one is untouched, and
	 * releases it even when prepare throws; milliseconds are divided by 1000 with truncation, so
	 * 2999 ms gives 2.
	 */
	private long getAmrDuration(String path, Context context)
			throws IOException {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			return mMediaPlayer.getDuration() / 1000;
		} finally {
			mMediaPlayer.release();
		}
	}

	// 下载
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {
		/**
		 * Must be set before execute, since onPostExecute calls it without a null check.
		 */
		DataFinishListener dataFinishListener;

		public void setFinishListener(DataFinishListener dataFinishListener) {
			this.dataFinishListener = dataFinishListener;
		}

		/**
		 * Runs off the UI thread; returns the cached file if it exists, otherwise downloads it,
		 * and returns null on any exception.
		 */
		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				String fileName = params[1] + ".amr";
				file = new File(FileHelper.getAppPath(getActivity()) + "/"
						+ fileName);
				if (!file.exists()) {
					file = downloadFromUrlToData(params[0] + "", fileName,
							getActivity());
				}

			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
			return file;

		}

		/**
		 * Runs on the UI thread; a null, missing or zero-length file counts as failure.
		 */
		@Override
		protected void onPostExecute(File file) {
			if (file == null || !file.exists() || file.length() == 0) {

				System.out.println("下载失败");
				dataFinishListener.dataFinishFail();
			} else {
				String path = file + "";
				try {
					// If measuring fails, the failure listener is called.
					long duration = getAmrDuration(path, getActivity());
					mResult = file;
					dataFinishListener.dataFinishSuccessfully(duration, file);
				} catch (IOException e) {
					e.printStackTrace();
					dataFinishListener.dataFinishFail();
				}
			}
		}
	}

	public interface DataFinishListener {
		// 数据获取完成操作
		void dataFinishSuccessfully(long duration, File file);

		void dataFinishFail();

	}

	/**
	 * Reads the whole response into memory one byte at a time through a buffer that starts at 1024
	 * bytes and grows, then writes it to the app directory in one call; connecting and reading
	 * each time out after 10 s.
	 */
	private File downloadFromUrlToData(String downloadUrl, String fileName,
			Context context) {
		File file = null;
		try {
			URL url = new URL(downloadUrl);
			HttpURLConnection urlCon = (HttpURLConnection) url
					.openConnection();
			urlCon.setConnectTimeout(10000);
			urlCon.setReadTimeout(10000);
			InputStream is = urlCon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			file = new File(FileHelper.getAppPath(context) + "/" + fileName);
			FileOutputStream fout = new FileOutputStream(file);
			try {
				fout.write(baf.toByteArray());
			} finally {
				fout.close();
			}
			return file;
		} catch (IOException e) {
			// file is assigned only after the body has been read, so this deletes a partly written
			// file only when the write fails; the method then returns null.
			if (file != null) {
				file.delete();
			}
			file = null;
		}
		return file;
	}
}
