/*
 * Base for custom views shown in a full-size, focusable PopupWindow that closes when its content
 * view gets a touch. Subclasses place it either relative to an anchor view with showPopWindow or
 * at a fixed spot in the window with showAtLocation.
 */
package com.car.slave.util.structure;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * View形式的PopupWindow
 * 
 */
public abstract class AbstractPopView extends AbstractView {

	protected PopupWindow mPopupWindow;

	public AbstractPopView(AbstractActivity activity) {
		super(activity);
		
		// -1 is MATCH_PARENT for both width and height, and true makes the window focusable.
		mPopupWindow = new PopupWindow(this,-1,-1,true);
        mPopupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	// Any touch given to the content view dismisses the popup; returning false leaves
            	// the event unconsumed so the view's own handling still runs.
            	dismissPopWindow();
                return false;
            }
        });
        mPopupWindow.setFocusable(true);
        // A fully transparent background.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        mPopupWindow.setBackgroundDrawable(dw);
	}
	
	public boolean isShowing(){
		return mPopupWindow.isShowing();
	}
	
	public void setPopWidth(int width){
		mPopupWindow.setWidth(width);
	}
	
	public void showPopWindow(View parent,int x,int y){
		 mPopupWindow.showAsDropDown(parent, x, y);
	}
	public void showAtLocation(View anchor, int gravity, int xoff, int yoff){
		mPopupWindow.showAtLocation(anchor, gravity, xoff, yoff);
	}
	
	public void dismissPopWindow(){
		mPopupWindow.dismiss();
	}
}
