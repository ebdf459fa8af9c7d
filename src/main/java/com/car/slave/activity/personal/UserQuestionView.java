/*
 * A list row built from the view_search_normal layout that shows one question's title, author
 * name, date and coloured tag labels. setMessage fills the row and can be called again on the same
 * view, because it clears the old tags first. The check box is looked up but not used by any code
 * here.
 */
package com.car.slave.activity.personal;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.model.HomeBaseMessage;

public class UserQuestionView extends CzlBaseView {

    public UserQuestionView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.view_search_normal);
    }

    public void initView() {
        title = (TextView) findViewById(R.id.title);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        selectView = (CheckBox) findViewById(R.id.select_check);
    }

    public void initViewData() {

    }

    public void initViewListener() {

    }

    /**
     * The message must be a HomeQuestion; any other subtype makes the cast throw
     * ClassCastException.
     */
    public void setMessage(HomeBaseMessage msg) {
        HomeBaseMessage.HomeQuestion data = (HomeBaseMessage.HomeQuestion) msg;
        title.setText(data.title);
        name.setText(data.admin_name);
        time.setText(data.date);
        // Clearing here keeps a reused row from showing the previous question's tags when the new
        // one has none.
        tagLayout.removeAllViews();
        if (data.tags != null  && data.tags.size() > 0) {
            addTagLayout(data);
        }
    }

    private void addTagLayout(HomeBaseMessage.HomeQuestion msg) {
        tagLayout.removeAllViews();
        for (int i = 0; i < msg.tags.size(); i++) {
            TextView tagView = tagText();
            tagView.setText(msg.tags.get(i).name);
            // Each tag's colour string goes to Color.parseColor, which throws
            // IllegalArgumentException for a value it cannot parse.
            tagView.setBackgroundColor(Color.parseColor(msg.tags.get(i).color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins and padding are in pixels, while the text size of 10 is in sp, the TextView
            // default unit.
            params.setMargins(5, 5, 5, 5);
            tagLayout.addView(tagView, params);
        }
    }

    private TextView tagText() {
        TextView tagView = new TextView(getActivity());
        tagView.setTextColor(Color.parseColor("#ffffff"));
        tagView.setTextSize(10);
        tagView.setPadding(5, 5, 5, 5);
        return tagView;
    }

    private TextView title, time, name;
    private LinearLayout tagLayout;
    private CheckBox selectView;
}
