/*
 * Offers a rising pop-up with camera, album and cancel buttons. The camera and album buttons each
 * launch an outside picker through the host activity with a fixed request code and then close the
 * pop-up. Results come back to the activity's onActivityResult, which tells the two sources apart
 * by REQUEST_CAMERA and REQUEST_ALBUM.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.car.slave.R;
import com.car.slave.util.FileHelper;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;

@SuppressLint("ViewConstructor")
public class ImagePickerPopView extends AbstractRiseAnimPopView {
    /**
     * Public so the activity can match these codes in onActivityResult. The two values must stay
     * distinct.
     */
    public static final int REQUEST_CAMERA = 1000;
    
    public static final int REQUEST_ALBUM = 1001;
    
    private Button mCamera;
    
    private Button mAlbum;
    
    private Button mCancel;
    
    public ImagePickerPopView(AbstractActivity activity) {
        super(activity);
        init(R.layout.popview_image_picker);
    }
    
    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }
    
    @Override
    public void initData() {
    }
    
    @Override
    public void initView() {
        mCamera = (Button) findViewById(R.id.camera);
        mAlbum = (Button) findViewById(R.id.album);
        mCancel = (Button) findViewById(R.id.cancel);
    }
    
    @Override
    public void initViewData() {
    }
    
    @Override
    public void initViewListener() {
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCamera();
                // The pop-up closes after the launch attempt, even when the camera could not be
                // started.
                dismissPopWindow();
            }
        });
        mAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPhotoAlbum();
                dismissPopWindow();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
    }
    
    private void toCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to the file from FileHelper instead
        // of returning it in the result intent, so after REQUEST_CAMERA the activity reads that
        // file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(FileHelper.getImagePickerPath(getActivity())));
        try {
            getActivity().startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "无法使用相机拍张功能", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void toPhotoAlbum() {
        // ACTION_PICK on external images lets the user choose an existing photo. The result intent
        // for REQUEST_ALBUM carries its content URI.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // These extras ask the picker for JPEG output and no inline bitmap. A picker app may
        // ignore them.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("return-data", false);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }
}
