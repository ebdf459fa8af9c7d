/*
 * Shows search results as rows whose widget is picked by each HomeBaseMessage's getType: 1 builds
 * a SearchOtherNormalView and 2 a SearchOtherHotView. Each row receives its message, the adapter's
 * tag flag and its position. The context must be a CzlBaseActivity.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.slave.activity.search.SearchOtherHotView;
import com.car.slave.activity.search.SearchOtherNormalView;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.HomeBaseMessage;

public class SearchAdapter extends CzlBaseAdapter<HomeBaseMessage> {
    private boolean tag;
    public SearchAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        // Every type returned by getItemViewType must stay below 3 for the ListView's recycling.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getData().get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CzlBaseActivity activity = (CzlBaseActivity) context;
        HomeBaseMessage mSearch = getData().get(position);
        final int type = getItemViewType(position);
        // A recycled view always has the same type as this row, so the casts below match.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = new SearchOtherNormalView(activity);
                    break;
                case 2:
                    convertView = new SearchOtherHotView(activity);
                    break;
            }
        }

        switch (type) {
            case 1:
                SearchOtherNormalView hnv = (SearchOtherNormalView) convertView;
                hnv.setMessage(mSearch, tag, position);
                break;
            case 2:
                SearchOtherHotView hhv = (SearchOtherHotView) convertView;
                hhv.setMessage(mSearch, tag, position);
                break;
        }

        return convertView;
    }
}
