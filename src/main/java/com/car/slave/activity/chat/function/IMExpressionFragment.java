/*
 * Shows a grid of expression icons named ee_1 to ee_35. On a tap, it uses reflection to read the
 * static String field of SmileUtils that has the same name, and passes that text to the listener.
 * A missing field, or a field that is not a static String, throws inside the try and is only
 * printed, so that tap does nothing.
 */
package com.car.slave.activity.chat.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.car.slave.R;
import com.car.slave.adapter.ExpressionAdapter;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.util.SmileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天表情面板：点击一个表情，把 SmileUtils 中同名字段的表情文字交给监听者
 */
public class IMExpressionFragment extends CzlBaseFragment {

	/**
	 * Names run from ee_1 up to this count inclusive. Each name needs a drawable for its icon and
	 * a public SmileUtils field for its text.
	 */
	private static final int EXPRESSION_COUNT = 35;

	private GridView gridView;
	private ExpressionAdapter expressionAdapter;
	private ExpressionListener listener;

	public void setExpressionListener(ExpressionListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_expression, container, false);
	}

	@Override
	public void initView() {
		gridView = (GridView) getView().findViewById(R.id.gridview);
	}

	@Override
	public void initViewData() {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= EXPRESSION_COUNT; i++) {
			list.add("ee_" + i);
		}
		// The 1 is the text view resource id that ArrayAdapter takes. ExpressionAdapter builds its
		// own ImageView, so this id is not used for display.
		expressionAdapter = new ExpressionAdapter(getActivity(), 1, list);
		gridView.setAdapter(expressionAdapter);
	}

	@Override
	public void initViewListener() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					String express = (String) SmileUtils.class.getField(filename).get(null);
					// With no listener set, the lookup still runs but the text is dropped.
					if (listener != null) {
						listener.expressionChoose(express);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public interface ExpressionListener {
		void expressionChoose(String express);
	}
}
