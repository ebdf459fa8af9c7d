/*
 * List header showing the stored location city, indexed as "#", which returns that city to the
 * picker when tapped. The label falls back to "未知" (unknown) when no location or city is stored. A
 * tap reads the stored location again and calls the callback only if it holds a city name, so the
 * fallback text is never passed on.
 */
package com.car.slave.activity.city;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Location;

public class CityLocationHeaderView extends CityHeaderView {

    private cityCallBack mCallBack ;

    public CityLocationHeaderView(CzlBaseActivity activity, cityCallBack mCallBack) {
        super(activity);
        this.mCallBack = mCallBack;
        init(R.layout.city_header_location_view);
    }

    @Override
    public String getIndexTitle() {
        return "#";
    }

    private TextView location;

    @Override
    public void initView() {
        location = (TextView) findViewById(R.id.location);
    }

    @Override
    public void initViewData() {
        Location lo = UserPreferences.getInstance().getLocation(getActivity());
        if (null==lo || TextUtils.isEmpty(lo.getCity())){
            location.setText("未知");
        }else {
            location.setText(lo.getCity());
        }
    }

    @Override
    public void initViewListener() {
        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = location.getText().toString().trim();
                if (!TextUtils.isEmpty(city)){
                    Location mLocation = UserPreferences.getInstance().getLocation(getActivity());
                    // The city sent is taken from preferences, not from the label text.
                    if(mCallBack!=null && mLocation!=null && !TextUtils.isEmpty(mLocation.getCity())){
                        mCallBack.getCity(mLocation.getCity());
                    }
                }
            }
        });
    }

    /**
     * Implemented by CityActivity, whose getCity sets the activity result and closes it.
     */
    public interface cityCallBack{
        void getCity(String city);
    }

}
