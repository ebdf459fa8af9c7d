/*
 * Fills rows inflated from adapter_user_comment with each UserComment's content, title and date,
 * and shows a checkbox in edit mode. Check state is kept in the static isSelected map keyed by
 * position rather than in the views, so it survives row recycling. Each change is written there
 * and then reported through the optional initColor callback. init() must run after the rows change
 * so that the map matches them.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.personal.model.UserComment;
import com.car.slave.base.CzlBaseAdapter;

import java.util.HashMap;

/**
 * 我的评论：评论内容、所评的问答或文章标题和时间，编辑模式下可勾选
 */
public class UserCommentAdapter extends CzlBaseAdapter<UserComment> {

    /**
     * 各行的勾选状态，按位置存放
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private boolean tag;
    private selectCallBack mCallBack;

    public interface selectCallBack {
        void initColor();
    }

    public UserCommentAdapter(Context context) {
        super(context);
    }

    public void setListener(selectCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    /**
     * true 时显示勾选框
     */
    public void setTag(boolean tag) {
        this.tag = tag;
    }

    /**
     * 数据变化后把每一行置为未勾选
     */
    public void init() {
        // A new map replaces the old one rather than clearing it. After this, every current
        // position maps to false.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < getData().size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because an adapter must return its row unattached; the parent
            // is still used for layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_comment, parent, false);
        }
        UserComment data = getData().get(position);
        ((TextView) convertView.findViewById(R.id.content)).setText(data.content);
        ((TextView) convertView.findViewById(R.id.title)).setText(data.title);
        ((TextView) convertView.findViewById(R.id.time)).setText(data.date);
        CheckBox selectView = (CheckBox) convertView.findViewById(R.id.select_check);
        // GONE rather than INVISIBLE, so the box takes no space outside edit mode.
        selectView.setVisibility(tag ? View.VISIBLE : View.GONE);
        // 先换监听再恢复勾选状态，复用的行不会写到上一行的位置
        selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is captured for this bind only, so the listener always writes to the
                // row currently shown.
                isSelected.put(position, isChecked);
                if (mCallBack != null) {
                    mCallBack.initColor();
                }
            }
        });
        // A missing entry counts as unchecked. If the recycled box's state differs, setChecked
        // fires the listener just set, which stores the same value and calls initColor.
        selectView.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        return convertView;
    }
}
