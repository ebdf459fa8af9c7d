/*
 * Shows a rising pop-up listing products for one maintenance item and returns the tapped product
 * to an optional callback before closing. The products are requested with the item id plus the
 * mileage and car type id taken from the given CarPreserve. The list starts empty and fills when a
 * successful response replaces the adapter data.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.adapter.CarProductChooseAdapter;
import com.car.slave.model.CarPreserve;
import com.car.slave.model.Product;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;

import java.util.TreeMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class CarPreserveChoosePopView extends AbstractRiseAnimPopView {
    /**
     * Source of the mileage and car type id sent with the product request. It must not be null by
     * the time the request is built, since both fields are read from it.
     */
    private final CarPreserve carPreserve;
    
    /**
     * Id of the maintenance item whose products are listed. It is sent as preserve_item_id.
     */
    private final String preserveItemId;
    
    private CarProductChooseAdapter mAdapter;
    
    private ListView mListView;
    
    private CarPreserveChooseCallback callback;
    
    private TextView mCancel;
    
    public CarPreserveChoosePopView(AbstractActivity activity, CarPreserve carPreserve,
            String preserveItemId) {
        super(activity);
        this.carPreserve = carPreserve;
        this.preserveItemId = preserveItemId;
        init(R.layout.popview_car_preserve_choose);
    }
    
    public void setCallback(CarPreserveChooseCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }
    
    @Override
    public void initData() {
        // The adapter starts empty and is filled only by setListViewData's response.
        mAdapter = new CarProductChooseAdapter(getActivity());
    }
    
    @Override
    public void initView() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mListView = (ListView) findViewById(R.id.listView);
    }
    
    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
        
        // Starts the request as soon as the adapter is attached, so the empty list shows until the
        // reply arrives.
        setListViewData(getActivity(), preserveItemId);
    }
    
    @Override
    public void initViewListener() {
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                // Adapter.getItem returns Object, so the item is cast to Product. The adapter must
                // therefore hold only Product items.
                Product p = (Product) adapter.getItem(position);
                
                if (callback != null) {
                    callback.invoke(p);
                }
                // The pop-up closes after any product tap, with or without a callback.
                dismissPopWindow();
            }
        });
    }
    
    private void setListViewData(Context context, String preserveId) {
        String url = Constant.host() + "getProductList";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("preserve_item_id", preserveId);
        // A TreeMap keeps its keys sorted, so iterating it yields car_type_id, mileage and
        // preserve_item_id in that order.
        params.put("mileage", carPreserve.curMileage);
        params.put("car_type_id", carPreserve.carTypeId);
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("获取配件信息%s", response.toString());
                if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                    // The adapter is told its data changed right after setData so the ListView
                    // redraws with the new products. A rejected response leaves the list
                    // unchanged.
                    mAdapter.setData(Product.parserArrayFromJson(response));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    /**
     * Receives the product the user tapped in the list.
     */
    public interface CarPreserveChooseCallback {
        public void invoke(Product product);
    }
}
