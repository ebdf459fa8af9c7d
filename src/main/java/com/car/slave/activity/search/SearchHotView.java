/*
 * Renders one hot-article row: title, date and counts from a HomeHot, an optional selection
 * checkbox whose state is read from UserCollectionAdapter.isSelected and reported through
 * SelectHotCallback, and a picture fetched through the shared Volley ImageLoader. The picture's
 * container is sized once at construction to the screen width at a 280:750 ratio. setMessage is
 * called again whenever the row is bound to a position, so it resets the picture and cancels any
 * image request still pending for the previous item.
 */
package com.car.slave.activity.search;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.adapter.UserCollectionAdapter;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;

public class SearchHotView extends CzlBaseView {
	private TextView title;
	private ImageView hotPic;
	private TextView hotNumber;
	private TextView transmitNumber;
	private TextView commentNumber;
	private TextView date;
	/**
	 * Receives check changes; it must be set before a bound checkbox can change state.
	 */
	private SelectHotCallback mCallBack;
	private CheckBox selectView;
	/**
	 * Handle on the pending image request for the current item, kept so it can be cancelled on
	 * rebind.
	 */
	private ImageLoader.ImageContainer imageContainer;
	public void setmCallBack(SelectHotCallback mCallBack) {
		this.mCallBack = mCallBack;
	}

	public SearchHotView(CzlBaseActivity activity) {
		super(activity);
		init(R.layout.view_home_hot);
	}
	
	@Override
	public void initView() {
		title = (TextView) findViewById(R.id.title);
		hotPic = (ImageView) findViewById(R.id.imageView);
		hotNumber = (TextView) findViewById(R.id.hot_number);
		transmitNumber = (TextView) findViewById(R.id.transmit_number);
		commentNumber = (TextView) findViewById(R.id.comment_number);
		date = (TextView) findViewById(R.id.date);
		selectView = (CheckBox) findViewById(R.id.select_check);
	}

	@Override
	public void initViewData() {
		setAdvertLayoutHeight();
	}

	@Override
	public void initViewListener() {
		
	}
	
	/**
	 * msg must be a HomeHot; the cast throws for other message types.
	 */
	public  void setMessage(HomeBaseMessage msg,boolean checkTag,final int position){
		HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) msg;
		title.setText(data.title);
		date.setText(data.date);
		hotNumber.setText(data.view_num);
		transmitNumber.setText(data.share_num);
		commentNumber.setText(data.comment_num);
		// Placeholder shown until a bitmap arrives.
		hotPic.setImageResource(R.drawable.hot_pic_default_1);
		if (checkTag) {
			selectView.setVisibility(View.VISIBLE);
		}else {
			selectView.setVisibility(View.GONE);
		}
		// The listener is replaced before setChecked, so restoring the saved state reports to the
		// current position rather than the one this view showed before; if the restored value
		// differs from the current check, callHotBack fires for it.
		selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mCallBack.callHotBack(position,isChecked);
			}
		});
        // UserCollectionAdapter.isSelected must hold an entry for position.
        selectView.setChecked(UserCollectionAdapter.isSelected.get(position).booleanValue());
        
		if (imageContainer != null) {
			// Cancels a request started for the previous item so its bitmap cannot land on this
			// one.
			imageContainer.cancelRequest();
			imageContainer = null;
		}
		if (TextUtils.isEmpty(data.image)) {
			hotPic.setImageResource(R.drawable.hot_pic_default_1);
		}else {
			ImageLoader loader = CzlApplication.getInstance().imageLoader;
			imageContainer = loader.get(data.image, new ImageLoader.ImageListener(){
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap responseBitmap = response.getBitmap();
					// Volley may call back immediately with no bitmap when the image is not
					// cached, so the placeholder stays until the real response.
					if (responseBitmap!=null) {
						hotPic.setImageBitmap(responseBitmap);
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					hotPic.setImageResource(R.drawable.hot_pic_default_1);
				}
			});
		}
	}
	
	/**
	 * 设置热点图的大小。宽高比：280/750
	 */
	private void setAdvertLayoutHeight(){
		// Expects the picture's parent to be a RelativeLayout placed inside a LinearLayout; other
		// layouts would fail these casts.
		RelativeLayout advertLayout = (RelativeLayout) hotPic.getParent();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advertLayout.getLayoutParams();
		DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
		//获取屏幕的宽度
		int  width = mDisplayMetrics.widthPixels;
		// Example: a 1080-pixel-wide screen gives 1080 * 280 / 750 = 403.2, truncated to 403
		// pixels.
		int height =(int)(width * 280 / 750.0F);
		params.height = height;
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		advertLayout.setLayoutParams(params);
	}
	
	public interface SelectHotCallback{
		void callHotBack(int position, boolean isChecked);
	}
			
	
}
