/*
 * Lists the coupons offered to the current user in the chosen city. initViewData attaches an empty
 * adapter and fetches the list, and the response replaces the adapter's data. CouponActivity calls
 * requestCouponList again after the city changes and calls refishList after a share. Tapping a
 * coupon sends a logged-out user to the login screen and otherwise opens the coupon share popup
 * over the whole window.
 */
package com.car.slave.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.adapter.CouponAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Coupon;
import com.car.slave.request.UserAllWelfareRequest;
import com.car.slave.view.CouponShareView;

import java.util.List;

public class AllCouponFragment extends CzlBaseFragment{

    private Activity mActivity;
    private ListView mListView;
    private CouponAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is kept for the requests, preference reads and intents made later.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon,null);
    }

    @Override
    public void initView() {
        // getView() is non-null only once onCreateView has returned the inflated layout.
        mListView = (ListView) getView().findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        adapter = new CouponAdapter(mActivity);
        mListView.setAdapter(adapter);
        requestCouponList();
    }

    @Override
    public void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!UserPreferences.getInstance().isLogined(mActivity)){
                    Intent loginIntent = new Intent(mActivity, LoginActivity.class);
                    startActivityWithAnim(loginIntent);
                }else{
                    Coupon coupon = ((CouponAdapter)mListView.getAdapter()).getItem(position);
                    // The host must be a CouponActivity, which receives the popup's refresh
                    // callback.
                    CouponShareView popView = new CouponShareView((CzlBaseActivity)mActivity,coupon,(CouponActivity)mActivity);
                    // Anchored to the decor view with gravity 0 and no offset.
                    popView.showAtLocation(mActivity.getWindow().getDecorView(), 0, 0, 0);
                }
            }
        });
    }



    public void requestCouponList(){

        String userId = UserPreferences.getInstance().getUserId(mActivity);
        // The city comes from getUsefulCity, which CouponActivity updates through saveCity after
        // the user picks a city.
        String city = UserPreferences.getInstance().getUsefulCity(mActivity).cityName;

        UserAllWelfareRequest request = new UserAllWelfareRequest(mActivity,userId,city);
        // A loading message is shown while the request runs, and only a success listener is given.
        request.start("正在加载数据..", new Response.Listener<List<Coupon>>() {
            @Override
            public void onResponse(List<Coupon> response) {
                adapter.setData(response);
                adapter.notifyDataSetChanged();
            }
        }, null);
    }


    public void refishList(){
        requestCouponList();
    }
}
