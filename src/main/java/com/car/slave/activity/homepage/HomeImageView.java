/*
 * Shows a banner carousel of home-page images in a ViewPager, with one radio-button dot per image
 * and a timed auto-advance. setHomeMessage feeds a HomeImage message into loadData, which sizes
 * the banner, slows page transitions, fills the adapter and, for two or more images, builds the
 * dots and starts the timer. The shared handler and runnable drive the auto-advance: each run
 * moves one page and schedules the next. Touch events and detaching from the window cancel or
 * restart that same runnable.
 */
package com.car.slave.activity.homepage;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.car.slave.R;
import com.car.slave.adapter.ImageViewAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.util.ViewPagerScroller;

public class HomeImageView extends CzlBaseView {

    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private ImageViewAdapter mAdapter;
    private ImageView defaultView;
    /**
     * The handler posts runnable on the thread that built this view, and interval is the 4000 ms
     * gap between automatic page moves.
     */
    private final Handler handler=new Handler();
    private final int interval=4000;

    public HomeImageView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.view_home_image);
    }

    @Override
    public void initView() {
        defaultView = (ImageView) findViewById(R.id.default_imageview);
        mViewPager = (ViewPager) findViewById(R.id.viewPage);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
    }

    @Override
    public void initViewData() {
        mAdapter = new ImageViewAdapter(getActivity());
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void initViewListener() {
       mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                ImageViewAdapter adapter = (ImageViewAdapter) mViewPager.getAdapter();
                // The pager page index is folded onto the real image count to pick a dot, so with
                // 3 images page 7 gives 7 % 3 = 1 and checks the second dot.
                int realPos = position % adapter.getRealCount();
                RadioButton btn = (RadioButton) mRadioGroup.getChildAt(realPos);
                if (btn != null) {
                    btn.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Dragging stops the auto-advance so the timer does not fight the finger, and lifting the
        // finger restarts it with a full 4000 ms delay. Returning false leaves the event to the
        // ViewPager, so swiping still works.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_MOVE){
                    handler.removeCallbacks(runnable);
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    // Any pending run is removed before a new one is posted, so only one advance
                    // timer is ever queued.
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, interval);
                }
                return false;
            }
        });
    }
    /**
     * Moves to the next page and re-posts itself, so the carousel keeps cycling until its
     * callbacks are removed. When the adapter reports no real items, it does not re-post, and the
     * loop stops.
     */
    private Runnable runnable=new Runnable() {
		public void run() {
			ImageViewAdapter adapter = (ImageViewAdapter) mViewPager.getAdapter();
			int nums = adapter.getRealCount();
			if (nums > 0) {
				int position = mViewPager.getCurrentItem() + 1;
				// If the next index reaches Integer.MAX_VALUE, it is reset to page 0 instead of
				// going further.
				if (position >= Integer.MAX_VALUE) {
					position = 0;
				}
				mViewPager.setCurrentItem(position);
				handler.postDelayed(runnable, interval);
			}
		}
	};
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callbacks here stops the self-posting runnable once the view has left the
        // window.
        handler.removeCallbacks(runnable);
    }

    public void setHomeMessage(HomeBaseMessage message) {
        loadData(message);
    }

    /**
     * Items that are null match neither branch, so the banner is left unchanged. An empty list
     * shows the fallback background image. A single image is given to the adapter, but the default
     * view stays visible, no dots are built and no auto-advance starts.
     */
    private void loadData(HomeBaseMessage message) {
        setAdvertLayoutHeight();
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        scroller.setScrollDuration(2000);
        // The scroller gives every page change a 2000 ms animation, whether it was triggered by
        // the timer or by setCurrentItem.
        scroller.initViewPagerScroll(mViewPager);
        HomeBaseMessage.HomeImage image = (HomeBaseMessage.HomeImage) message;
        if (image.items != null && image.items.size() == 0) {
            defaultView.setVisibility(View.VISIBLE);
            defaultView.setBackgroundResource(R.drawable.advert_bg);
        } else if (image.items != null && image.items.size() > 0) {
            mAdapter.setData(image.items);
            mAdapter.notifyDataSetChanged();
            if (image.items.size() > 1) {
                // 显示小点
                defaultView.setVisibility(View.GONE);
                initRadioGroupLayout(image.items.size());
                // Any timer left from an earlier load is cleared first, so calling setHomeMessage
                // again does not queue a second advance loop.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, interval);
            }
        }
    }

    // 设置viewPagerLayout的高度
    private void setAdvertLayoutHeight() {
        RelativeLayout advertLayout = (RelativeLayout) mViewPager.getParent();
        // The pager's parent must be a RelativeLayout that sits inside a LinearLayout, or these
        // casts fail.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) advertLayout.getLayoutParams();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height keeps a 750:280 ratio to the screen width, so a 1080 px wide screen gives
        // 1080 * 280 / 750 = 403.2, which is truncated to 403 px.
        int height = (int) ((dm.widthPixels * 280) / 750f);
        lp.height = height;
        advertLayout.setLayoutParams(lp);
    }

    private void initRadioGroupLayout(int nums) {
        // Old dots are cleared so that reloading data does not stack a second set.
        mRadioGroup.removeAllViews();
        RadioButton radioBtn;
        View view;
        for (int i = 0; i < nums; i++) {
            // The dot is inflated without a parent, so its size comes only from the 6 dp square
            // params with a 10 dp left margin that are set below.
            view = LayoutInflater.from(getActivity()).inflate(R.layout.view_radio_button, null);
            radioBtn = (RadioButton) view;
            if (i == 0) {
                radioBtn.setChecked(true);
            }
            // Each dot's id is its image index from 0 to nums - 1, and the first dot starts
            // checked to match page 0.
            radioBtn.setId(i);
            int w = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
                    .getDisplayMetrics()));
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(w, w);
            int margin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics()));
            lp.leftMargin = margin;
            mRadioGroup.addView(radioBtn, lp);
        }
    }
}
