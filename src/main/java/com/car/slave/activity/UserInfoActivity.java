/*
 * Shows and edits the user's car and two mileage readings, all held in the shared mUserInfo. On
 * start, if the stored user has an id, "getUserInfo" is fetched, and a successful reply fills the
 * three text views and replaces mUserInfo. The car pop-up writes the three car ids and a display
 * name into mUserInfo. InputMileageActivity results, told apart by request code, write the current
 * or last-service mileage. Save validates and then posts the car type id and both mileages to
 * "editUserInfo". On success the same fields are copied into the stored User and the screen
 * closes.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.model.User;
import com.car.slave.model.UserInfo;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CarChoosePopView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoActivity extends AbstractActivity {
	private ImageView mBack;
	private TextView mSave;
	private TextView mCarBrand;
	private TextView mCurMileage;
	private TextView mLastMileage;

	/**
	 * Starts as an empty UserInfo so the pickers and validate work before any load. A successful
	 * loadUserInfo replaces the whole object, so choices made before that reply arrives are
	 * dropped.
	 */
	private UserInfo mUserInfo = new UserInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		init();
	}

	@Override
	public void initData() {
		// The view lookups sit in initData rather than initView, which is left empty.
		mBack = (ImageView) findViewById(R.id.back);
		mSave = (TextView) findViewById(R.id.save);
		mCarBrand = (TextView) findViewById(R.id.carBrand);
		mCurMileage = (TextView) findViewById(R.id.curMileage);
		mLastMileage = (TextView) findViewById(R.id.lastMileage);
	}

	@Override
	public void initView() {
	}

	@Override
	public void initViewData() {
		User user = UserPreferences.getInstance().getUser(this);
		// With no stored userId nothing is fetched; mUserInfo stays empty, so validate asks for a
		// car first.
		if (user.userId != null) {
			loadUserInfo(this, user.userId);
		}
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					saveUserInfo(UserInfoActivity.this, mUserInfo);
				}
			}
		});

		((View) mCarBrand.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The current brand, series and type ids are passed to the pop-up; any of
						// them may be null before a load or a choice.
						String[] carIds = new String[] { mUserInfo.carBrandId,
								mUserInfo.carSeriesId, mUserInfo.carTypeId };
						CarChoosePopView cbpv = new CarChoosePopView(
								UserInfoActivity.this, carIds);
						cbpv.setCallback(callback);
						cbpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
					}
				});

		((View) mCurMileage.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								InputMileageActivity.class);
						intent.putExtra("title", "当前里程");
						// The request codes tell onActivityResult which mileage field the
						// result belongs to.
						startActivityForResultWithAnim(intent, InputMileageActivity.REQUEST_CUR_MILEAGE);
					}
				});

		((View) mLastMileage.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoActivity.this,
								InputMileageActivity.class);
						intent.putExtra("title", "上次保养里程");
						startActivityForResultWithAnim(intent, InputMileageActivity.REQUEST_LAST_MILEAGE);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// The mileage is read from the extra key "meilage", spelled exactly this way; a result
			// other than RESULT_OK leaves both mileages unchanged.
			String mileage = data.getStringExtra("meilage");
			if (requestCode == InputMileageActivity.REQUEST_CUR_MILEAGE) {
				mUserInfo.curMileage = mileage;
				// The trailing spaces are only for display; validate trims the text, so they never
				// make an empty field pass.
				mCurMileage.setText(CommonUtil.mileageFormat(mileage) + "   ");
			} else if (requestCode == InputMileageActivity.REQUEST_LAST_MILEAGE) {
				mUserInfo.lastMileage = mileage;
				mLastMileage.setText(CommonUtil.mileageFormat(mileage) + "   ");
			}
		}
	}

	private CarChoosePopView.CarChooseCallback callback = new CarChoosePopView.CarChooseCallback() {
		@Override
		public void invoke(CarBrand cb, CarSeries cs, CarType ct) {
			// Builds the display name from the three parts, for example brand "A", series "B" and
			// type "C" give "A B C   ". The trailing spaces are also kept in carType and reach the
			// stored User through updateUser.
			mUserInfo.carType = cb.brandName + " " + cs.seriesName + " "
					+ ct.typeName + "   ";
			mUserInfo.carBrandId = cb.brandId;
			mUserInfo.carSeriesId = cs.seriesId;
			mUserInfo.carTypeId = ct.typeId;
			mCarBrand.setText(mUserInfo.carType);
		}
	};

	private boolean validate() {
		boolean isOk = false;
		// The car is checked through mUserInfo.carTypeId, but the mileages are checked through the
		// text views. A mileage shown from a successful load therefore passes without being
		// entered again.
		if (mUserInfo.carTypeId == null || "".equals(mUserInfo.carTypeId)) {
			Toast.makeText(UserInfoActivity.this, "请先选择汽车", Toast.LENGTH_SHORT)
					.show();
		} else if ("".equals(mCurMileage.getText().toString().trim())) {
			Toast.makeText(UserInfoActivity.this, "请输入当前公里数",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(mLastMileage.getText().toString().trim())) {
			Toast.makeText(UserInfoActivity.this, "请输入上次保养公里数",
					Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}

		return isOk;
	}

	private void loadUserInfo(final Context context, String userId) {
		String url = Constant.host() + "getUserInfo";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", userId);
		ZJSONRequest request = new ZJSONRequest(context,
				RequestUtil.getRequestGetUrl(url, params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("获取个人信息：%s", response);
						if (ParserJsonUtil.isSuccess(UserInfoActivity.this,
								response)) {
							UserInfo ui = UserInfo
									.parserFromJson(response);
							mCarBrand.setText(ui.carType + "  ");
							mCurMileage.setText(CommonUtil.mileageFormat(ui.curMileage) + "  ");
							mLastMileage
									.setText(CommonUtil.mileageFormat(ui.lastMileage) + "  ");
							mUserInfo = ui;
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}

	/**
	 * user_id is read again from the stored user rather than taken from ui. Only the car type id
	 * is sent, not the display name.
	 */
	private void saveUserInfo(final Context context, final UserInfo ui) {
		String url = Constant.host() + "editUserInfo";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", UserPreferences.getInstance().getUser(context).userId);
		params.put("car_type_id", ui.carTypeId);
		params.put("mileage", ui.curMileage);
		params.put("last_mileage", ui.lastMileage);
		ZJSONRequest request = new ZJSONRequest(context, url,
				RequestUtil.getRequestPostParams(url, params),// 模拟表单的post提交
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("修改个人信息：%s", response);
						if (ParserJsonUtil.isSuccess(UserInfoActivity.this,
								response)) {
							Toast.makeText(context, "修改成功",
									Toast.LENGTH_SHORT).show();
							// Updates the locally stored user only after the server reports
							// success, so a failed save leaves the stored user as it was.
							updateUser(ui);
							finishActivityWithAnim();
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}

	/**
	 * Reads the stored User, overwrites the car name, car type id and both mileages, and writes
	 * the user back. Any other stored fields are kept as they were.
	 */
	private void updateUser(UserInfo ui) {
		User user = UserPreferences.getInstance().getUser(this);
		user.carType = ui.carType;
		user.carTypeId = ui.carTypeId;
		user.curMileage = ui.curMileage;
		user.lastMileage = ui.lastMileage;
		UserPreferences.getInstance().setUser(this, user);
	}
}
