/*
 * Lists notifications with content, date, a read-state icon and a coloured type label, plus an
 * optional check box per row for multi-select. Selection lives in the static isSelected map, keyed
 * by row position. init fills it with false for every current item, so init must run after the
 * data is set. setTag shows or hides the check boxes, and every check change calls the registered
 * SelectCallBack.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.NotificationCenter;

import java.util.HashMap;

public class NotificationCenterAdapter extends CzlBaseAdapter<NotificationCenter> {

    /**
     * Static, so every instance of this adapter shares it; keys are list positions, not
     * notification ids.
     */
    public static HashMap<Integer, Boolean> isSelected;
    private SelectCallBack mCallBack;

    public NotificationCenterAdapter(Context context) {
        super(context);
    }
    public void setListener(SelectCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public interface SelectCallBack {
        void initColor();
    }
    public void setTag(boolean tag) {
        this.tag = tag;
    }


    /**
     * True shows the select boxes; false hides them but keeps their stored state.
     */
    private boolean tag;

    public void init() {
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < getData().size(); i++) {
            isSelected.put(i, false);
        }
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_notification_center, null);
        }

        final NotificationCenter mData = getData().get(position);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        CheckBox selectView = (CheckBox) convertView.findViewById(R.id.select_check);
        TextView tagView = (TextView) convertView.findViewById(R.id.tag);
        content.setText(mData.content);
        time.setText(mData.date);
        if (tag) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }
        // An is_read of "1" marks the item read, with the read icon and grey text; any other
        // value, null included, counts as unread.
        if ("1".equals(mData.is_read)){
            icon.setBackgroundResource(R.drawable.center_read_icon);
            content.setTextColor(Color.parseColor("#DADADA"));
        } else {
            icon.setBackgroundResource(R.drawable.system_icon);
            content.setTextColor(Color.parseColor("#000000"));
        }
        // Types "0" and "1" each get their own label and colour; every other value, null included,
        // falls to the third label.
        if ("0".equals(mData.type)) {
            tagView.setText("系统通知");
            tagView.setBackgroundColor(Color.parseColor("#70CFF4"));
        } else if ("1".equals(mData.type)) {
            tagView.setText("文章");
            tagView.setBackgroundColor(Color.parseColor("#BA8EBF"));
        } else {
            tagView.setText("活动");
            tagView.setBackgroundColor(Color.parseColor("#F1999E"));
        }
        // The new listener is attached before setChecked, so on a recycled row the old listener,
        // bound to another position, is not fired. The new listener writes the same value back and
        // calls initColor.
        selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelected.put(position, isChecked);
                if (isChecked) {
                    if (mCallBack != null) {
                        mCallBack.initColor();
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.initColor();
                    }
                }
            }
        });
        if (null != isSelected) {
            selectView.setChecked(isSelected.get(position));
        }
        return convertView;
    }
}
