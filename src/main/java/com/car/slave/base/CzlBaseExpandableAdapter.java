package com.car.slave.base;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's grouped list adapters: holds the context and the groups; a subclass names
 * each group's children and draws the rows.
 */
public abstract class CzlBaseExpandableAdapter<G, C> extends BaseExpandableListAdapter {

	protected Context context;
	private List<G> data = new ArrayList<G>();

	public CzlBaseExpandableAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<G> data) {
		this.data = data == null ? new ArrayList<G>() : data;
		notifyDataSetChanged();
	}

	/**
	 * The children of a group; null counts as none.
	 */
	protected abstract List<C> getChildren(G group);

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<C> list = getChildren(data.get(groupPosition));
		return list == null ? 0 : list.size();
	}

	@Override
	public G getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public C getChild(int groupPosition, int childPosition) {
		return getChildren(data.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
