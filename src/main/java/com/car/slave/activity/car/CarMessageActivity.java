/*
 * Hosts the second and third steps of choosing a car: a series list for the brand passed in, and a
 * right-hand drawer holding the car type list. loadBrandLayout places a CarSeriesFragment built
 * from the carBrand extra. When that fragment reports a series, didCarSeries records it, opens the
 * drawer and asks the CarTypeFragment to load that series' types. didCarType returns brand, series
 * and type as the RESULT_OK result and closes the screen.
 */
package com.car.slave.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.base.CzlBaseActivity;

/** 车信息
 *
 */
public class CarMessageActivity extends CzlBaseActivity implements CarSeriesFragment.CarSeriesListener,CarTypeFragment.CarTypeLstener{

	 // 当前车系的类型
	private String seriesTag = "-1000"; 
	private DrawerLayout mDrawerLayout;
	private RelativeLayout rightDrawer;
	private ImageView mBack;
	
	private boolean isDirectionRight;
	
	private CarBrand carBrand;
	private CarSeries carSeries;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_message);
		
		carBrand = (CarBrand) getIntent().getSerializableExtra("carBrand");
		init();
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
	}

	@Override
	public void initViewData() {
		loadBrandLayout();
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// seriesTag stays at the sentinel -1000 until a series is chosen. Once one is,
				// back closes the drawer and restores the sentinel, so a second press finishes the
				// activity.
				if (!"-1000".equals(seriesTag)){
					mDrawerLayout.closeDrawer(rightDrawer);
					seriesTag = "-1000";
				} else {
					finishActivityWithAnim();
				}
			}
		});
	}
	
	private void loadBrandLayout(){
		CarSeriesFragment brand_frag = new CarSeriesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("carBrand", carBrand);
		brand_frag.setArguments(bundle);
		// replace swaps out whatever is already in car_series_frame, so only one series fragment
		// is shown there.
		getSupportFragmentManager().beginTransaction().replace(R.id.car_series_frame, brand_frag).commit();
	}

	@Override
	public void didCarSeries(CarSeries carSeries) {
		// The series id becomes the tag the back button checks, and the series is kept for the
		// result built in didCarType.
		seriesTag = carSeries.seriesId;
		this.carSeries = carSeries;
		
		if (!isDirectionRight) {
			mDrawerLayout.openDrawer(rightDrawer);
			
			// 刷新车型
			CarTypeFragment details = (CarTypeFragment) getSupportFragmentManager().findFragmentById(R.id.car_type);
			// The type list is a fragment in this layout, found by its id car_type, and it is
			// reloaded for each series chosen.
			details.requestCarType(carBrand,carSeries);
		}
	}

	@Override
	public void didCarType(CarType carType) {
		Intent intent  = new Intent();
		intent.putExtra("carBrand", carBrand);
		intent.putExtra("carSeries", carSeries);
		intent.putExtra("carType", carType);
		// The extra keys match the ones CarBrandActivity reads in onActivityResult.
		setResult(RESULT_OK, intent);
		finishActivityWithAnim();
	}

	
	
}
