/*
 * Lets the user crop the image stored at the path passed in as the "pathFile" extra, then writes
 * the crop back to that same path. The file is decoded to fit the screen and shown in the crop
 * view. OK captures the crop on a worker thread and posts a message to a main-thread Handler,
 * which sets the result and finishes. The result carries no data, so a caller that gets RESULT_OK
 * rereads the file itself.
 */
package com.car.slave.activity;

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
import com.car.slave.util.BitmapUtil;
import com.car.slave.utils.structure.AbstractActivity;
import com.car.slave.widget.ImageViewCrop;

public class CropViewActivity extends AbstractActivity {

	/**
	 * Both the source and the destination of the crop: read when decoding in initViewData and
	 * again when saving in clickOk, so it must be set in initData first.
	 */
	private String pathFile;
	private ImageViewCrop imageViewCrop;
	private TextView mOk;
	private TextView mCancel;
	
	/**
	 * Request code for callers to use when starting this screen for a result.
	 */
	public static final int REQUEST_CORP = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_img);
		init();
	}

	@Override
	public void initData() {
		pathFile = getIntent().getStringExtra("pathFile");
	}

	@Override
	public void initView() {
		imageViewCrop = (ImageViewCrop) findViewById(R.id.iv_crop_img);
		mOk = (TextView) findViewById(R.id.ok);
		mCancel = (TextView) findViewById(R.id.cancel);
	}

	@Override
	@SuppressLint("NewApi")
	public void initViewData() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The screen's pixel width and height are the target size for the decode, so the bitmap
		// shown matches the display rather than the file's full size.
		Bitmap b = BitmapUtil.getBestBitmapFromFile(pathFile, dm.widthPixels, dm.heightPixels);
		imageViewCrop.setBitmap(b);
	}

	@Override
	public void initViewListener() {
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickOk();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickCancel();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private void clickOk() {

		// clickOk runs from a click on the main thread, so the no-argument constructor binds this
		// Handler to the main looper and setResult, the Toast and finish run there rather than on
		// the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Message 0 means a bitmap was captured and saved; message 1 means the crop view
				// returned no bitmap.
				case 0:
					setResult(RESULT_OK);
					finish();
					break;

				case 1:
					Toast.makeText(CropViewActivity.this, "剪切图片失败！请重试", Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
					break;
				default:
					break;
				}
			}
		};

		// Capturing and writing the file happen off the main thread, and the activity finishes
		// only after the worker's message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 得到截图
				Bitmap result = imageViewCrop.takeScreenShot(CropViewActivity.this);

				if (result != null) {
					// 保存到文件
					// Overwrites the source file in place with the cropped bitmap.
					BitmapUtil.saveBitmapToPath(result, pathFile);
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	private void clickCancel() {
		// Sets the cancelled result and finishes the activity.
		setResult(RESULT_CANCELED, getIntent());
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		clickCancel();
	}

}
