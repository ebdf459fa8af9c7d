/*
 * Wraps one MediaRecorder per instance that records the microphone as AMR-NB into a
 * timestamp-named file in a Voice folder under the app path. The constructor prepares it, start
 * begins recording and a 100 ms volume poll, and stop or cancel ends it: stop releases and posts
 * systemRecordSuccess, cancel releases and deletes the file on a worker thread.
 */
package com.car.slave.activity.chat.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;

import com.car.slave.util.FileHelper;
import com.car.slave.util.LogUtil;

import java.io.File;
import java.io.IOException;

public class IMVoiceRecordUtils {

    private SystemRecorderCallback callback;

    private Context mContext;
    private MediaRecorder mediaRecorder;

    private String realAudioPath;// 录制语音文件的路径

    private boolean isRecord = false;// 是否开启录音

    /**
     * Bound to the constructing thread's looper; the volume poll and the success callback run on
     * it.
     */
    private Handler handler = new Handler();

    /**
     * 为外部提供回调接口
     */
    public IMVoiceRecordUtils(Context context, SystemRecorderCallback listener) {
        callback = listener;
        mContext = context;
        creatAudioRecord();
    }

    /**
     * 初始化
     */
    private void creatAudioRecord() {
        String path = FileHelper.getAppPath(mContext) + "/Voice/";
        //文件不存在则创建一个
        File f = new File(path);
        if (!f.exists()) {
            f.mkdirs();
        }
        realAudioPath = path + System.currentTimeMillis() + ".amr";
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs source, format and encoder set in this order, before setOutputFile
        // and prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mediaRecorder.setOutputFile(realAudioPath);
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start() {
        try {
            // If start throws, no poll begins and the file stays empty or missing.
            mediaRecorder.start();
            isRecord = true;
            getVolume();
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtil.v("----------录音失败-------");
        }
    }

    public String getRecordPath() {
        return realAudioPath;
    }

    public void stop() {
        // Closes first so the file is complete before its path is posted to the callback.
        closeRecord();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.systemRecordSuccess(realAudioPath);
            }
        });
    }

    public void cancel() {
        // The caller returns at once; after a 30 ms pause the worker thread closes the recorder
        // and deletes the file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    System.out.println(e);
                }
                closeRecord();
                File fReal = new File(realAudioPath);
                fReal.delete();
            }
        }).start();
    }

    private void closeRecord() {
        // Clearing the field first makes a second close, or the next volume poll, see null and do
        // nothing.
        MediaRecorder recorder = mediaRecorder;
        if (recorder != null) {
            mediaRecorder = null;
            try {
                isRecord = false;
                // stop throws when no audio was captured; the exception is printed and release
                // still runs.
                recorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                recorder.release();
            }
        }
    }

    private void getVolume() {
        handler.postDelayed(r, 100);
    }


    /**
     * Polls every 100 ms while recording. For example, amplitude 500 gives 20·log10(500) ≈ 53.98
     * dB, truncated to 53, reported as 5. Amplitudes of 1 or less report 0.
     */
    public Runnable r = new Runnable() {
        @Override
        public void run() {
            MediaRecorder recorder = mediaRecorder;
            if (recorder != null) {
                try {
                    int m = recorder.getMaxAmplitude();
                    double ratio = (double) m / 1.0;
                    double db = 0;// 分贝
                    if (ratio > 1) {
                        db = 20 * Math.log10(ratio);
                    }
                    // The 16-bit peak 32767 gives about 90.3 dB, level 9.
                    callback.systemRecordVolume(((int) db) / 10);
                    getVolume();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 录制回调接口
     */
    public interface SystemRecorderCallback {
        //录音成功
        void systemRecordSuccess(final String filePath);
        //录音失败
        void systemRecordError();
        //获取音量大小
        void systemRecordVolume(int volume);
    }
}
