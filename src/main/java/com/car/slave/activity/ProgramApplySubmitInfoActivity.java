/*
 * Collects a car type and the current mileage, prefilled from the stored user, and posts them to
 * the addPreserve endpoint to get a maintenance plan. The car label's tag holds the chosen ids as
 * "brandId|seriesId|typeId", and the mileage label's tag holds the raw mileage string. On submit,
 * validateInput checks both tags and applyProgram sends the request. On a successful response the
 * new values are saved to the user preferences. The screen then either shows a toast that no plan
 * exists, or opens ProgramApplyResultActivity with the parsed CarPreserve and closes itself.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.car.model.CarBrand;
import com.car.slave.model.CarPreserve;
import com.car.slave.activity.car.model.CarSeries;
import com.car.slave.activity.car.model.CarType;
import com.car.slave.model.User;
import com.car.slave.util.CarUtil;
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
 * 方案申请提交信息界面
 * 
 */
public class ProgramApplySubmitInfoActivity extends AbstractActivity {
    private ImageView    mBack;
    private TextView     mCarBrand;
    private TextView     mCurMileage;
    private Button       mSubmit;
    /**
     * Receives the chooser's pick and writes it into both parts of the car label. For brand 3,
     * series 12 and type 45 the tag becomes "3|12|45". The submit handler reads index 2 of
     * CarUtil.getCarIdsFromString's result for this tag as the type id, so the type id must stay
     * third.
     */
    private CarChoosePopView.CarChooseCallback callback = new CarChoosePopView.CarChooseCallback() {

        @Override
        public void invoke(CarBrand brand, CarSeries series, CarType carTypeBean) {
            mCarBrand.setTag(new StringBuilder().append(brand.brandId).append("|").append(series.seriesId).append("|").append(carTypeBean.typeId).toString());
            mCarBrand.setText(new StringBuilder().append(brand.brandName).append(" ").append(series.seriesName).append(" ").append(carTypeBean.typeName).append("   ").toString());
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_apply_submit_info);
        init();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mCarBrand = (TextView) findViewById(R.id.carBrand);
        mCurMileage = (TextView) findViewById(R.id.curMileage);
        mSubmit = (Button) findViewById(R.id.submit);
    }

    @Override
    public void initViewData() {
        User user = UserPreferences.getInstance().getUser(this);
        loadDefaultData(user);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });
        
        ((View)mCarBrand.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is seeded with the ids parsed from the current tag, so it opens on the
                // current choice rather than from scratch.
                CarChoosePopView cbpv = new CarChoosePopView(ProgramApplySubmitInfoActivity.this, CarUtil.getCarIdsFromString((String) mCarBrand.getTag()));
                cbpv.setCallback(callback);
                cbpv.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            }
        });
        
        ((View)mCurMileage.getParent()).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgramApplySubmitInfoActivity.this, InputMileageActivity.class);
                intent.putExtra("title", "当前里程");
                // This request code is the one onActivityResult checks for the mileage result.
                startActivityForResultWithAnim(intent, InputMileageActivity.REQUEST_CUR_MILEAGE);
            }
        });
        
        mSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    String userId = UserPreferences.getInstance().getUser(ProgramApplySubmitInfoActivity.this).userId;
                    // Trimming drops the padding spaces that the callback and loadDefaultData
                    // append to the label text; this trimmed name is what updateUser stores.
                    final String carType = mCarBrand.getText().toString().trim();
                    final String carTypeID = CarUtil.getCarIdsFromString((String) mCarBrand.getTag())[2];
                    // The tag is known to be non-null here because validateInput passed, so
                    // valueOf yields the stored mileage string and not "null".
                    final String mileage = String.valueOf(mCurMileage.getTag());
                    applyProgram(ProgramApplySubmitInfoActivity.this, userId, carType, carTypeID, mileage);
                }
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so leaving the mileage screen any other way keeps the
        // previous tag and text.
        if (RESULT_OK == resultCode) {
            if (requestCode == InputMileageActivity.REQUEST_CUR_MILEAGE) {
                // The extra key read here must match the one InputMileageActivity puts in its
                // result Intent; otherwise val is null and the tag is cleared.
                String val = data.getStringExtra("meilage");
                mCurMileage.setTag(val);
                mCurMileage.setText(new StringBuilder().append(CommonUtil.mileageFormat(val)).append("   ").toString());
            }
        }
    }
    
    /**
     * 加载默认数据
     */
    private void loadDefaultData(User user) {
        // Fills both labels from the saved user. The tags, not the visible text, are what
        // validation and submission read later.
        mCarBrand.setTag(CarUtil.getCarIdStringFromUser(user));
        mCarBrand.setText(new StringBuilder().append(user.carType).append("  ").toString());
        
        mCurMileage.setTag(user.curMileage);
        mCurMileage.setText(new StringBuilder().append(CommonUtil.mileageFormat(user.curMileage)).append("   ").toString());
    }
    
    /**
     * 验证输入
     */
    private boolean validateInput() {
        // The checks look at the tags, not the text. The car is checked before the mileage, so at
        // most one toast shows per tap.
        boolean result = false;
        if (mCarBrand.getTag() == null) {
            Toast.makeText(this, "请先选择车品牌", Toast.LENGTH_SHORT).show();
        } else if (mCurMileage.getTag() == null) {
            Toast.makeText(this, "请输入当前公里数", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * 申请保养方案
     * 
     * @param carType - 车类型
     * @param carTypeID - 车ID
     * @param mileage - 行驶里程
     */
    private void applyProgram(Context context, String userId, final String carType, final String carTypeID, final String mileage) {
        // TreeMap keeps the parameters in key order (car_type_id, mileage, user_id) before
        // RequestUtil turns them into POST parameters. The final arguments are captured by the
        // response listener for use after the reply.
        String api = Constant.host() + "addPreserve";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("car_type_id", carTypeID);
        params.put("mileage", mileage);
        ZJSONRequest request = new ZJSONRequest(context, api, RequestUtil.getRequestPostParams(api, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("方案申请%s" , response.toString());
                if (ParserJsonUtil.isSuccess(ProgramApplySubmitInfoActivity.this, response)) {
                    CarPreserve cp = CarPreserve.parserFromJson(response);
                    // The car type id is filled from the submitted value before cp is passed on.
                    cp.carTypeId = carTypeID;
                    // The user is updated whenever the server reports success, even when no plan
                    // comes back. The next visit then prefills the new car and mileage.
                    updateUser(carType, carTypeID, mileage);
                    if (cp.carSystemList == null || cp.carSystemList.size() == 0) {
                        Toast.makeText(ProgramApplySubmitInfoActivity.this, "当前里程暂无方案", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(ProgramApplySubmitInfoActivity.this, ProgramApplyResultActivity.class);
                        intent.putExtra("carPreserve", cp);
                        startActivityWithAnim(intent);
                        // Finishing here means pressing back on the result screen does not return
                        // to this form.
                        finish();
                    }
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
    
    /**
     * 更新车型信息
     */
    private void updateUser(String carType, String carTypeID, String mileage) {
        // Reads the stored user, overwrites only the car type, type id and mileage, and writes the
        // whole object back.
        User user = UserPreferences.getInstance().getUser(ProgramApplySubmitInfoActivity.this);
        user.carType = carType;
        user.carTypeId = carTypeID;
        user.curMileage = mileage;
        UserPreferences.getInstance().setUser(ProgramApplySubmitInfoActivity.this, user);
    }
}
