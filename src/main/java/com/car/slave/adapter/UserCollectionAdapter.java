/*
 * Backs the saved-items list by choosing a row view from each HomeBaseMessage's type. Type 1 gets
 * a SearchNormalView, type 2 a SearchHotView, and any other type a blank View. Each bind passes
 * the row its message, the edit flag, its position and the shared callback. Check states live in
 * the static isSelected map keyed by position, and init() rebuilds it for the current rows.
 * Because the map is static, every instance of this adapter shares it.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.car.slave.activity.search.SearchHotView;
import com.car.slave.activity.search.SearchNormalView;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.HomeBaseMessage;

import java.util.HashMap;

/**
 * 我的收藏：问答和文章两种行，编辑模式下可勾选
 */
public class UserCollectionAdapter extends CzlBaseAdapter<HomeBaseMessage> {

    /**
     * 各行的勾选状态，按位置存放，行视图也从这里读取
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Edit-mode flag handed to each row on bind. setTag does not refresh the list, so rows already
     * shown change only when they are bound again.
     */
    private boolean tag;
    private selectCallBack mCallBack;

    /**
     * One object implementing this can be handed to both row kinds, as getView does.
     */
    public interface selectCallBack extends SearchHotView.SelectHotCallback, SearchNormalView.SelectNormalCallback {
        void initColor();
    }

    public UserCollectionAdapter(Context context) {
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
        // A new map replaces the old one, so anything still holding the old map keeps the old
        // states. With no rows the new map is empty.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < getData().size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every getItemViewType result to lie in 0..2, so item types must stay in
        // that range.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type read here also decides which view class getView builds and casts to.
        return getData().get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CzlBaseActivity activity = (CzlBaseActivity) context;
        HomeBaseMessage msg = getData().get(position);
        int type = getItemViewType(position);
        // ListView only recycles a view of the same type, so the casts in the second switch match
        // the view.
        if (convertView == null) {
            switch (type) {
                case 1:
                    convertView = new SearchNormalView(activity);
                    break;
                case 2:
                    convertView = new SearchHotView(activity);
                    break;
                default:
                    // Types other than 1 and 2 get a blank view that the second switch leaves
                    // untouched.
                    convertView = new View(activity);
                    break;
            }
        }
        // This runs for new and recycled views alike, so a recycled row is rebound with this
        // position's message.
        switch (type) {
            case 1:
                SearchNormalView normalView = (SearchNormalView) convertView;
                normalView.setmCallBack(mCallBack);
                normalView.setMessage(msg, tag, position);
                break;
            case 2:
                SearchHotView hotView = (SearchHotView) convertView;
                hotView.setmCallBack(mCallBack);
                hotView.setMessage(msg, tag, position);
                break;
        }
        return convertView;
    }
}
