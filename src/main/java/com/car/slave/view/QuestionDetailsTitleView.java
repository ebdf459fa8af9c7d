/*
 * Shows the header of a question detail: title, view count, date and name as text, plus a row of
 * coloured tag labels. setData fills the text fields and then rebuilds the tag row from the tag
 * list it is given.
 */
package com.car.slave.view;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.QuestionDetail;

/**
 * 问题详情标题
 */
public class QuestionDetailsTitleView extends CzlBaseView {

    private TextView title;
    private TextView hotNum;
    private TextView date;
    private TextView name;
    private LinearLayout tagLayout;

    public QuestionDetailsTitleView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.view_question_details_title);
    }

    @Override
    public void initView() {
        title = (TextView) findViewById(R.id.detail_title);
        hotNum = (TextView) findViewById(R.id.hot_num);
        date = (TextView) findViewById(R.id.date);
        name = (TextView) findViewById(R.id.service_name);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {

    }

    /**
     * Uses the fields found in initView, so initView must have run before this is called; data.tag
     * must be non-null.
     */
    public void setData(QuestionDetail data){
        title.setText(data.title);
        hotNum.setText(data.view_num);
        date.setText(data.date);
        name.setText(data.name);
        addTagLayout(data);
    }

    private void addTagLayout(QuestionDetail msg) {
        // Clearing first means a second setData call replaces the tags instead of adding them
        // after the old ones.
        tagLayout.removeAllViews();
        for (int i = 0; i < msg.tag.size(); i++) {
            TextView tagView = tagText();
            tagView.setText(msg.tag.get(i).name);
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, such
            // as an empty colour; any tags after that one are then not added.
            tagView.setBackgroundColor(Color.parseColor(msg.tag.get(i).color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are plain pixels, not dp, so the gap changes with screen density.
            params.setMargins(5, 0, 5, 5);
            tagLayout.addView(tagView, params);
        }
    }

    private TextView tagText() {
        TextView tagView = new TextView(getActivity());
        tagView.setTextColor(Color.parseColor("#ffffff"));
        // TextView.setTextSize(float) takes sp, so labels are 10sp white text with 5px padding on
        // each side.
        tagView.setTextSize(10);
        tagView.setPadding(5,5,5,5);
        return tagView;
    }

}
