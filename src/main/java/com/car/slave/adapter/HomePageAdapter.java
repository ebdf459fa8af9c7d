/*
 * Shows the home feed, where each HomeBaseMessage picks its row widget through getType.
 * getItemViewType and getView share that type: 1 builds a HomeQuestionView, 2 a HomeHotView and 3
 * a HomeImageView, and each widget is then given its message. The context must be a
 * CzlBaseActivity, because getView casts it to build the widgets.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.slave.activity.homepage.HomeHotView;
import com.car.slave.activity.homepage.HomeImageView;
import com.car.slave.activity.homepage.HomeQuestionView;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.HomeBaseMessage;

public class HomePageAdapter extends CzlBaseAdapter<HomeBaseMessage> {
    public HomePageAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // The ListView requires every value from getItemViewType to be below this count, so types
        // 0 to 3 are allowed.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getType();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CzlBaseActivity activity = (CzlBaseActivity) context;
        final int type = getItemViewType(position);
        // The ListView only hands back a recycled view of the same type, so the casts in the
        // second switch match the widget built here.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = new HomeQuestionView(activity);
                    break;
                case 2:
                    convertView = new HomeHotView(activity);
                    break;
                case 3:
                    convertView = new HomeImageView(activity);
                    break;
            }
        }

        HomeBaseMessage message = getData().get(position);
        switch (type) {
            case 1:
                HomeQuestionView hnv = (HomeQuestionView) convertView;
                hnv.setHomeMessage(message);
                break;
            case 2:
                HomeHotView hhv = (HomeHotView) convertView;
                hhv.setHomeMessage(message);
                break;
            case 3:
                HomeImageView hiv = (HomeImageView) convertView;
                hiv.setHomeMessage(message);
                break;
        }

        return convertView;
    }
}
