/*
 * Lists the products carried in the "merchantDetail" argument without any network request.
 * initData creates the adapter and fills it from md.productList, and initViewData attaches it to
 * the ListView.
 */
package com.car.slave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.car.slave.R;
import com.car.slave.adapter.MerchantMoreAdapter;
import com.car.slave.model.MerchantDetail;
import com.car.slave.util.structure.AbstractFragment;

public class MerchantMoreFragment extends AbstractFragment {
    private ListView mListView;
    private MerchantMoreAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_more, null);
    }

    @Override
    public void initData() {
        MerchantDetail md =
                (MerchantDetail)getArguments().getSerializable("merchantDetail");
        mAdapter = new MerchantMoreAdapter(getActivity());
        mAdapter.setData(md.productList);
    }

    @Override
    public void initView() {
        mListView = (ListView)getView().findViewById(R.id.listView);
        // The ListView shows this empty view whenever the adapter has no items, for example when
        // productList is empty.
        View emptView = getView().findViewById(R.id.empty);
        mListView.setEmptyView(emptView);
    }

    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewListener() {

    }
}
