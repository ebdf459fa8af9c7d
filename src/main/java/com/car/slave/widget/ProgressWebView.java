/*
 * A WebView that draws a thin horizontal progress bar across its top while a page loads, and
 * passes each received page title to an optional GetTitle callback. Both of these come from the
 * one WebChromeClient set in the constructor.
 */
package com.car.slave.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的WebView；页面标题交给GetTitle
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private final ProgressBar progressbar;
	private GetTitle getTitle;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp converted to pixels for the current screen, e.g. 9 px at a density of 3.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
				.getDisplayMetrics());
		// Layout params at x 0, y 0 with full width pin the bar to the top-left corner of the page
		// area.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		addView(progressbar);
		getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden only at 100; any lower value shows it again, so the next page
				// load brings it back.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The callback may be unset, and titles that arrive before setGetTitle is called
				// are dropped.
				if (getTitle != null) {
					getTitle.getTitle(title);
				}
			}
		});
	}

	public void setGetTitle(GetTitle getTitle) {
		this.getTitle = getTitle;
	}

	public interface GetTitle {
		void getTitle(String title);
	}
}
