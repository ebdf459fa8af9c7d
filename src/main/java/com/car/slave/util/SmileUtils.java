/*
 * getSmiledText wraps the text in a Spannable and finds each bracketed code with a regex. It
 * resolves the name inside the brackets to a drawable by string at run time and lays an ImageSpan
 * over the code. The 35 constants are the codes themselves.
 */
package com.car.slave.util;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：输入框和消息里的表情文字（如"[ee_1]"）换成同名图片R.drawable.ee_1。
 * 表情面板按字段名ee_1到ee_35反射取得要插入的文字。
 */
public class SmileUtils {

	/**
	 * The name inside each value's brackets must match a drawable name, or getSmiledText leaves
	 * the code as text.
	 */
	public static final String ee_1 = "[ee_1]";
	public static final String ee_2 = "[ee_2]";
	public static final String ee_3 = "[ee_3]";
	public static final String ee_4 = "[ee_4]";
	public static final String ee_5 = "[ee_5]";
	public static final String ee_6 = "[ee_6]";
	public static final String ee_7 = "[ee_7]";
	public static final String ee_8 = "[ee_8]";
	public static final String ee_9 = "[ee_9]";
	public static final String ee_10 = "[ee_10]";
	public static final String ee_11 = "[ee_11]";
	public static final String ee_12 = "[ee_12]";
	public static final String ee_13 = "[ee_13]";
	public static final String ee_14 = "[ee_14]";
	public static final String ee_15 = "[ee_15]";
	public static final String ee_16 = "[ee_16]";
	public static final String ee_17 = "[ee_17]";
	public static final String ee_18 = "[ee_18]";
	public static final String ee_19 = "[ee_19]";
	public static final String ee_20 = "[ee_20]";
	public static final String ee_21 = "[ee_21]";
	public static final String ee_22 = "[ee_22]";
	public static final String ee_23 = "[ee_23]";
	public static final String ee_24 = "[ee_24]";
	public static final String ee_25 = "[ee_25]";
	public static final String ee_26 = "[ee_26]";
	public static final String ee_27 = "[ee_27]";
	public static final String ee_28 = "[ee_28]";
	public static final String ee_29 = "[ee_29]";
	public static final String ee_30 = "[ee_30]";
	public static final String ee_31 = "[ee_31]";
	public static final String ee_32 = "[ee_32]";
	public static final String ee_33 = "[ee_33]";
	public static final String ee_34 = "[ee_34]";
	public static final String ee_35 = "[ee_35]";

	/**
	 * Group 1 is the name without brackets, so [ee_12] yields ee_12; [ee_] has no digits and does
	 * not match.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\[(ee_\\d+)\\]");

	/**
	 * 文字中的每个表情换成图片；没有对应图片的保持文字
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
		Matcher matcher = PATTERN.matcher(text);
		while (matcher.find()) {
			// getIdentifier returns 0 when no drawable has that name.
			int resId = context.getResources().getIdentifier(matcher.group(1), "drawable", context.getPackageName());
			if (resId != 0) {
				// The span covers the brackets too, so the image stands for all of [ee_12];
				// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
				spannable.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
