/*
 * Presents a rising pop-up that lists car brands grouped by category, with an extra header row for
 * all brands, and passes the chosen brand to an optional callback before closing. The setup hooks
 * build the adapter and header, attach the header, request the brand list and wire the listeners.
 * The list arrives asynchronously, replaces the adapter data, and the groups are then expanded.
 * Group clicks are swallowed so groups stay open, and the letter strip scrolls to a group by
 * index.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.car.CarBrandExpandAdapter;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarBrandCategory;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.ViewUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;
import com.car.slave.widget.MyLetterView;

import java.util.TreeMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class CarBrandChoosePopView extends AbstractRiseAnimPopView {
    private TextView mHeaderView;
    
    private CarBrandExpandAdapter mAdapter;
    
    /**
     * Preselected brand id. The header treats an empty string as "all brands is current", while
     * null or any other value counts as a specific brand.
     */
    private String defaultCarBrandId;
    
    private ExpandableListView mExpandListView;
    
    private MyLetterView mLetterView;
    
    private CarBrandChooseCallback callback;
    
    private TextView mCancel;
    
    public CarBrandChoosePopView(AbstractActivity activity, String carBrandId) {
        super(activity);
        defaultCarBrandId = carBrandId;
        init(R.layout.popview_car_brand_choose);
    }
    
    public void setCallback(CarBrandChooseCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }
    
    @Override
    public void initData() {
        mAdapter = new CarBrandExpandAdapter(getActivity(), defaultCarBrandId);
        mHeaderView = getAllHeaderView();
    }
    
    @Override
    public void initView() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mExpandListView = (ExpandableListView) findViewById(R.id.expandListView);
        mLetterView = (MyLetterView) findViewById(R.id.letterView);
        
        // Header views sit outside the adapter, so the all-brands row needs its own click
        // listener, and group positions in the list listeners do not count it.
        mExpandListView.addHeaderView(mHeaderView);
    }
    
    @Override
    public void initViewData() {
        mExpandListView.setAdapter(mAdapter);
        
        // Starts the network request. The list stays empty until a successful response arrives.
        loadCarBrand(getActivity());
    }
    
    @Override
    public void initViewListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        
        // 拦截分组点击，分组始终保持展开
        mExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                // Returning true marks the click as handled, so tapping a group header never
                // collapses or expands it.
                return true;
            }
        });
        
        mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                CarBrandExpandAdapter adapter = (CarBrandExpandAdapter) parent
                        .getExpandableListAdapter();
                // Group and child positions are relative to the adapter, so getChild maps them
                // directly to the tapped brand.
                CarBrand cb = adapter.getChild(groupPosition, childPosition);
                
                if (callback != null) {
                    callback.invoke(cb);
                }
                // The pop-up closes whether or not a callback is set.
                dismissPopWindow();
                
                // 已选择具体品牌，“全部”不再高亮
                mHeaderView.setTextColor(Color.parseColor("#000000"));
                
                // 向系统返回false, 算是点击一次
                return false;
            }
        });
        
        mLetterView.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, int index) {
                // The touched letter's index is used directly as a group position, so the strip's
                // entries must line up one-to-one with the adapter's categories.
                mExpandListView.setSelectedGroup(index);
            }
        });
    }
    
    private TextView getAllHeaderView() {
        TextView t = new TextView(getActivity());
        t.setText("全部");
        // "".equals also handles a null id, which gives the black colour. An empty id paints the
        // header #999999 to mark all brands as current, and black is the unselected colour.
        if ("".equals(defaultCarBrandId)) {
            t.setTextColor(Color.parseColor("#999999"));
        } else {
            t.setTextColor(Color.parseColor("#000000"));
        }
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // The margin_1 dimension is truncated to whole pixels and used for all four paddings.
        int i = (int) getResources().getDimension(R.dimen.margin_1);
        t.setPadding(i, i, i, i);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The all-brands choice is reported as a non-null CarBrand with an empty id,
                // matching the empty-id convention the header colour uses.
                CarBrand cb = new CarBrand("", "全部");
                if (callback != null) {
                    callback.invoke(cb);
                }
                dismissPopWindow();
                // Clears the remembered id and asks the adapter to redraw its rows.
                defaultCarBrandId = "";
                mAdapter.notifyDataSetChanged();
            }
        });
        return t;
    }
    
    private void loadCarBrand(Context context) {
        String url = Constant.host() + "getBrandList";
        // The brand list request sends no query parameters.
        TreeMap<String, String> params = new TreeMap<>();
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("获取车品牌%s", response.toString());
                if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                    // Only a response that ParserJsonUtil accepts replaces the adapter data.
                    // Otherwise the list keeps what it had, initially nothing.
                    mAdapter.setData(CarBrandCategory.parserArrayFromJson(response));
                    // Groups are opened here once data exists, because the group-click listener
                    // stops users from opening them.
                    ViewUtil.expandListView(mExpandListView);
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    /**
     * Receives the chosen brand. For the header row this is a new CarBrand with an empty id and
     * the label 全部.
     */
    public interface CarBrandChooseCallback {
        public void invoke(CarBrand carBrand);
    }
}
