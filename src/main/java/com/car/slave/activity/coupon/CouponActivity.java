/*
 * Hosts the coupon screen: a banner fragment, a city label and a two-page pager holding all
 * coupons (page 0) and the user's own coupons (page 1). setLayoutState keeps the tab views in step
 * with page swipes. Page 1 is shown only to a logged-in user; otherwise the pager returns to page
 * 0 and the login screen opens. Tapping the city label opens CityActivity, and the returned city
 * is cached, shown and used to reload the all-coupons list.
 */
package com.car.slave.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.city.City;
import com.car.slave.activity.city.CityActivity;
import com.car.slave.adapter.ViewPageAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.view.CouponShareView;

public class CouponActivity extends CzlBaseActivity implements CouponShareView.ReflashListCallBack{
    private TextView mCity;
    private ViewPager mViewPager;
    private AllCouponFragment allFragment;
    private MyCouponFragment myFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        init();
        // Clicks the main tab at start so its click handler marks the first tab as selected.
        findViewById(R.id.main).performClick();
    }

    @Override
    public void initView() {
        mCity = (TextView) findViewById(R.id.city);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    public void initViewData() {
        allFragment = new AllCouponFragment();
        myFragment = new MyCouponFragment();
        mCity.setText(UserPreferences.getInstance().getUsefulCity(CouponActivity.this).cityName);
        Fragment advert = new CouponBannerFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.advertLayout,advert).commit();
        Fragment[] frags = new Fragment[]{
            allFragment,myFragment
        };
        // The array order fixes the page indices: 0 is all coupons and 1 is the user's coupons.
        mViewPager.setAdapter(new ViewPageAdapter(getSupportFragmentManager(),frags));
    }

    @Override
    public void initViewListener() {
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CouponActivity.this, CityActivity.class);
                // onActivityResult reads the "city" extra from any OK result, whatever the request
                // code.
                startActivityForResultWithAnim(intent, 100);
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setLayoutState(findViewById(R.id.main),false);
                setLayoutState(findViewById(R.id.my),false);
                setLayoutState(position==0?findViewById(R.id.main):findViewById(R.id.my),true);

                if (position==1){
                    if (!UserPreferences.getInstance().isLogined(CouponActivity.this)){
                        // Moving back to page 0 fires onPageSelected again, which restores the
                        // main tab's highlight.
                        mViewPager.setCurrentItem(0,true);
                        Intent loginIntent = new Intent(CouponActivity.this, LoginActivity.class);
                        startActivityWithAnim(loginIntent);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void setLayoutState(View v,boolean b){
        // v must be a ViewGroup; every direct child gets the selected state so that child
        // selectors show the active tab.
        ViewGroup vg = (ViewGroup) v;
        for(int i=0;i<vg.getChildCount();i++){
            View childView = vg.getChildAt(i);
            childView.setSelected(b);
        }
    }

    /**
     * 选择哪个Fragment界面
     * @param v
     */
    public void function(View v){
        setLayoutState(findViewById(R.id.main),false);
        setLayoutState(findViewById(R.id.my),false);
        setLayoutState(v,true);
        // Any view other than the main tab selects page 1.
        int num = v.getId()==R.id.main?0:1;
        if (num==1){
            //检查是否已经登录

            if(!UserPreferences.getInstance().isLogined(CouponActivity.this)){
                // The clicked tab was already marked above, so the highlight is moved back to the
                // main tab.
                setLayoutState(findViewById(R.id.main),true);
                setLayoutState(findViewById(R.id.my),false);
                mViewPager.setCurrentItem(0,true);
                Intent loginIntent = new Intent(CouponActivity.this, LoginActivity.class);
                startActivityWithAnim(loginIntent);
            }else{
                mViewPager.setCurrentItem(num,true);
            }
        }else {
            mViewPager.setCurrentItem(num,true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==Activity.RESULT_OK){
            // CityActivity puts the picked City under "city" with only its name set.
            City city = (City) data.getSerializableExtra("city");
            UserPreferences.getInstance().saveCity(CouponActivity.this,city);//缓存城市
            mCity.setText(city.cityName);
            if (allFragment!=null){
                // Reloads the all-coupons list so it matches the new city.
                allFragment.requestCouponList();
            }
        }
    }

    @Override
    public void reflashList() {
        // Called by CouponShareView to reload both pages.
        allFragment.refishList();
        myFragment.refishList();
    }
}
