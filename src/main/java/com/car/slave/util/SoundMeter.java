/*
 * Wraps one MediaRecorder per recording: start builds and starts it, stop ends and releases it,
 * and getAmplitude polls it. mRecorder is null when no recording is running.
 */
package com.car.slave.util;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音（AMR-NB，存到应用目录下）并读取音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder;

	/**
	 * 开始录音到应用目录下的name
	 */
	public void start(String name, Context context) {
		mRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the format, then the encoder and the output file,
		// all before prepare.
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(new File(FileHelper.getAppPath(context), name).getAbsolutePath());
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.v("录音失败");
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				// stop throws a RuntimeException when no valid audio was captured, for example
				// right after start; release still runs.
				mRecorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 自上次读取以来的最大音量，约0到12；没在录音时为0
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
