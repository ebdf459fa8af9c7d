/*
 * Shows an emoji grid for the chat screen and hands the chosen emoji to ChatActivity. initData
 * builds the names ee_1 to ee_35, and the grid shows the first 28. A tap resolves the name to a
 * public field of SmileUtils by reflection and passes that Field to the activity.
 */
package com.car.slave.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.car.slave.R;
import com.car.slave.activity.ChatActivity;
import com.car.slave.adapter.ExpressionAdapter;
import com.car.slave.util.CommonUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ExpressionView extends AbstractView {
	private List<String> reslist;
	private ExpressionAdapter expressionAdapter;
	private GridView gridView;
	private ChatActivity mActivity;

	public ExpressionView(AbstractActivity activity) {
		super(activity);
		mActivity = (ChatActivity) activity;
		init(R.layout.view_expression);
	}

	@Override
	public void initData() {
		reslist = getExpressionRes(35);
		
	}

	@Override
	public void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	public void initViewData() {
		getGridChildView();
	}

	@Override
	public void initViewListener() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String filename = expressionAdapter
								.getItem(position);
						try {
							// getField finds only public fields. If the class or field is missing,
							// the exception is printed and nothing reaches the activity.
							Class<?> clz = Class
									.forName("com.car.slave.util.SmileUtils");
							Field field = clz.getField(filename);
							mActivity.setExpression(field);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Returns the names ee_1 through ee_getSum in order; a getSum below 1 gives an empty list.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_"+x;

			reslist.add(filename);
		}
		return reslist;

	}

	private void getGridChildView() {

		List<String> list = new ArrayList<String>();
		// subList needs at least 28 names, which the 35 from initData provide. Copying them into a
		// new list keeps the adapter's list separate from reslist.
		List<String> list1 = reslist.subList(0, 28);
		list.addAll(list1);
		expressionAdapter = new ExpressionAdapter(
				getActivity(), 1, list);
		// Example: getKeyboardHeight 800 and getDimension(160) of 320 give (800 - 320) / 4 = 120,
		// using integer division.
		int verticalSpacing = (UserPreferences.getInstance().getKeyboardHeight(
				getActivity()) - CommonUtil.getDimension(160,
				getActivity())) / 4;
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setAdapter(expressionAdapter);

	}

}
