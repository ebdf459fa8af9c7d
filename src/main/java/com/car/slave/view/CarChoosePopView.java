/*
 * Walks the user through three choices in one rising pop-up: a brand, then a series of that brand,
 * then a car type of that series. All three are then passed to an optional callback. Each tap
 * stores its selection in a field, retitles the pop-up and requests the next level, and the
 * response handler reveals the series or type list with a fresh adapter. The brand list loads
 * during setup into an expanded grouped list with a letter index. The three preselected ids from
 * the constructor are handed to the adapters as defaults.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.car.CarBrandExpandAdapter;
import com.car.slave.adapter.CarSeriesAdapter;
import com.car.slave.adapter.CarTypeAdapter;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarBrandCategory;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.ViewUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;
import com.car.slave.widget.MyLetterView;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class CarChoosePopView extends AbstractRiseAnimPopView {
    private String defaultCarBrandId;
    
    private String defaultSeriesId;
    
    private String defaultCarTypeId;
    
    private TextView mCancel;
    
    private TextView mTitle;
    
    private ExpandableListView mExpandListView;
    
    private MyLetterView mLetterView;
    
    private ListView mCarSeriesListView;
    
    private ListView mCarTypeListView;
    
    private CarBrandExpandAdapter mAdapter;
    
    /**
     * Selections made so far. carBrand and carSeries are set by earlier taps and read back when
     * the type is picked.
     */
    private CarBrand carBrand;
    
    private CarSeries carSeries;
    
    private CarType carType;
    
    private CarChooseCallback callback;
    
    /**
     * carIds needs at least three entries in the order brand, series, type. A shorter array throws
     * ArrayIndexOutOfBoundsException here.
     */
    public CarChoosePopView(AbstractActivity activity, String[] carIds) {
        super(activity);
        defaultCarBrandId = carIds[0];
        defaultSeriesId = carIds[1];
        defaultCarTypeId = carIds[2];
        init(R.layout.popview_car_choose);
    }
    
    public void setCallback(CarChooseCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }
    
    @Override
    public void initData() {
        mAdapter = new CarBrandExpandAdapter(getActivity(), defaultCarBrandId);
    }
    
    @Override
    public void initView() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mTitle = (TextView) findViewById(R.id.title);
        mExpandListView = (ExpandableListView) findViewById(R.id.expandListView);
        mLetterView = (MyLetterView) findViewById(R.id.letterView);
        mCarSeriesListView = (ListView) findViewById(R.id.carSeries);
        mCarTypeListView = (ListView) findViewById(R.id.carType);
    }
    
    @Override
    public void initViewData() {
        // The brand adapter is attached empty and filled by loadCarBrand's response.
        mExpandListView.setAdapter(mAdapter);
        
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
                return true;
            }
        });
        
        mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                CarBrandExpandAdapter adapter = (CarBrandExpandAdapter) parent
                        .getExpandableListAdapter();
                // The brand is stored in a field so the type tap can report it later, after two
                // more network round trips.
                carBrand = adapter.getChild(groupPosition, childPosition);
                
                mTitle.setText("选择车系");
                // The series list appears only when the response arrives. Until then the brand
                // list stays on screen with the new title.
                loadCarSeries(getActivity(), carBrand);
                
                // 向系统返回false, 算是点击一次
                return false;
            }
        });
        
        mLetterView.setOnTouchingLetterChangedListener(new MyLetterView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s, int index) {
                // The touched letter's index is taken as a group position, so the letter strip
                // must match the categories' order and count.
                mExpandListView.setSelectedGroup(index);
            }
        });
        
        mCarSeriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarSeriesAdapter adapter = (CarSeriesAdapter) parent.getAdapter();
                // getItem on CarSeriesAdapter returns a CarSeries directly. Its seriesId drives
                // the type request.
                carSeries = adapter.getItem(position);
                
                mTitle.setText("选择车型");
                loadCarType(getActivity(), carSeries);
            }
        });
        
        mCarTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarTypeAdapter adapter = (CarTypeAdapter) parent.getAdapter();
                carType = adapter.getItem(position);
                
                if (callback != null) {
                    // All three values are reported together, each taken from the latest tap at
                    // its level.
                    callback.invoke(carBrand, carSeries, carType);
                }
                // The pop-up closes after a type is chosen, whether or not a callback was set.
                dismissPopWindow();
            }
        });
    }
    
    private void loadCarBrand(Context context) {
        // The brand list request sends no query parameters.
        String url = Constant.host() + "getBrandList";
        TreeMap<String, String> params = new TreeMap<>();
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("获取车品牌%s", response.toString());
                if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                    // Only a response that ParserJsonUtil accepts replaces the brand data. The
                    // groups are then expanded, because group taps cannot open them.
                    mAdapter.setData(CarBrandCategory.parserArrayFromJson(response));
                    ViewUtil.expandListView(mExpandListView);
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    private void loadCarSeries(Context context, CarBrand cb) {
        String url = Constant.host() + "getSeriesList";
        TreeMap<String, String> params = new TreeMap<>();
        // The brand id is sent as brand_id. getRequestGetUrl builds the GET URL from this map.
        params.put("brand_id", cb.brandId);
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("获取车系%s", response.toString());
                if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                    List<CarSeries> data = CarSeries.parserOldArrayFromJson(response);
                    // The series list is shown only after a successful reply. A failed reply
                    // leaves the current screen unchanged.
                    showCarSeriesLayout(data);
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    private void showCarSeriesLayout(List<CarSeries> data) {
        mCarSeriesListView.setVisibility(View.VISIBLE);
        // A new adapter per response replaces any earlier series list, and defaultSeriesId tells
        // it which series to mark as preselected.
        CarSeriesAdapter adapter = new CarSeriesAdapter(getActivity(), defaultSeriesId);
        adapter.setData(data);
        mCarSeriesListView.setAdapter(adapter);
    }
    
    private void loadCarType(Context context, CarSeries cs) {
        String url = Constant.host() + "getCarTypeList";
        TreeMap<String, String> params = new TreeMap<>();
        // The series id is sent as series_id for the type list request.
        params.put("series_id", cs.seriesId);
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("获取车型%s", response.toString());
                if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                    List<CarType> data = CarType.parserOldArrayFromJson(response);
                    // The type list is revealed only when the reply passes ParserJsonUtil's check.
                    showCarTypeLayout(data);
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    private void showCarTypeLayout(List<CarType> data) {
        mCarTypeListView.setVisibility(View.VISIBLE);
        // Each response gets a fresh adapter that replaces any earlier type list, and
        // defaultCarTypeId tells it which type to mark as preselected.
        CarTypeAdapter adapter = new CarTypeAdapter(getActivity(), defaultCarTypeId);
        adapter.setData(data);
        mCarTypeListView.setAdapter(adapter);
    }
    
    public interface CarChooseCallback {
        /**
         * Receives the brand, series and type picked at the three levels, in that order.
         */
        public void invoke(CarBrand carBrand, CarSeries carSeries, CarType carType);
    }
}
