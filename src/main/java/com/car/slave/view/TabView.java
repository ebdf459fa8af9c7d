/*
 * A tab label whose text is the name passed to the constructor.
 */
package com.car.slave.view;

import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;

/**
 * 分类视图
 */
public class TabView extends CzlBaseView {
    private TextView tab;
    private String mName;

    public TabView(CzlBaseActivity activity,String name) {
        super(activity);
        // The name is stored before init(...) so that initViewData can put it into the label.
        mName = name;
        init(R.layout.view_tab);
    }

    @Override
    public void initView() {
        tab = (TextView) findViewById(R.id.tab);
    }

    @Override
    public void initViewData() {
        tab.setText(mName);
    }

    @Override
    public void initViewListener() {

    }

}
