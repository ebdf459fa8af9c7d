/*
 * Lets the user pick a car model, starting from a brand list grouped by category with a letter
 * index beside it. Brand categories load from the server into both the adapter and the letter
 * view. Tapping a brand opens CarMessageActivity, which picks a series and type and returns all
 * three. onActivityResult hands them to updateUserCar, which sends the type id to the server and,
 * only after a successful response, saves the car locally and closes this screen.
 */
package com.car.slave.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarBrandCategory;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Car;
import com.car.slave.model.User;
import com.car.slave.request.CarBrandRequest;
import com.car.slave.request.UserEditRequest;
import com.car.slave.util.ViewUtil;

import java.util.List;

public class CarBrandActivity extends CzlBaseActivity {

	/**
	 * Request code matched in onActivityResult to recognise the result coming back from
	 * CarMessageActivity.
	 */
	private static final int REQUEST_CAR_MESSAGE = 1000;
	
	private ExpandableListView mExpandListView;
	private CarLetterView mLetterView;
	private CarBrandExpandAdapter mAdapter;
	
	/**
	 * Holds the brand last tapped; the same object travels to CarMessageActivity as the carBrand
	 * extra.
	 */
	private CarBrand carBrand;
	// 默认车品牌ID
	private String defaultCarBrandId = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_brand);
		
		mAdapter = new CarBrandExpandAdapter(this, defaultCarBrandId);
		init();
	}

	@Override
	public void initView() {
		mExpandListView = (ExpandableListView) findViewById(R.id.expandListView);
		mLetterView = (CarLetterView) findViewById(R.id.letterView);
	}

	@Override
	public void initViewData() {
		mExpandListView.setAdapter(mAdapter);
		loadCarBrand();
	}

	@Override
	public void initViewListener() {
			
		mExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group taps, so a category cannot be collapsed or
				// expanded by tapping its header.
				return true;
			}
		});
		
		mExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				carBrand = mAdapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(CarBrandActivity.this, CarMessageActivity.class);
				intent.putExtra("carBrand", carBrand);
				startActivityForResultWithAnim(intent, REQUEST_CAR_MESSAGE);
				
				return false;
			}
		});

		mLetterView.setOnTouchingLetterChangedListener(new CarLetterView.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s, int position) {
				// The letter's position is used directly as a group index. This works because the
				// letter view and the adapter receive the same category list in loadCarBrand.
				mExpandListView.setSelectedGroup(position);
			}
		});
	}
	
	// 加载车品牌
	private void loadCarBrand() {
		CarBrandRequest request = new CarBrandRequest(this);
		// The error listener is null, so this screen adds no handling of its own for a failed
		// load.
		request.start("正在获取车品牌", new Response.Listener<List<CarBrandCategory>>() {
					
					@Override
					public void onResponse(List<CarBrandCategory> response) {
						mAdapter.setData(response);
						mLetterView.setData(response);
						ViewUtil.expandListView(mExpandListView);
					}
				}, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == REQUEST_CAR_MESSAGE){
				// The three extras use the keys that CarMessageActivity.didCarType writes. data is
				// read without a null check because that is the only path in CarMessageActivity
				// that returns RESULT_OK, and it always supplies an intent.
				final CarBrand cb = (CarBrand) data.getSerializableExtra("carBrand");
				final CarSeries cs = (CarSeries) data.getSerializableExtra("carSeries");
				final CarType ct = (CarType) data.getSerializableExtra("carType");
				
				updateUserCar(cb, cs, ct);
			}
		}
	}
	
	// 修改当前车型
	protected void updateUserCar(final CarBrand cb, final CarSeries cs, final CarType ct) {
		// The stored user is dereferenced without a check, so a user must be stored before this
		// runs.
		final User user = UserPreferences.getInstance().getUser(this);
		// Only the car type id identifies the new car to the server; the two empty strings are
		// passed as they stand.
		UserEditRequest request = new UserEditRequest(this, user.user_id, "","", ct.typeId);
		request.start("正在修改车辆...", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// 修改成功
				UserPreferences.getInstance().saveUserCar(CarBrandActivity.this, Car.convertCar(cb, cs, ct));
				
				// The screen closes only from the success listener, after the new car is saved
				// locally.
				finishActivityWithAnim();
			}
		}, null);
	}
	
}
