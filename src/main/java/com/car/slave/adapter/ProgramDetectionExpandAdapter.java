/*
 * Backs an expandable list of PreserveCategory groups whose children are the Preserve entries in
 * each category's itemList. Group rows show the name, an item count and an expand indicator. Child
 * rows show the item name, plus a status label, color and icon picked from a four-entry table by
 * itemStatus. They also show one of two divider views, depending on whether the child is the
 * group's last. Unless the adapter was made for viewing similar results, tapping the status of an
 * item other than normal opens a ProgramInfoPopView for it.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Preserve;
import com.car.slave.model.PreserveCategory;
import com.car.slave.util.ViewUtil;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.ProgramInfoPopView;

import java.util.ArrayList;
import java.util.List;

public class ProgramDetectionExpandAdapter extends BaseExpandableListAdapter {
	/**
	 * Stored as given by setData; getGroupCount treats null as empty, and getData swaps null for a
	 * new empty list that callers can fill.
	 */
	private List<PreserveCategory> data;
	private Context context;
	/**
	 * When true, status labels get neither underline handling nor a click listener.
	 */
	private boolean isFromSimilar;
	
	public ProgramDetectionExpandAdapter(Context context,boolean isFromSimilar) {
		this.context = context;
		this.isFromSimilar = isFromSimilar;
	}

	public void setData(List<PreserveCategory> data) {
		this.data = data;
	}

	public List<PreserveCategory> getData() {
		if (data == null) {
			data = new ArrayList<PreserveCategory>();
		}
		return data;
	}


	@Override
	public int getGroupCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Requires each category's itemList to be non-null, or this throws.
		return data.get(groupPosition).itemList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).itemList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// All ids are 0 and hasStableIds is false, so the list does not use ids to track rows.
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_program_detection_group, null);
		}

		PreserveCategory cbc = (PreserveCategory) getGroup(groupPosition);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView count = (TextView) convertView.findViewById(R.id.count);
		ImageView indicate = (ImageView) convertView.findViewById(R.id.indicate);
		name.setText(cbc.name);
		// The selected state is the inverse of expansion: the indicator is selected while the
		// group is collapsed.
		indicate.setSelected(!isExpanded);
		count.setText(cbc.getItemtCount() + "项");

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_program_detection_child, null);
		}

		Preserve p = (Preserve) getChild(groupPosition, childPosition);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(p.itemName);
		setStatue(convertView,p);
		
		LinearLayout divisionLayout = (LinearLayout) convertView.findViewById(R.id.divisionLayout);
		// divisionLayout must hold at least two children: the first is shown under ordinary
		// children, the second only under a group's last child. Each branch sets both, so a
		// recycled view never shows both.
		if(isLastChild){
			divisionLayout.getChildAt(0).setVisibility(View.GONE);
			divisionLayout.getChildAt(1).setVisibility(View.VISIBLE);
		}else{
			divisionLayout.getChildAt(1).setVisibility(View.GONE);
			divisionLayout.getChildAt(0).setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	private void setStatue(View convertView,Preserve p){
		TextView state = (TextView) convertView.findViewById(R.id.state);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		
		// These three arrays are parallel and indexed by itemStatus minus one, so status 1 takes
		// the first name, color and icon, and status 4 the last.
		String[] statusNames = {"维修","检测","正常","提醒"};
		String[] colors = {"#fa6f61","#fa8a2e","#3AB673","#fdb759"};
		int[] iconIds = {R.drawable.icon_status_repair,R.drawable.icon_status_detection,R.drawable.icon_status_normal,R.drawable.icon_status_info};
		
		// For example, itemStatus 3 gives index 2, the third entry of each array.
		int index = p.itemStatus-1;
		
		// An out-of-range status, for example 0 giving index -1, throws and is caught, and the
		// label and icon are cleared so a recycled view shows nothing from an earlier row.
		try {
			state.setText(statusNames[index]);
			state.setTextColor(Color.parseColor(colors[index]));
			icon.setImageResource(iconIds[index]);
		} catch (Exception e) {
			
			/*
			 * p.itemStatus 是服务器端返回的数据，可能出现状态为0 导致数组越界
			 * 不影响显示内容
			 * */
			e.printStackTrace();
			state.setText("");
			icon.setImageDrawable(null);
		}
		
		if(!isFromSimilar){//查看他人检测结果时不显示检测事项详情
			// Every status other than 3 (normal) is underlined to show that it opens details.
			// Only the underline flag is changed; the other paint flags are kept.
			if(3 != p.itemStatus){
				state.getPaint().setFlags(state.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
			}else{
				state.getPaint().setFlags((state.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG) | Paint.DEV_KERN_TEXT_FLAG );
			}
			
			// The row's Preserve is stored as the tag so the one shared listener can tell which
			// item was tapped.
			state.setTag(p);
			state.setOnClickListener(stateClickListener);
		}
	}
	/**
	 * One listener is shared by every status label; it reads the item back from the tapped view's
	 * tag instead of capturing it.
	 */
	private View.OnClickListener stateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Preserve p = (Preserve) v.getTag();
			/*不为正常时*/
			if(p.itemStatus != 3){//显示检测详情
				
				// The pop-up needs an AbstractActivity; with any other context a tap does nothing.
				if(context instanceof AbstractActivity){
					// The tapped label's on-screen location is passed to the pop-up along with the
					// item.
					ProgramInfoPopView piv = new ProgramInfoPopView((AbstractActivity)context,p,ViewUtil.getLocationOnScreen(v));
					piv.showAtLocation(v, 0, 0, 0);
				}
				
			}
		}
	};
}
