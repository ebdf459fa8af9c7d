/*
 * Lets the user pick a picture for a chat, either by taking a photo with a camera app or by
 * choosing one from the media gallery, and passes its absolute path to a registered
 * PictureListener. setCameraPic and setAlbumPic start the other activity, and onActivityResult
 * turns the result into a file path. A photo that has a rotation is rewritten upright as a JPEG by
 * processImageRotate. The static file field carries the camera target across the round trip and
 * names the file that is finally sent.
 */
package com.car.slave.activity.chat.function;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class IMPictureFragment extends CzlBaseFragment {

	/**
	 * Request codes that onActivityResult matches to tell a camera result from a gallery result.
	 */
	public static final int REQUEST_CAMERA = 1000;
	public static final int REQUEST_ALBUM = 1001;

	private ImageView album, camera;

	/**
	 * Static, so every instance shares it; it is set before the camera launches and is reassigned
	 * in onActivityResult before processImageRotate writes into it.
	 */
	private static File file;
	
	private PictureListener listener;
	
	public void setPictureListener(PictureListener listener){
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null parent, the layout_* attributes of the layout's root are ignored.
		View view = inflater.inflate(R.layout.im_fragment_picture, null);

		return view;
	}

	@Override
	public void initView() {
		// getView() must already return the inflated layout here, or these lookups throw.
		camera = (ImageView) getView().findViewById(R.id.camera);
		album = (ImageView) getView().findViewById(R.id.picture);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {

		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCameraPic();
			}
		});

		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAlbumPic();
			}
		});
	}

	public void setCameraPic() {
		// The camera writes the full image to this file through EXTRA_OUTPUT, so the camera result
		// reads the path from here and not from the Intent.
		file = FileHelper.getMeichatPath(getActivity());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			startActivityForResult(intent, REQUEST_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "无法使用相机拍照功能", Toast.LENGTH_SHORT)
					.show();
		}

	}

	public void setAlbumPic() {
		Intent intent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// These extras ask the picker for JPEG output and no inline bitmap; the result is read
		// from the returned Uri.
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		startActivityForResult(intent, REQUEST_ALBUM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, and file keeps whatever it last held.
		if (resultCode == Activity.RESULT_OK) {
			String path = null;
			if (requestCode == REQUEST_CAMERA) {
				try {
					path = file.getAbsolutePath();
				} catch (Exception e) {
					Toast.makeText(getActivity(), "调用相机出错",
							Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == REQUEST_ALBUM) {
				String imgPath = null;
				// The returned Uri is tried first; the fallback treats the Intent's action string
				// as a Uri and uses its path.
				if (data.getData() != null) {
					Uri selectedImage = data.getData();
					imgPath = getAlbumChoosedImgPath(selectedImage);
				} else if (data.getAction() != null) {
					imgPath = Uri.parse(data.getAction()).getPath();
				}
				if (imgPath == null) {
					Toast.makeText(getActivity(), "选取图片出现问题",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					path = imgPath;
				}
			}
			if (path != null) {
				// A rotated gallery image gets a new target from FileHelper, so the picked file is
				// not overwritten; otherwise file is the source path itself. A camera photo with a
				// rotation of 90 is rewritten upright in place, and a gallery photo with a
				// rotation of 0 is sent untouched.
				if (requestCode == REQUEST_ALBUM && BitmapUtil.readPictureDegree(path) != 0) {
					file = FileHelper.getMeichatPath(getActivity());
				} else {
					file = new File(path);
				}
				// Must run after file is assigned, because it writes its output into file.
				processImageRotate(path);
				sendPicture(file.getAbsolutePath());
			}
		}
	}

	/**
	 * 处理相片旋转
	 * 
	 * @param path
	 *            图片路径
	 */
	private void processImageRotate(String path) {
		int degree = BitmapUtil.readPictureDegree(path);
		if (degree != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Halves each dimension, so a 4000x3000 photo decodes to 2000x1500, a quarter of the
			// pixels.
			options.inSampleSize = 2;
			Bitmap cbitmap = BitmapFactory.decodeFile(path, options);
			Bitmap newbitmap = BitmapUtil.rotateBitmap(degree, cbitmap);
			cbitmap.recycle();
			FileOutputStream fos = null;
			try {
				// Writes the smaller rotated JPEG at quality 100 to file, which is the original only
				// for a camera capture.
				fos = new FileOutputStream(file);// 写入目标图片
				newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				CommonUtil.closeStream(fos);
			}
		}
	}

	/**
	 * Resolves a gallery Uri to a file path: a content Uri is looked up in the DATA column and a
	 * file Uri gives its path. Any other scheme, or an empty cursor, returns null, which makes the
	 * caller show an error toast.
	 */
	private String getAlbumChoosedImgPath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		String picPath = null;
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = getActivity().getContentResolver().query(uri, proj,
					null, null, null);
			if (null != cursor && cursor.moveToFirst()) {
				picPath = cursor.getString(0);
			}
			// The cursor is closed even when it has no rows.
			if (cursor != null) {
				cursor.close();
			}
		} else if ("file".equals(uri.getScheme())) {
			picPath = uri.getPath();
		}
		return picPath;
	}

	public void sendPicture(String picPath) {
		// The listener hears of the picture only when the network is available; otherwise a toast
		// is shown and the path goes nowhere.
		if (!CommonUtil.isNetworkUnavailable(getActivity())) {
			if(listener != null)
				listener.pictureChoose(picPath);
		} else {
			Toast.makeText(getActivity(), "当前没有网络,请检查您的网络", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Callback that receives the absolute path of the chosen or captured image.
	 */
	public interface PictureListener{
		public void pictureChoose(String path);
	}
}
