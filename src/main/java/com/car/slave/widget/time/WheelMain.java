/*
 * Drives the year, month, day, hour and minute WheelViews found in a given layout.
 * initDateTimePicker fills each wheel with a numeric range and a starting value, and it keeps the
 * day range in step with the chosen year and month. getTime then reads the wheels back into a date
 * string. initDateTimePicker must run before getTime, and screenheight has to be set before
 * initDateTimePicker for the text size to take effect.
 */
package com.car.slave.widget.time;

import android.view.View;

import com.car.slave.R;

import java.util.Locale;

/**
 * 年月日(时分)滚轮：view中需有year、month、day、hour、min五个WheelView
 */
public class WheelMain {

	/**
	 * Wheel index 0 is 1990 and the last of the 111 items is 2100. The year wheel is not cyclic,
	 * so a year outside this range is ignored and the wheel stays at 1990.
	 */
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private final View view;
	private final boolean hasSelectTime;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;

	/** 屏幕高度（像素），决定滚轮文字大小 */
	public int screenheight;

	public WheelMain(View view, boolean hasSelectTime) {
		this.view = view;
		this.hasSelectTime = hasSelectTime;
	}

	public View getView() {
		return view;
	}

	/**
	 * @param month
	 *            从0开始的月份（Calendar.MONTH）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wv_year.setLabel("年");
		wv_year.setCurrentItem(year - START_YEAR);

		wv_month.setAdapter(new NumericWheelAdapter(1, 12));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		// The 0-based month maps straight to the index of the 1-to-12 wheel, e.g. month 2 shows 3.
		wv_month.setCurrentItem(month);

		// daysOf takes a 1-based month, hence month + 1.
		wv_day.setAdapter(new NumericWheelAdapter(1, daysOf(year, month + 1)));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		wv_day.setCurrentItem(day - 1);

		wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_hours.setCurrentItem(h);

		// %02d shows minute 5 as 05; hours and minutes start at 0, so each index equals its value.
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		wv_mins.setCurrentItem(m);

		int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
		wv_hours.setVisibility(visibility);
		wv_mins.setVisibility(visibility);

		// 年或月改变时，日的范围跟着当月天数变
		OnWheelChangedListener daysListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The listeners are added after the starting values are set, so setting those
				// values does not fire them. On a change, setAdapter on the day wheel clamps a day
				// past the new month's end: moving 31 March to February 2015 gives 28 days, and
				// index 30 becomes 27, the 28th.
				int days = daysOf(wv_year.getCurrentItem() + START_YEAR, wv_month.getCurrentItem() + 1);
				wv_day.setAdapter(new NumericWheelAdapter(1, days));
			}
		};
		wv_year.addChangingListener(daysListener);
		wv_month.addChangingListener(daysListener);

		// The division comes first, as integer division: a screen height of 1920 gives 19 * 3 = 57
		// px. An unset screenheight of 0 keeps each wheel's default size.
		int textSize = screenheight / 100 * 3;
		if (textSize > 0) {
			wv_year.TEXT_SIZE = textSize;
			wv_month.TEXT_SIZE = textSize;
			wv_day.TEXT_SIZE = textSize;
			wv_hours.TEXT_SIZE = textSize;
			wv_mins.TEXT_SIZE = textSize;
		}
	}

	/**
	 * 选中的时间，如"2015-03-08 09:05"；不选时分时只有日期
	 */
	public String getTime() {
		// Locale.US keeps ASCII digits; e.g. year index 25, month index 2 and day index 7 give
		// 2015-03-08.
		String date = String.format(Locale.US, "%d-%02d-%02d", wv_year.getCurrentItem() + START_YEAR,
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(Locale.US, " %02d:%02d", wv_hours.getCurrentItem(), wv_mins.getCurrentItem());
	}

	private static int daysOf(int year, int month) {
		switch (month) {
		case 2:
			// Gregorian rule: 2000 is a leap year, 2100 is not.
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * min到max的整数项
	 */
	private static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max) {
			this(min, max, "%d");
		}

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			// The range is inclusive: 1 to 12 gives 12 items.
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.US, format, min + index);
		}

		@Override
		public int getMaximumLength() {
			// The widest value in digits, which WheelView uses to size its width; 1990 to 2100
			// gives 4.
			return Math.max(String.valueOf(max).length(), String.valueOf(min).length());
		}
	}
}
