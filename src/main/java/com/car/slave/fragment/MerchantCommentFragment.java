/*
 * Shows a merchant's comments. The adapter is created empty in initData and attached to the list
 * in initViewData. A GET request keyed by the id of the MerchantDetail in the "merchantDetail"
 * argument then fills it in the background. The adapter's data is replaced, and the list redrawn,
 * only when ParserJsonUtil.isSuccess accepts the response.
 */
package com.car.slave.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.adapter.MerchantCommentAdapter;
import com.car.slave.model.MerchantComment;
import com.car.slave.model.MerchantDetail;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractFragment;

import java.util.TreeMap;

import org.json.JSONObject;

public class MerchantCommentFragment extends AbstractFragment {
    private ListView mListView;
    private MerchantCommentAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout attributes on the XML root are not
        // resolved against container.
        return inflater.inflate(R.layout.fragment_merchant_comment, null);
    }

    @Override
    public void initData() {
        mAdapter = new MerchantCommentAdapter(getActivity());
    }

    @Override
    public void initView() {
        mListView = (ListView)getView().findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
        // The fragment needs a serialized MerchantDetail under "merchantDetail". If the arguments
        // bundle is null this throws, and if the key is missing md is null and md.id throws.
        MerchantDetail md = (MerchantDetail)getArguments().getSerializable("merchantDetail");
        setMerchantCommentDetail(getActivity(), md.id);
    }

    @Override
    public void initViewListener() {

    }

    private void setMerchantCommentDetail(final Context context, String merchantId) {
        String url = Constant.host() + "getMerchantCommentList";
        TreeMap<String, String> params = new TreeMap<>();
        params.put("merchant_id", merchantId);
        ZJSONRequest request = new ZJSONRequest(RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("商家点评%s", response.toString());
                // On a rejected response the adapter keeps the data it already had, which at first
                // is nothing.
                if ( ParserJsonUtil.isSuccess(context, response) ) {
                    mAdapter.setData(MerchantComment.parserArrayFromJson(response));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
