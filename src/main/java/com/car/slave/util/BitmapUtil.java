/*
 * Bitmap helpers built on Android's graphics classes. For chat images, a file goes through
 * getBestBitmapFromFile for a sampled decode and then manageUrlBitmap for an exact scale into a
 * box of half by a third of the screen width. Avatars go through getCircleBitmap. Photos can be
 * turned upright with readPictureDegree and rotateBitmap before saveBitmapToPath writes them.
 */
package com.car.slave.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：圆形头像、按尺寸解码、聊天图片缩放、保存与旋转
 */
public class BitmapUtil {

	public static Bitmap getCircleBitmap(Context context, int width, Bitmap bitmap) {
		return getCircleBitmap(context, width, bitmap, "");
	}

	/**
	 * 把图片居中裁成正方形后画成直径为width的圆；width不大于0（match_parent、wrap_content）时取图片短边
	 * 
	 * @param tag
	 *            调用处的标记，只用于日志
	 */
	public static Bitmap getCircleBitmap(Context context, int width, Bitmap bitmap, String tag) {
		// The crop square takes the shorter side, so a 300x200 image gives side 200, centered by
		// the offsets below.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (width <= 0) {
			width = side;
		}
		LogUtil.v("getCircleBitmap %s %d", tag, width);
		// ARGB_8888 has an alpha channel, which the transparent corners outside the circle need.
		Bitmap output = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.drawCircle(width / 2f, width / 2f, width / 2f, paint);
		// SRC_IN keeps the photo's pixels only where the circle was already drawn, cutting the
		// photo to a disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 300x200 image, left is 50 and top is 0, so the crop spans 50..250 by 0..200 and is
		// scaled into width x width.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, width, width), paint);
		return output;
	}

	/**
	 * 按最大宽高取2的幂次采样解码，解码后不小于maxWidth x maxHeight；解码失败返回null
	 */
	public static Bitmap getBestBitmapFromFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles the sample size while one more halving keeps both sides at or above the limits.
		// Example: 4000x3000 with limits 540x360 passes at 2000x1500 and 1000x750, stops at 500 <
		// 540, so sampleSize is 4 and the decode is about 1000x750.
		while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 聊天图片：保持比例缩放到屏幕宽的1/2 x 1/3以内
	 */
	public static Bitmap manageUrlBitmap(Bitmap bitmap, DisplayMetrics dm) {
		int maxWidth = dm.widthPixels / 2;
		// Both limits come from widthPixels, so a 1080-wide screen gives a 540 x 360 box.
		int maxHeight = dm.widthPixels / 3;
		// The smaller ratio makes both sides fit. It can exceed 1, so a 270x180 image in a 540x360
		// box gets scale 2 and becomes 540x360.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		// When rounding leaves the size unchanged, the input bitmap itself is returned, not a
		// copy.
		if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 本地聊天图片：采样解码后同manageUrlBitmap缩放；解码失败返回null
	 */
	public static Bitmap manageLocatBitmap(String path, DisplayMetrics dm) {
		Bitmap bitmap = getBestBitmapFromFile(path, dm.widthPixels / 2, dm.widthPixels / 3);
		if (bitmap == null) {
			return null;
		}
		return manageUrlBitmap(bitmap, dm);
	}

	/**
	 * 以JPEG保存到path，覆盖已有文件
	 */
	public static boolean saveBitmapToPath(Bitmap bitmap, String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// Quality 100 is the JPEG maximum, and JPEG drops any alpha. The result is what
			// compress returns, while a failure to open the file gives false.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed in finally, so the file is released whether compress succeeds or fails.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 旋转degree度，返回新图片，原图不变
	 */
	public static Bitmap rotateBitmap(int degree, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// filter true smooths the rotated pixels. At 90 or 270 degrees the result has its width
		// and height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 读取照片EXIF中的旋转角度：0、90、180或270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			// A missing tag reads as ORIENTATION_NORMAL, and mirrored or other orientations fall
			// through the switch, leaving 0.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// An unreadable file also yields 0.
			e.printStackTrace();
		}
		return degree;
	}
}
