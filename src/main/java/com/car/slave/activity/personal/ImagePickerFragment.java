/*
 * Runs a bottom dialog that gets an avatar image in two steps: first a camera shot or a gallery
 * pick, then cropping in CropViewActivity, after which the listener gets a file path. Every step
 * works on the single file given by FileHelper.getImagePickerPath: the camera writes into it, a
 * gallery choice is copied into it, and its path is handed to the crop screen. onActivityResult
 * chooses the next step by request code, so the codes used here must not collide.
 */
package com.car.slave.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.base.CzlBaseDialogFragment;
import com.car.slave.util.FileHelper;

import java.io.File;

/**
 * 选择头像：拍照或从相册选取，剪切后把图片路径交给监听者
 */
public class ImagePickerFragment extends CzlBaseDialogFragment {

    /**
     * These are checked in onActivityResult next to CropViewActivity.REQUEST_CORP and must differ
     * from it.
     */
    public static final int REQUEST_CAMERA = 1000;
    public static final int REQUEST_ALBUM = 1001;

    private Button mCamera, mAlbum, mCancel;
    private ImagePickerListener listener;

    public interface ImagePickerListener {
        void onBitmap(String path);
    }

    public void setListener(ImagePickerListener listener) {
        this.listener = listener;
    }

    /**
     * 从底部升起显示
     */
    public void showWithAnim(FragmentActivity activity) {
        // This only shows the dialog. The upward motion comes from the animation started in
        // initViewData.
        show(activity.getSupportFragmentManager(), "ImagePickerFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title; a theme of 0 lets the style pick its default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.popview_image_picker, container, false);
    }

    @Override
    public void initView() {
        mCamera = (Button) getView().findViewById(R.id.camera);
        mAlbum = (Button) getView().findViewById(R.id.album);
        mCancel = (Button) getView().findViewById(R.id.cancel);
    }

    @Override
    public void initViewData() {
        // Slides the layout up from one own height below its resting place to that place, over 300
        // ms.
        Animation rise = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        rise.setDuration(300);
        getView().findViewById(R.id.layout).startAnimation(rise);
    }

    @Override
    public void initViewListener() {
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera app is asked to write the photo into the working file, so
                // onActivityResult reads that file rather than result data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(FileHelper.getImagePickerPath(getActivity())));
                try {
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult. A device with no camera app throws here and gets the
                    // toast.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "无法使用相机拍照功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Asks the picker for JPEG output and no inline bitmap data; the choice is read
                // from the returned Uri.
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("return-data", false);
                startActivityForResult(intent, REQUEST_ALBUM);
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Computed for every result, since each branch below either fills this file, crops it or
        // passes its path on.
        String path = FileHelper.getImagePickerPath(getActivity()).getAbsolutePath();
        if (resultCode != Activity.RESULT_OK) {
            // 剪切取消时关闭，拍照和选图取消时留在选择界面
            if (requestCode == CropViewActivity.REQUEST_CORP) {
                dismiss();
            }
        } else if (requestCode == REQUEST_CAMERA) {
            cropImage(path);
        } else if (requestCode == REQUEST_ALBUM) {
            // A null intent or a null Uri both end in the error toast.
            String chosen = data == null ? null : getAlbumChoosedImgPath(data.getData());
            if (chosen == null) {
                Toast.makeText(getActivity(), "选取图片出现问题", Toast.LENGTH_SHORT).show();
            } else if (FileHelper.copyFile(new File(chosen), new File(path))) {
                cropImage(path);
            }
        } else if (requestCode == CropViewActivity.REQUEST_CORP) {
            // Only a successful crop reaches the listener, with the working path. The dialog
            // closes whether or not a listener is set.
            if (listener != null) {
                listener.onBitmap(path);
            }
            dismiss();
        }
    }

    private void cropImage(String path) {
        Intent intent = new Intent(getActivity(), CropViewActivity.class);
        // The crop screen gets the file path under the pathFile extra and reports back with
        // REQUEST_CORP.
        intent.putExtra("pathFile", path);
        startActivityForResult(intent, CropViewActivity.REQUEST_CORP);
    }

    /**
     * content 取 _data 列，file 取路径，其他返回 null
     */
    private String getAlbumChoosedImgPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String imagePath = null;
        // A content Uri is resolved through the media provider's DATA column on the first row, and
        // a file Uri gives its own path. Any other scheme, a null cursor or an empty cursor yields
        // null, which the caller turns into the error toast.
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getActivity().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imagePath = cursor.getString(0);
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            imagePath = uri.getPath();
        }
        return imagePath;
    }
}
