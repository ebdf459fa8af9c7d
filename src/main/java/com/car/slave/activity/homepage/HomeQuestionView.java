/*
 * Renders one home-feed question card: the nickname, location, counts, date, title, tag chips, two
 * round avatars and the question's chat thread. setHomeMessage casts the message to HomeQuestion
 * and passes it to loadData, which first clears the tags and the thread container and then
 * rebuilds them, so a card can be reused for a different item. Each chat entry becomes a left
 * (service) or right (user) row view. showPic tags each image view with its URL so that a late
 * download cannot overwrite a newer image.
 */
package com.car.slave.activity.homepage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.util.BitmapUtil;

public class HomeQuestionView extends CzlBaseView{
	
	private TextView userName;
	private TextView loaction;
	private TextView hotNumber;
	private TextView transmitNumber;
	private TextView commentNumber;
	private TextView date;
	private TextView questionTitle;
	private LinearLayout mContain;
	private ImageView UserPic;
	private ImageView servicePic;
	private LinearLayout tagLayout;

	public HomeQuestionView(CzlBaseActivity activity) {
		super(activity);
		
		init(R.layout.view_home_question);
		
	}

	@Override
	public void initView() {
		mContain = (LinearLayout) findViewById(R.id.contain);
		userName = (TextView) findViewById(R.id.service_name);
		loaction = (TextView) findViewById(R.id.location);
		hotNumber = (TextView) findViewById(R.id.hot_number);
		transmitNumber = (TextView) findViewById(R.id.transmit_number);
		commentNumber = (TextView) findViewById(R.id.comment_number);
		date = (TextView) findViewById(R.id.date);
		questionTitle = (TextView) findViewById(R.id.question_title);

		UserPic = (ImageView) findViewById(R.id.user_pic);
		tagLayout=(LinearLayout)findViewById(R.id.tag_layout);
		servicePic = (ImageView) findViewById(R.id.service_pic);
	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

	}

	public void setHomeMessage(HomeBaseMessage message) {
		HomeBaseMessage.HomeQuestion mData=(HomeBaseMessage.HomeQuestion)message;
		loadData(mData);
	}
	private void loadData(HomeBaseMessage.HomeQuestion mData){
		userName.setText(mData.nickname);
		// A recycled card drops the old item's tags, also when the new item has none.
		tagLayout.removeAllViews();
		if(mData.tags!=null&&mData.tags.size()>0){
			addTagLayout(mData);
		}
		// Besides an empty value, the literal text "null" is also treated as missing, and "未知"
		// (unknown) is shown instead.
		if (TextUtils.isEmpty(mData.location)||"null".equals(mData.location)) {
			loaction.setText("未知");
		}else{
			loaction.setText(mData.location);
		}
		hotNumber.setText(mData.view_num);
		transmitNumber.setText(mData.share_num);
		commentNumber.setText(mData.comment_num);
		date.setText(mData.date);
		questionTitle.setText(mData.title);
		// Both avatars come from the first chat entry only. content must be non-null here, since
		// size() is called on it without a check.
		if (mData.content.size() > 0) {
			showPic(mData.content.get(0).user_avatar, UserPic, R.drawable.home_user_pic);
			showPic(mData.content.get(0).admin_avatar, servicePic, R.drawable.home_service_pic);
		}
        // The thread container is emptied before it is rebuilt, so a reused card never keeps rows
        // from a previous item.
        mContain.removeAllViews();
            if (mData.content.size() > 0) {
                mContain.setVisibility(View.VISIBLE);
                for (int i = 0; i < mData.content.size(); i++) {
                    // A from value of "1" adds a service-side row and "0" adds a user-side row.
                    // Any other value is skipped, so the row count can be lower than
                    // content.size().
                    if ("1".equals(mData.content.get(i).from)) {
                        HomeQuestionLeftView view = new HomeQuestionLeftView(
                                getActivity(), mData.content.get(i));
                        mContain.addView(view, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    } else if ("0".equals(mData.content.get(i).from)) {
                        HomeQuestionRightView view = new HomeQuestionRightView(
                                getActivity(), mData.content.get(i));
                        mContain.addView(view, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            } else {
                mContain.setVisibility(View.GONE);
            }
		
	}
	private void showPic(final String url, final ImageView imageView, final int resid) {
		// The URL is recorded on the view before loading, so a callback whose URL no longer
		// matches the tag belongs to an older bind and is ignored.
		imageView.setTag(url);
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(resid);
		} else {
			CzlApplication.getInstance().imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onResponse(ImageLoader.ImageContainer response,
                                       boolean isImmediate) {
					Bitmap bmp = response.getBitmap();
					if (bmp != null && url.equals(imageView.getTag())) {
						Bitmap bit = BitmapUtil.getCircleBitmap(getActivity(), imageView.getLayoutParams().width,
								bmp, "CHAT");
						imageView.setImageBitmap(bit);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					if (url.equals(imageView.getTag())) {
						imageView.setImageResource(resid);
					}
				}
			});
		}

	}

	private void addTagLayout(HomeBaseMessage.HomeQuestion message){
		tagLayout.removeAllViews();
		for (int i = 0; i < message.tags.size(); i++) {
			TextView view=tagText();
			view.setText(message.tags.get(i).name);
			// Each tag's color string goes through Color.parseColor, which throws
			// IllegalArgumentException if the string cannot be parsed.
			view.setBackgroundColor(Color.parseColor(message.tags.get(i).color));
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, not dp.
			lp.setMargins(5, 0, 5, 5);
			tagLayout.addView(view,lp);
		}
	}
	/**
	 * Makes a white tag label with a text size of 10 (scaled units) and 5 px padding on all sides.
	 * addTagLayout then sets the text and background color.
	 */
	private TextView tagText(){
		TextView tagView=new TextView(getActivity());
		tagView.setTextColor(Color.parseColor("#ffffff"));
		tagView.setTextSize(10);
		tagView.setPadding(5, 5, 5, 5);
		return tagView;
	}
}
