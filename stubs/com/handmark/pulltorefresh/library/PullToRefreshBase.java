package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Small replacement for the pull-to-refresh library: a vertical layout holding the refreshable
 * view. Dragging down at the top (or up at the end) past a threshold, or {@link #pullDown()} /
 * {@link #pullUp()}, starts a refresh that the Mode allows and fires the refresh listener;
 * onRefreshComplete() ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean headerShown;
	private boolean footerShown;
	private boolean scrollingWhileRefreshing = true;
	private final int threshold;
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/** Shows or hides the header (start) or footer (end) loading row. */
	protected abstract void showLoading(boolean start, boolean show);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshing = enabled;
	}

	public boolean isRefreshing() {
		return headerShown || footerShown;
	}

	public boolean isHeaderShown() {
		return headerShown;
	}

	public boolean isFooterShown() {
		return footerShown;
	}

	/** A pull down at the top; false when the mode or a running refresh forbids it. */
	public boolean pullDown() {
		return refresh(true);
	}

	/** A pull up at the end; false when the mode or a running refresh forbids it. */
	public boolean pullUp() {
		return refresh(false);
	}

	private boolean refresh(boolean start) {
		if (mode != Mode.BOTH || isRefreshing()) {
			return false;
		}
		headerShown = start;
		footerShown = !start;
		showLoading(start, true);
		if (listener != null) {
			listener.onRefresh(this);
		}
		if (listener2 != null) {
			if (start) {
				listener2.onPullDownToRefresh(this);
			} else {
				listener2.onPullUpToRefresh(this);
			}
		}
		return true;
	}

	public void onRefreshComplete() {
		if (headerShown) {
			showLoading(true, false);
		}
		if (footerShown) {
			showLoading(false, false);
		}
		headerShown = false;
		footerShown = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshing()) {
			return !scrollingWhileRefreshing;
		}
		if (mode != Mode.BOTH) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			dragging = (dy > slop && isReadyForPullStart()) || (dy < -slop && isReadyForPullEnd());
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isRefreshing() || mode != Mode.BOTH) {
			return isRefreshing() && !scrollingWhileRefreshing;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			float dy = ev.getY() - downY;
			dragging = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && dy > threshold && isReadyForPullStart()) {
				pullDown();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && dy < -threshold && isReadyForPullEnd()) {
				pullUp();
			}
		}
		return true;
	}
}
