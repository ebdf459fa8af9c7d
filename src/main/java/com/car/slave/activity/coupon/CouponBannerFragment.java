/*
 * Shows a swipeable banner of coupon adverts above the coupon screen. The adverts are fetched for
 * the current user and loaded into the pager's adapter. A row of radio-button dots follows the
 * selected page. A self-rescheduling runnable on a main-thread handler advances the pager every 4
 * seconds. The timer starts in onStart, stops in onStop, and restarts after the user lifts a
 * finger. The pager must be inside a RelativeLayout whose layout params are FrameLayout params,
 * because the height is set through that cast.
 */
package com.car.slave.activity.coupon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.CouponBannerAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Banner;
import com.car.slave.request.BannerListRequest;
import com.car.slave.util.ViewPagerScroller;

import java.util.List;

/**
 * 广告栏
 */
public class CouponBannerFragment extends CzlBaseFragment {

	private ViewPager mViewPager;
	private CouponBannerAdapter mPagerAdapter;
	private RadioGroup mRadioGroup;

	private Activity mActivity;
	private ImageView defaultView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_coupon_banner, container,
				false);
	}
	
	@Override
	public void initView() {
		mViewPager = (ViewPager) getView().findViewById(R.id.viewPage);
		mRadioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup);
		defaultView = (ImageView) getView().findViewById(R.id.default_imageview);
	}

	@Override
	public void initViewData() {
		setupAdvert();
	}

	@Override
	public void initViewListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The pager position is mapped onto a banner index with modulo. For example, with
				// a real count of 3, position 7 gives 7 % 3 = 1, so the second dot is checked. The
				// null check covers a single banner, where no dots are built.
				int realPosition = position
						% ((CouponBannerAdapter) mViewPager.getAdapter())
								.getRealCount();
				RadioButton rb = (RadioButton) mRadioGroup
						.getChildAt(realPosition);
				if (rb != null) {
					rb.setChecked(true);
				}
			}
		});

		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging cancels the pending auto-advance so it cannot jump pages under the
				// user's finger. Lifting the finger restarts a full 4-second wait. Returning false
				// lets the pager still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					handler.removeCallbacks(runnable);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, interval);
				}
				return false;
			}
		});
	}

	private final Handler handler = new Handler();
	private final int interval = 4000;

	@Override
	public void onStart() {
		super.onStart();
		// Starts the auto-advance chain. From here the runnable keeps itself going by reposting.
		handler.postDelayed(runnable, interval);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the pending step so the pager does not advance while the fragment is stopped.
		handler.removeCallbacks(runnable);
	}

	/**
	 * 切换图片
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			CouponBannerAdapter adapter = (CouponBannerAdapter) mViewPager
					.getAdapter();
			int count = adapter.getRealCount();
			// With no banners loaded, the runnable does not repost. The chain then resumes only on
			// the next touch-up or onStart.
			if (count > 0) {
				int next = mViewPager.getCurrentItem() + 1;
				// Wraps back to 0 instead of passing the int limit.
				if (next >= Integer.MAX_VALUE) {
					next = 0;
				}

				mViewPager.setCurrentItem(next);
				handler.postDelayed(runnable, interval);
			}
		}
	};

	private void setupAdvert() {

		// Sizes the banner container before the adapter is attached.
		setAdvertLayoutHeight();

		ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
		// A 2000 ms scroll makes each automatic page change slide slowly instead of snapping.
		scroller.setScrollDuration(2000);
		scroller.initViewPagerScroll(mViewPager);

		mPagerAdapter = new CouponBannerAdapter((CzlBaseActivity) mActivity);
		mViewPager.setAdapter(mPagerAdapter);

		String user_id = UserPreferences.getInstance().getUserId(mActivity);
		BannerListRequest request = new BannerListRequest(mActivity, user_id);
		request.start(new Response.Listener<List<Banner>>() {
			@Override
			public void onResponse(List<Banner> response) {
				// An empty list shows the default image. One banner fills the adapter but keeps
				// the default view as it is and builds no dots. Only two or more banners hide the
				// default view and create the dots. A failed request has no error listener, so
				// nothing changes.
				if (response.size() == 0) {
					defaultView.setVisibility(View.VISIBLE);
					defaultView.setBackgroundResource(R.drawable.advert_bg);
				} else {
					mPagerAdapter.setData(response);
					mPagerAdapter.notifyDataSetChanged();
					if (response.size() > 1) {
						defaultView.setVisibility(View.GONE);
						initRadioGroupLayout(response.size());
					}
				}
			}
		}, null);
	}

	private void setAdvertLayoutHeight() {
		RelativeLayout advertLayout = (RelativeLayout) mViewPager.getParent();
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) advertLayout
				.getLayoutParams();
		// Keeps a 750:280 width-to-height ratio. For example, a 1080 px wide screen gives 1080 ×
		// 280 / 750 = 403.2, stored as 403 px.
		params.height = (int) ((getResources().getDisplayMetrics().widthPixels * 280) / 750f);
		advertLayout.setLayoutParams(params);
	}

	private void initRadioGroupLayout(int count) {
		// Clears old dots so a repeated load does not duplicate them.
		mRadioGroup.removeAllViews();

		for (int i = 0; i < count; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(mActivity)
					.inflate(R.layout.view_radio_button, null);
			if (i == 0) {
				rb.setChecked(true);
			}
			// Each button's id is its index, 0 to count − 1.
			rb.setId(i);
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
							.getDisplayMetrics());
			// Each dot is a 6 dp square with a 10 dp left margin.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(padding, padding);
			int leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics());
			params.leftMargin = leftMargin;
			mRadioGroup.addView(rb, params);
		}
	}

}
