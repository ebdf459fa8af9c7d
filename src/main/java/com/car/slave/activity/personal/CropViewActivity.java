/*
 * Shows the image at the path passed in the "pathFile" extra inside an ImageViewCrop and lets the
 * user confirm or cancel. On confirm, a background thread captures the view with takeScreenShot
 * and writes that bitmap back over the same path. A Handler on the main thread then sets RESULT_OK
 * and finishes, or shows a toast and sets RESULT_CANCELED when no bitmap came back. Cancel and the
 * back key both report RESULT_CANCELED with the starting intent.
 */
package com.car.slave.activity.personal;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.util.BitmapUtil;
import com.car.slave.view.ImageViewCrop;

public class CropViewActivity extends CzlBaseActivity {

    private ImageViewCrop imageViewCrop;
    private TextView mCancel, mOk;

    /**
     * Public request code for callers that start this activity; nothing inside this class reads
     * it.
     */
    public final static int REQUEST_CORP = 2000;

    private String pathFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_img);
        // The same path is both the source image and the destination that the cropped result
        // overwrites.
        pathFile = getIntent().getStringExtra("pathFile");
        init();
    }

    @Override
    public void initView() {
        imageViewCrop = (ImageViewCrop) findViewById(R.id.iv_crop_img);
        mOk = (TextView) findViewById(R.id.ok);
        mCancel = (TextView) findViewById(R.id.cancel);
    }

    @SuppressLint("NewApi")
    @Override
    public void initViewData() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Passes the screen's pixel width and height as the target size for decoding the file.
        Bitmap b = BitmapUtil.getBestBitmapFromFile(pathFile, dm.widthPixels, dm.heightPixels);
        imageViewCrop.setBitmap(b);
    }

    @Override
    public void initViewListener() {
        mOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickOk();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                clickCancel();
            }
        });
    }

    @SuppressLint("HandlerLeak")
	private void clickOk() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage can touch the activity; message 0 means saved and 1 means no
        // capture.
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 1:
                        Toast.makeText(CropViewActivity.this, "剪切图片失败！请重试", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_CANCELED);
                        finish();
                        break;
                }
            }
        };
        new Thread(new Runnable() {
            public void run() {
                // Capture and save run off the main thread, so the outcome reaches the activity
                // only through the handler's messages.
                Bitmap bitmap = imageViewCrop.takeScreenShot(CropViewActivity.this);
                if (bitmap != null) {
                    BitmapUtil.saveBitmapToPath(bitmap, pathFile);
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    private void clickCancel() {
        // Returns the starting intent as result data, so the caller gets back the extras it sent.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clickCancel();
    }
}
