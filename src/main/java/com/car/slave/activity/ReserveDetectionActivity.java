/*
 * Collects a detection reservation form and posts it to the server's orderCheck endpoint. Car
 * model and time come from pop-up choosers whose callbacks fill their views. Plate, address,
 * contact and phone come back from input activities through onActivityResult, and the car and
 * phone start out from the stored user. Submit runs validate, then reserveDetection builds the
 * trimmed parameters and queues a ZJSONRequest on the application's request queue. Every reply
 * opens an InfoDialogView, and after code 200 confirming it returns RESULT_OK to the caller and
 * finishes the screen.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.model.User;
import com.car.slave.util.CarUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CarChoosePopView;
import com.car.slave.view.InfoDialogView;
import com.car.slave.view.TimeChoosePopView;

import java.util.TreeMap;

import org.json.JSONObject;

public class ReserveDetectionActivity extends AbstractActivity {
	private ImageView	mBack;
	/**
	 * The parent row of each of these views is what takes the tap. Filled texts carry three
	 * trailing padding spaces, which trim() strips both in validate and before the values are
	 * sent.
	 */
	private TextView	mCarBrand, mChePai, mTime, mAddress, mLinkman, mTelephone;
	private Button		mSubmit;
	/**
	 * Scheme number from the launching intent's "number" extra. It is forced to "" when absent, so
	 * scheme_number is never null in the request.
	 */
	private String 		number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_detection);
		init();
	}

	@Override
	public void initData() {
		number = getIntent().getStringExtra("number");
		if(number == null)number = "";
		mBack				= (ImageView)findViewById(R.id.back);
		mCarBrand			= (TextView)findViewById(R.id.carBrand);
		mChePai				= (TextView)findViewById(R.id.chepai);
		mTime				= (TextView)findViewById(R.id.time);
		mAddress			= (TextView)findViewById(R.id.address);
		mLinkman			= (TextView)findViewById(R.id.linkman);
		mTelephone			= (TextView)findViewById(R.id.telephone);
		mSubmit				= (Button)findViewById(R.id.submit);
	}
	
	@Override
	public void initView() {
	}
	
	@Override
	public void initViewData() {
		// The stored user seeds the car tag, the car text and the telephone, so a new form starts
		// with those two fields filled.
		User user = UserPreferences.getInstance().getUser(this);
		loadDefaultData(user);
	}

	@Override
	public void initViewListener() {
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});
		((View)mCarBrand.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The chooser gets the ids parsed from the current car tag, not from the displayed
				// text, because only the tag holds ids.
				CarChoosePopView cbpv = new CarChoosePopView(ReserveDetectionActivity.this, CarUtil.getCarIdsFromString((String)mCarBrand.getTag()));
				cbpv.setCallback(carCallback);
				cbpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			}
		});
		((View)mChePai.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReserveDetectionActivity.this, InputChePaiActivity.class);
				// The request codes must match the branches in onActivityResult.
				startActivityForResultWithAnim(intent, InputChePaiActivity.REQUEST_CHE_PAI);
			}
		});
		((View)mTime.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				TimeChoosePopView tspv = new TimeChoosePopView(ReserveDetectionActivity.this);
				tspv.setCallback(timeCallback);
				tspv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			}
		});
		((View)mAddress.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReserveDetectionActivity.this, InputAddressActivity.class);
				startActivityForResultWithAnim(intent, InputAddressActivity.REQUEST_ADDRESS);
			}
		});
		((View)mLinkman.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReserveDetectionActivity.this, InputLinkmanActivity.class);
				startActivityForResultWithAnim(intent, InputLinkmanActivity.REQUEST_LINKMAN);
			}
		});
		((View)mTelephone.getParent()).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReserveDetectionActivity.this, InputPhoneActivity.class);
				startActivityForResultWithAnim(intent, InputPhoneActivity.REQUEST_PHONE);
			}
		});
		mSubmit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(validate()){
					// Submit reads the stored user again at tap time rather than keeping it from
					// initViewData.
					String userId= UserPreferences.getInstance().getUser(ReserveDetectionActivity.this).userId;
					// carCallback writes the tag as brandId|seriesId|typeId, and element 2 of
					// CarUtil's parse of it is sent as car_type_id. The car names shown in
					// mCarBrand are never sent.
					String carBrand= CarUtil.getCarIdsFromString((String)mCarBrand.getTag())[2];
					reserveDetection(ReserveDetectionActivity.this, userId, carBrand, mChePai.getText().toString(), mTime.getText().toString(), 
							mAddress.getText().toString(), mLinkman.getText().toString(), mTelephone.getText().toString(), number);
				}
			}
		});
	}
	
	private CarChoosePopView.CarChooseCallback carCallback = new CarChoosePopView.CarChooseCallback() {	
		@Override
		public void invoke(CarBrand brand, CarSeries series, CarType type) {
			// The tag keeps the three ids joined by "|" for submit, while the text shows only the
			// brand, series and type names with padding. For example, ids 3, 17 and 42 give the
			// tag "3|17|42".
			mCarBrand.setTag(new StringBuilder().append(brand.brandId).append("|").append(series.seriesId).append("|").append(type.typeId).toString());
			mCarBrand.setText(new StringBuilder().append(brand.brandName).append(" ").append(series.seriesName).append(" ").append(type.typeName).append("   ").toString());
		}
	};
	
	private TimeChoosePopView.TimeChooseCallback timeCallback = new TimeChoosePopView.TimeChooseCallback() {
		@Override
		public void invoke(String date) {
			// The chosen date string is shown padded and later sent, trimmed, as serve_date.
			mTime.setText(new StringBuilder().append(date).append("   ").toString());
		}
	};
	
	private void loadDefaultData(User user){
		// The tag comes from CarUtil's reading of the user, which lets a returning user submit
		// without opening the car chooser.
		mCarBrand.setTag(CarUtil.getCarIdStringFromUser(user));
		mCarBrand.setText(new StringBuilder().append(user.carType).append("   ").toString());
		mTelephone.setText(user.telephone);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled input leaves its field unchanged. Each request code reads one extra key, for
		// example REQUEST_ADDRESS reads "address" and REQUEST_PHONE reads "phone".
		if(resultCode == RESULT_OK){
			if(requestCode == InputChePaiActivity.REQUEST_CHE_PAI){
				mChePai.setText(new StringBuilder().append(data.getStringExtra("chepai")).append("   ").toString());
			} else if(requestCode == InputAddressActivity.REQUEST_ADDRESS){
				mAddress.setText(new StringBuilder().append(data.getStringExtra("address")).append("   ").toString());
			} else if(requestCode == InputLinkmanActivity.REQUEST_LINKMAN){
				mLinkman.setText(new StringBuilder().append(data.getStringExtra("linkman")).append("   ").toString());
			} else if(requestCode == InputPhoneActivity.REQUEST_PHONE){
				mTelephone.setText(new StringBuilder().append(data.getStringExtra("phone")).append("   ").toString());
			}
		}
	}
	
	private boolean validate(){
        // Checks run in form order and stop at the first failure, so each tap shows at most one
        // toast. The car is checked only by a null tag, and the rest by trimmed text, so a field
        // holding just padding counts as empty.
        boolean flag = false;
		if(mCarBrand.getTag() == null){
			Toast.makeText(this, "请先选择车品牌", Toast.LENGTH_SHORT).show();
		} else if("".equals(mChePai.getText().toString().trim())){
			Toast.makeText(this, "请输入车牌", Toast.LENGTH_SHORT).show();
		} else if("".equals(mTime.getText().toString().trim())){
			Toast.makeText(this, "请输入时间", Toast.LENGTH_SHORT).show();
		} else if("".equals(mAddress.getText().toString().trim())){
			Toast.makeText(this, "请输入联系地址", Toast.LENGTH_SHORT).show();
		} else if("".equals(mLinkman.getText().toString().trim())){
			Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
		} else if("".equals(mTelephone.getText().toString().trim())){
			Toast.makeText(this, "请输入联系电话", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	
	private InfoDialogView.ReserveSuccessCallback reserveSuccessCallback = new InfoDialogView.ReserveSuccessCallback(){
		@Override
		public void invoke() {
			// RESULT_OK tells the launching screen the reservation went through before this screen
			// closes.
			setResult(RESULT_OK);
			finishActivityWithAnim();
		}	
	};

	private void reserveDetection(Context context, String userId, String carBrand, String chepai,
			String time, String address, String linkman, String phone, String number) {
		final String url = Constant.host()+"orderCheck";
		// A TreeMap keeps the parameters sorted by key when RequestUtil turns them into POST
		// parameters for the url.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("user_id", userId);
		params.put("car_type_id", carBrand);
		params.put("car_number", chepai.trim());
		params.put("serve_date", time.trim());
		params.put("address", address.trim());
		params.put("username", linkman.trim());
		params.put("telephone", phone.trim());
		params.put("scheme_number", number);
		ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("预约%s", response.toString());
						// Any response opens the dialog with its message, and optString yields ""
						// when the message is absent. Only a success closes the screen on confirm.
						String message = response.optString("message");
						InfoDialogView dialog = new InfoDialogView(ReserveDetectionActivity.this, message);
						if (200 == response.optInt("code")) dialog.setCallback(reserveSuccessCallback);
						dialog.show();
					}
				});
		// The request runs on the shared Volley queue, and onResponse is called back later on the
		// UI thread by Volley.
		CzlApplication.getInstance().requestQueue.add(request);
	}
}
