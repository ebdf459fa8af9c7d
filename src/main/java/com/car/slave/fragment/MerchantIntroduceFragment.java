/*
 * Shows the introduction text of the MerchantDetail passed under the "merchantDetail" argument in
 * a single TextView. It sends no request and sets no listeners.
 */
package com.car.slave.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.MerchantDetail;
import com.car.slave.util.structure.AbstractFragment;

public class MerchantIntroduceFragment extends AbstractFragment {
    private TextView mIntrduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_merchant_introduce, null);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mIntrduct = (TextView)getView().findViewById(R.id.introduct);
    }

    @Override
    public void initViewData() {
        // The fragment depends on the same "merchantDetail" argument key that the other merchant
        // fragments read.
        MerchantDetail md = (MerchantDetail)getArguments().getSerializable("merchantDetail");
        mIntrduct.setText(md.introduct);
    }

    @Override
    public void initViewListener() {

    }
}
