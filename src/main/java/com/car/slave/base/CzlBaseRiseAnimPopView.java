/*
 * Adds a vertical slide to the popup. Showing first places the popup and then moves the content up
 * from one full height below into place. Dismissing moves the content back down and closes the
 * popup only when that move ends. Both directions use riseAnimation, which moves the view by
 * fractions of its own height over 300 ms.
 */
package com.car.slave.base;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * A full-screen popup whose content rises from the bottom when shown and falls when dismissed.
 */
public abstract class CzlBaseRiseAnimPopView extends CzlBasePopView {

	public CzlBaseRiseAnimPopView(CzlBaseActivity activity) {
		super(activity);
	}

	/**
	 * The part of the popup that rises and falls.
	 */
	public abstract View getAnimLayout();

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Going from 1 to 0 starts one full height below the view's place and ends at its place.
		getAnimLayout().startAnimation(riseAnimation(1, 0));
	}

	@Override
	public void dismiss() {
		Animation fall = riseAnimation(0, 1);
		fall.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The base dismiss runs only after the fall, so the popup stays open while the
				// content slides out.
				CzlBaseRiseAnimPopView.super.dismiss();
			}
		});
		getAnimLayout().startAnimation(fall);
	}

	private Animation riseAnimation(float from, float to) {
		// Only the Y offset changes, measured against the view's own height, so a 400 px layout
		// moves 400 px.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		animation.setDuration(300);
		return animation;
	}
}
