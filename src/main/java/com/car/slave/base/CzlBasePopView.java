/*
 * Base for full-screen pop-up views: the view wraps itself in a focusable PopupWindow and forwards
 * sizing, showing and dismissing to it. By default a touch on the content closes it.
 */
package com.car.slave.base;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class CzlBasePopView extends CzlBaseView {

	protected PopupWindow mPopupWindow;

	public CzlBasePopView(CzlBaseActivity activity) {
		super(activity);
		// The view itself is the content, so getContentView in setCancelable returns this view.
		mPopupWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置动画
		mPopupWindow.setAnimationStyle(0);
		// 设置关闭
		setCancelable(true);

		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置背景, touch的时候需要弹窗关闭
		mPopupWindow.setBackgroundDrawable(dw);
	}

	// 设置是否能关闭
	public void setCancelable(boolean value) {
		if (value) {
			mPopupWindow.getContentView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View paramView,
								MotionEvent paramMotionEvent) {
							CzlBasePopView.this.dismiss();
							// Returning false leaves the touch unconsumed, so it still gets normal
							// handling after the dismiss.
							return false;
						}
					});
		} else {
			mPopupWindow.getContentView().setOnTouchListener(null);
		}
	}

	public void setSize(int width, int height) {
		// Sizes set while the window is showing apply from the next show.
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
	}

	// 设置宽度
	public void setPopWidth(int width) {
		mPopupWindow.setWidth(width);
	}

	// 是否显示
	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	// 显示弹出框
	public void showAsDropDown(View view, int xOff, int yOff) {
		mPopupWindow.showAsDropDown(view, xOff, yOff);
	}

	// 显示弹出框
	public void showAtLocation(View parent, int gravity, int x, int y) {
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	// 关闭弹出框
	public void dismiss() {
		mPopupWindow.dismiss();
	}

	// 关闭弹出框（带动画的子类在动画后关闭）
	public void dismissPopWindow() {
		dismiss();
	}

}
