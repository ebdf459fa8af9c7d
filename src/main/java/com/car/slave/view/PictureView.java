/*
 * Panel with two image sources for the chat: the camera icon calls ChatActivity.setCameraPic and
 * the album icon calls setAlbumPic. The panel keeps no state of its own.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.ImageView;

import com.car.slave.R;
import com.car.slave.activity.ChatActivity;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;

public class PictureView extends AbstractView {
	private ImageView camera;
	private ImageView album;
	private ChatActivity mActivity;
	
	
	public PictureView(AbstractActivity activity) {
		super(activity);
		// The cast means this view can only be built from a ChatActivity.
		mActivity = (ChatActivity) activity;
		init(R.layout.view_picture);
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initView() {
		camera = (ImageView) findViewById(R.id.camera);
		album = (ImageView) findViewById(R.id.picture);
	}

	@Override
	public void initViewData() {
	}

	@Override
	public void initViewListener() {
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.setCameraPic();
			}
		});
		album.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.setAlbumPic();
			}
		});
	}

}
