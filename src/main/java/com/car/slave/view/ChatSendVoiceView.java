/*
 * Renders one sent voice message in a chat list and plays it when tapped. getView draws the user's
 * head icon, then binds the message at the given position from the list passed to setMsg: status
 * indicators, a time header, the bubble width, the seconds label and the click handlers. The
 * bubble size comes from the message's own duration, or from the AMR file that DownloadRecordFile
 * fetches or reuses when the message has a voice URL. Every instance shares one static MediaPlayer
 * and one static playingAnim, and UserPreferences stores the playing position as the voice tag, so
 * one message plays and animates at a time.
 */
package com.car.slave.view;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.ChatActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.model.User;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.mechat.mechatlibrary.bean.MCMessage;
import com.mechat.mechatlibrary.bean.MCVoiceMessage;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ChatSendVoiceView extends AbstractView {
	private ImageView userIcon;
	private TextView voiceTime;
	/**
	 * Shared by all instances, so starting playback in one row replaces any sound started from
	 * another.
	 */
	private static MediaPlayer mMediaPlayer;
	/**
	 * Animation of the row whose playback started last. It is kept across instances so a new tap
	 * can stop it even when it belongs to another view.
	 */
	private static AnimationDrawable playingAnim;
	private AnimationDrawable voiceAnimation;
	private ProgressBar mBar;
	private ImageView msgStatus, voicePic;
	private RelativeLayout contentVoicePic, voiceBg;
	private TextView createTime;
	private ChatActivity mActivity;
	/**
	 * Whole message list; the binding also reads the previous element, so the list must be set
	 * before getView is called.
	 */
	private List<MCMessage> msg;

	static {
		mMediaPlayer = new MediaPlayer();
	}

	public List<MCMessage> getMsg() {
		return msg;
	}

	public void setMsg(List<MCMessage> msg) {
		this.msg = msg;
	}

	public ChatSendVoiceView(AbstractActivity activity) {
		super(activity);
		mActivity = (ChatActivity) activity;
		init(R.layout.view_chat_send_voice);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initView() {
		userIcon = (ImageView) findViewById(R.id.icon);
		mBar = (ProgressBar) findViewById(R.id.progress_bar);
		msgStatus = (ImageView) findViewById(R.id.fail);
		createTime = (TextView) findViewById(R.id.createtime);
		contentVoicePic = (RelativeLayout) findViewById(R.id.content_voice_pic);
		voiceTime = (TextView) findViewById(R.id.voice_time);
		voiceBg = (RelativeLayout) findViewById(R.id.voice_bg);
		voicePic = (ImageView) findViewById(R.id.voicePic);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}

	/**
	 * Entry point for binding. The element at position must be an MCVoiceMessage because the
	 * binding casts it.
	 */
	public void getView(final int position) {
		showSendHeadIcon(userIcon);
		showTypeTextMsg(position);
	}

	private void showTypeTextMsg(final int position) {
		contentVoicePic.setVisibility(View.VISIBLE);
		final MCMessage boundMsg = msg.get(position);
		// The tag records which message this view currently shows, so a download started for an
		// earlier binding can tell that the view has moved on.
		voiceBg.setTag(boundMsg);
		createDataTime(position);
		// A status other than these three strings leaves both indicators as they were.
		if (msg.get(position).getStatus().equals("sending")) {
			msgStatus.setVisibility(View.GONE);
			mBar.setVisibility(View.VISIBLE);
		} else if (msg.get(position).getStatus().equals("arrived")) {
			mBar.setVisibility(View.GONE);
			msgStatus.setVisibility(View.GONE);
		} else if (msg.get(position).getStatus().equals("failure")) {
			msgStatus.setVisibility(View.VISIBLE);
			mBar.setVisibility(View.GONE);
		}
		if (((MCVoiceMessage) msg.get(position)).getVoiceUrl() != null) {
			DownloadRecordFile task = new DownloadRecordFile();
			task.setFinishListener(new DataFinishListener() {

				@Override
				public void dataFinishSuccessfully(long duration, File fileName) {
					// Drops the result when a later getView call has bound a different message to
					// this view.
					if (voiceBg.getTag() != boundMsg) {
						return;
					}
					// Over 60 seconds the width is fixed at getDimension(200), and exactly 1
					// second gives getDimension(60). Otherwise (duration - 1) * 2 is added to
					// getDimension(60): 11 seconds gives 20 plus getDimension(60), and 0 gives -2
					// plus it.
					if (duration > 60) {
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil
								.getDimension(200, getActivity()),
								ViewGroup.LayoutParams.WRAP_CONTENT));
					} else if (duration == 1) {
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil
								.getDimension(60, getActivity()),
								ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						int widtht = (int) ((duration - 1) * 2);// 录音多少秒，一秒增加2个dp
						voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(widtht
								+ CommonUtil.getDimension(60, getActivity()),
								ViewGroup.LayoutParams.WRAP_CONTENT));
					}
					// A zero duration is shown as one second.
					if (duration == 0) {
						voiceTime.setText(1 + "''");
					} else {
						voiceTime.setText(duration
								+ "''");
					}
				}
			});

			String[] data = new String[] {
					((MCVoiceMessage) msg.get(position)).getVoiceUrl(),
					((MCVoiceMessage) msg.get(position)).getId() };
			task.execute(data);
		} else {
			// Same width and label rules as the download path, using the duration stored on the
			// message.
			if (((MCVoiceMessage) msg.get(position)).getDuration() > 60) {
				voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil
						.getDimension(200, getActivity()),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else if (((MCVoiceMessage) msg.get(position)).getDuration() == 1) {
				voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil
						.getDimension(60, getActivity()),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				int widtht = (((MCVoiceMessage) msg.get(position)).getDuration() - 1) * 2;// 录音多少秒，一秒增加2个dp
				voiceBg.setLayoutParams(new RelativeLayout.LayoutParams(widtht
						+ CommonUtil.getDimension(60, getActivity()),
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			if (((MCVoiceMessage) msg.get(position)).getDuration() == 0) {
				voiceTime.setText(1 + "''");
			} else {
				voiceTime.setText(((MCVoiceMessage) msg.get(position))
						.getDuration() + "''");
			}
		}
		// Rebinding a row that is not the playing position stops its animation and resets it to
		// frame index 2, so it does not keep animating.
		if (voiceAnimation != null
				&& UserPreferences.getInstance().getVoiceTag(getActivity()) != position) {
			voiceAnimation.stop();
			voiceAnimation.selectDrawable(2);
		}
		// Rebinding the playing row restarts its animation and attaches a new completion listener,
		// so this view's animation stops when the shared player finishes.
		if (mMediaPlayer.isPlaying()
				&& mMediaPlayer != null
				&& UserPreferences.getInstance().getVoiceTag(getActivity()) == position) {

			voicePic.setImageResource(R.anim.voice_anim);
			voiceAnimation = (AnimationDrawable) voicePic.getDrawable();
			voiceAnimation.start();
			if (mMediaPlayer != null) {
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
		contentVoicePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap on the playing row stops it; any other tap switches playback to
				// this row.
				if (UserPreferences.getInstance().getVoiceTag(getActivity()) == position
						&& mMediaPlayer.isPlaying() && mMediaPlayer != null) {
					stopVoiceAndAnim();
				} else {
					// Stops the previous row's animation first, since the shared player is about
					// to be reset for the new sound.
					if (playingAnim != null) {
						playingAnim.stop();
						playingAnim.selectDrawable(2);
					}
					UserPreferences.getInstance().setVoiceTag(getActivity(),
							position);
					// A local path is used before the URL; when neither is set, only the voice tag
					// changes.
					if (((MCVoiceMessage) msg.get(position)).getLocalPath() != null) {
						playMusic(((MCVoiceMessage) msg.get(position))
								.getLocalPath());
					} else if (((MCVoiceMessage) msg.get(position))
							.getVoiceUrl() != null) {
						DownloadRecordFile task = new DownloadRecordFile();
						task.setFinishListener(new DataFinishListener() {

							@Override
							public void dataFinishSuccessfully(long duration,
									File fileName) {
								playMusic("" + fileName);
							}
						});
						String[] param = new String[] {
								((MCVoiceMessage) msg.get(position))
										.getVoiceUrl(),
                                ((MCVoiceMessage) msg.get(position)).getId()
						};
						task.execute(param);
					}
				}
			}
		});
		msgStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the failure icon resends this message through the activity, with false
				// as the second argument.
				mActivity.sendMsg((MCVoiceMessage) msg.get(position), false);
			}
		});
	}

	/**
	 * The first message always shows its time header. A later one shows it only when its created
	 * time exceeds the previous message's by at least 1 * 60 * 5000 = 300000: 1400000 after
	 * 1000000 is shown, 1200000 after 1000000 is hidden. Both times must parse as longs.
	 */
	private void createDataTime(int postition) {
		createTime.setVisibility(View.VISIBLE);
		if (postition > 0) {
			if (Long.valueOf(msg.get(postition).getCreatedTime())
					- Long.valueOf(msg.get(postition - 1).getCreatedTime()) >= 1 * 60 * 5000) {
				String dataTime = CommonUtil.getFormatedDateTime(Long
						.valueOf(msg.get(postition).getCreatedTime()));
				createTime.setText(dataTime);
			} else {
				createTime.setVisibility(View.GONE);
			}
		} else {
			String dataTime = CommonUtil.getFormatedDateTime(Long.valueOf(msg
					.get(postition).getCreatedTime()));
			createTime.setText(dataTime);
		}
	}

	/**
	 * Registers this row's animation as the shared playingAnim, then resets the shared player so
	 * it can take a new source. MediaPlayer needs reset, setDataSource, prepare and start in that
	 * order, and prepare blocks the calling thread. Any failure stops the animation and shows a
	 * toast.
	 */
	private void playMusic(String musicPath) {
		voicePic.setImageResource(R.anim.voice_anim);
		voiceAnimation = (AnimationDrawable) voicePic.getDrawable();
		voiceAnimation.selectDrawable(2);
		voiceAnimation.start();
		playingAnim = voiceAnimation;
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(musicPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					voiceAnimation.stop();
					voiceAnimation.selectDrawable(2);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			voiceAnimation.stop();
			voiceAnimation.selectDrawable(2);
			Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Stops the shared player only and leaves the animation as it is.
	 */
	public void stopVoice() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
	}

	/**
	 * Does nothing unless the player is playing. It then resets this view's animation if it has
	 * one, otherwise the shared playingAnim.
	 */
	public void stopVoiceAndAnim() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			if (voiceAnimation != null) {
				voiceAnimation.stop();
				voiceAnimation.selectDrawable(2);
			} else if (playingAnim != null) {
				playingAnim.stop();
				playingAnim.selectDrawable(2);
			}
		}
	}
	
	/**
	 * Contract for stopping a given player and animation together.
	 */
	public static interface StopViceAndAnim {
		void stopVoiceAndAnim(MediaPlayer mPlayer, AnimationDrawable anim);
	}
	
	/**
	 * Shows the default head when logged out or when the user has no head URL; otherwise loads the
	 * URL through the application's Volley ImageLoader.
	 */
	private void showSendHeadIcon(final ImageView headIcon) {
		if (!UserPreferences.getInstance().isLogined(getActivity())) {
			headIcon.setImageResource(R.drawable.user_defaut_head);
		} else {
			User user = UserPreferences.getInstance().getUser(getActivity());
			if (user.headUrl == null) {
				headIcon.setImageResource(R.drawable.user_defaut_head);
			} else {
				CzlApplication.getInstance().imageLoader.get(user.headUrl,
						new ImageLoader.ImageListener() {

							@Override
							public void onResponse(ImageLoader.ImageContainer response,
									boolean isImmediate) {
								// Volley can call onResponse with no bitmap while the request is
								// still pending, hence the null check. A loaded bitmap is cropped
								// to a circle sized to the icon's layout width.
								Bitmap responseBitmap = response.getBitmap();
								if (responseBitmap != null) {
									Bitmap bitmap = BitmapUtil
											.getCircleBitmap(
													getActivity(),
													headIcon.getLayoutParams().width,
													responseBitmap);
									headIcon.setImageBitmap(bitmap);
								}

							}

							@Override
							public void onErrorResponse(VolleyError error) {
								headIcon.setImageResource(R.drawable.big_head_icon);
							}
						});
			}
		}
	}
	
	/**
	 * Called on the main thread once a voice file is available, with the duration read by
	 * FileHelper.getAmrDuration.
	 */
	public interface DataFinishListener {
		void dataFinishSuccessfully(long duration,File fileName);
	}
	
	/**
	 * Expects params[0] as the voice URL and params[1] as the message id. setFinishListener must
	 * be called before execute, because onPostExecute calls the listener without a null check.
	 */
	public class DownloadRecordFile extends AsyncTask<String, Integer, File> {

		DataFinishListener dataFinishListener;
		public void setFinishListener(DataFinishListener dataFinishListener) {
			this.dataFinishListener = dataFinishListener;
		}

		@Override
		protected File doInBackground(String... params) {

			File file = null;
			try {
				// The file is named id + ".amr" in the app path, so an existing file of that name
				// is reused rather than downloaded again.
				String fileName = params[1] + ".amr";
				file = new File(FileHelper.getAppPath(getActivity()) + "/" + fileName);
				if (!file.exists()) {
					file = FileHelper.downloadFromUrlToData("" + params[0],
							fileName, getActivity());

				}
			} catch (Exception e) {
				e.printStackTrace();
				file = null;
			}
			return file;
		}

		/**
		 * A null, missing or empty file, or an IOException while reading the duration, ends here
		 * without calling the listener.
		 */
		@Override
		protected void onPostExecute(File result) {
			// 完成数据下载
			if (result == null || !result.exists() || result.length() ==0) {
				LogUtil.v("下载失败");
			}
			else{
				String name = "" + result;
				try {
					long duration = FileHelper.getAmrDuration(name, getActivity());
					dataFinishListener.dataFinishSuccessfully(duration,result);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	
}
