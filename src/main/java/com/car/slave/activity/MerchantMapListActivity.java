/*
 * Plots the merchants handed over by MerchantListActivity on a Baidu map, one marker for each
 * merchant whose coordinates parse. Each marker keeps its Merchant in an extra bundle, and tapping
 * the marker reads it back to open an info window built from MapMerchantOverlayView. A location
 * client runs between onResume and onPause and reports fixes; the first accepted fix turns on the
 * my-location layer. The MapView's lifecycle calls are forwarded from the activity's own.
 */
package com.car.slave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.car.slave.R;
import com.car.slave.model.Merchant;
import com.car.slave.util.BaiduLocationUtil;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.MapMerchantOverlayView;

import java.util.List;

/**
 * 所有商家地图展示
 * 
 */
public class MerchantMapListActivity extends AbstractActivity {

    private ImageView mBack;

    // 地图控件：MapView
    private MapView mMapView;

    private BaiduMap mBaiduMap;

    private String preserveId;
    private List<Merchant> merchantList;
    
    // 定位相关
    private LocationClient mLocationClient;
    /**
     * Created with the activity and registered with the location client in onCreate.
     */
    private BDLocationListener myListener = new MyLocationListener();
    /**
     * One bitmap shared by every marker; it is recycled in onDestroy.
     */
    private BitmapDescriptor markerIcon;

    /**
     * Cleared by the first accepted fix, so later fixes do not set up the location layer again.
     */
    private boolean isFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView inflates the MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_merchant_map_list);
        init();

        mLocationClient = BaiduLocationUtil.getLocationClient(this);
        mLocationClient.registerLocationListener(myListener);

        // The map opens at zoom level 14.
        MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(14);
        mMapView.getMap().setMapStatus(zoomTo);
    }

    @Override
    public void initData() {
        preserveId = getIntent().getStringExtra("preserveId");
        // The list arrives as a Serializable extra from MerchantListActivity's map button.
        merchantList = (List<Merchant>) getIntent().getSerializableExtra("merchantList");
        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mMapView = (MapView) findViewById(R.id.bmapView);

    }

    @Override
    public void initViewData() {
        // addMerchantOverlays needs mBaiduMap and markerIcon to be set first.
        mBaiduMap = mMapView.getMap();
        addMerchantOverlays();
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });
        
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The merchant is read back from the extra bundle set in addOverlay.
                Merchant m = (Merchant) marker.getExtraInfo().getSerializable("merchant");
                showMerchantInfo(marker.getPosition(), m);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fixes are requested only while the screen is in the foreground; onPause stops the
        // client.
        mLocationClient.start();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationClient.stop();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        markerIcon.recycle();
    }

    /**
     * 地图覆盖物，设置多个Marker信息
     */
    private void addMerchantOverlays() {
        // Merchants with unparsable coordinates are skipped by addOverlay, so there may be fewer
        // markers than list entries.
        for (int i = 0; i < merchantList.size(); i++) {
            Merchant m = merchantList.get(i);
            addOverlay(m);
        }
    }

    public void addOverlay(Merchant merchant) {
        LatLng latLng = null;
        try {
            // A coordinate string that is not a number, such as "", throws NumberFormatException;
            // the stack trace prints, latLng stays null, and no marker is added.
            latLng = new LatLng(Double.parseDouble(merchant.latitude), Double.parseDouble(merchant.longitude));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (latLng != null) {
            OverlayOptions options = new MarkerOptions().position(latLng).icon(markerIcon);
            Overlay overlay = mBaiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchant", merchant);
            overlay.setExtraInfo(bundle);
        }
    }

    // 显示某个商家信息
    private void showMerchantInfo(LatLng latLng, Merchant merchant) {
        View view = new MapMerchantOverlayView(this, preserveId, merchant);
        // The window is anchored at the marker's position with a y offset of -40.
        InfoWindow mInfoWindow = new InfoWindow(view, latLng, -40);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }
    
    /**
     * 定位到当前位置
     * @param location
     */
    private void myLocation(BDLocation location) {
        mBaiduMap.setMyLocationEnabled(true);
        // Accuracy, latitude and longitude come from the fix, while direction is fixed at 100.
        MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
                .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
        mBaiduMap.setMyLocationData(locData);

        // Sets the FOLLOWING location mode, with no custom icon passed.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        mBaiduMap.setMyLocationConfigeration(config);
    }
    
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Only fixes of type 61 or 161 are accepted; other fixes and null locations are
                // ignored.
                if (location.getLocType() == 61 || location.getLocType() == 161) {
                    if (isFirstLocation) {
                        isFirstLocation = false;
                        myLocation(location);
                    }
                }
            }
        }
    }
    
}
