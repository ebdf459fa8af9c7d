/*
 * Builds a row of five horizontal star images that serves as a rating bar. When touch is enabled,
 * each touch maps its x position to a star count, highlights that many stars, stores the count and
 * reports it to the callback. The setStar method can also set the highlight directly.
 */
package com.car.slave.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.slave.R;

public class StarView extends LinearLayout {
    private int count = 5;

    private StarCallback starCallback;
    private int selectCount;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Converts 5dp to pixels for this screen; the one params object is shared by every star.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());

        for (int i = 0; i < count; i++) {
            addView(createStarView(), getChildCount(), params);
        }

        // Stars ignore touch until setCanTouch(true) is called.
        setCanTouch(false);
    }

    public void setStarCallback(StarCallback starCallback) {
        this.starCallback = starCallback;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setCanTouch(boolean canTouch) {
        if (canTouch) {
            setOnTouchListener(mListener);
        } else {
            setOnTouchListener(null);
        }
    }

    public interface StarCallback {
        void invoke(int count);
    }

    private OnTouchListener mListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Splits the width into five equal slots; for example, width 500 and x 230 give
            // 230/100 = 2.3, cut to 2, plus 1 = 3 stars.
            int selectCount = (int) (event.getX() / (getWidth() / 5f)) + 1;
            // Casting truncates toward zero, so x just left of the view still gives 1 and only x
            // beyond one slot left gives 0.
            if (selectCount < 0) selectCount = 0;
            if (selectCount > count) selectCount = count;
            setStar(selectCount);
            StarView.this.selectCount = selectCount;
            if (starCallback != null) starCallback.invoke(selectCount);
            // Consuming the down event keeps move events coming, so dragging updates the rating.
            return true;
        }
    };

    /**
     * Values of zero or less clear every star, and values of count or more select all of them; the
     * stored selectCount and the callback are not touched.
     */
    public void setStar(int selectCount) {
        for (int i = 0; i < count; i++) {
            if (i < selectCount) {
                getChildAt(i).setSelected(true);
            } else {
                getChildAt(i).setSelected(false);
            }
        }
    }

    private ImageView createStarView() {
        ImageView star = new ImageView(getContext());
        // The selector switches the image by the view's selected state, which setStar toggles.
        star.setImageResource(R.drawable.selector_star);
        return star;
    }
}
