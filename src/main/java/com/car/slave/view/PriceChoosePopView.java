/*
 * Slides up a list of price ranges fetched from the server's getPriceList endpoint and lets the
 * user pick one. initData creates the adapter with the preselected id, and initViewData binds the
 * adapter to the ListView and starts the Volley request. The response handler fills the adapter
 * later. A row tap hands the Price to the optional callback and closes the pop view, while cancel
 * closes it without calling back.
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.adapter.PriceChooseAdapter;
import com.car.slave.model.Price;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class PriceChoosePopView extends AbstractRiseAnimPopView {

    private TextView mCancel; // 取消
    private ListView mListView; // ListView
    private PriceChooseAdapter mAdapter; // Adapter

    /**
     * Given to the adapter at construction, together with the rows that arrive later.
     */
    private String defaultPriceId; // 默认价格ID

    public PriceChoosePopView(AbstractActivity activity, String priceId) {
        super(activity);
        defaultPriceId = priceId;
        init(R.layout.popview_price_choose);
    }

    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }

    @Override
    public void initData() {
        // Created in initData so it exists before initViewData binds it and before the response
        // handler fills it.
        mAdapter = new PriceChooseAdapter(getActivity(), defaultPriceId);
    }

    @Override
    public void initView() {
        mCancel = (TextView) findViewById(R.id.cancel);
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
        // Called after setAdapter, so the async response always updates an adapter already on the
        // list.
        setPriceListData(getActivity());
    }

    @Override
    public void initViewListener() {
        mCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the added "全部" entry, so the callback may receive a Price with an empty
                // id.
                if (callback != null)
                    callback.invoke((Price) parent.getAdapter().getItem(position));
                dismissPopWindow();
            }
        });
    }

    private void setPriceListData(Context context) {
        String url = Constant.host() + "getPriceList";
        // The parameter map is empty, so no filters are sent with the GET.
        TreeMap<String, String> params = new TreeMap<>();
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.v("获取时间列表%s", response.toString());
                        // On a failed response nothing is set and the list stays empty.
                        if (ParserJsonUtil.isSuccess(getActivity(), response)) {
                            List<Price> data = Price.parserArrayFromJson(response);
                            // An "全部" (all) row with an empty id goes first, so server rows start
                            // at position 1; two server ranges give three rows.
                            data.add(0, new Price("", "全部"));
                            mAdapter.setData(data);
                            // The list was bound while empty, so it redraws only after this
                            // notification.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        CzlApplication.getInstance().requestQueue.add(request);
    }

    private PriceChooseCallback callback;

    public void setCallback(PriceChooseCallback callback) {
        this.callback = callback;
    }

    public interface PriceChooseCallback {
        void invoke(Price price);
    }
}
