/*
 * Shows one maintenance plan, identified by a preserve id passed in the Intent, in two tabs: "方案"
 * for the plan and "项目" for the project items. initViewData builds the tabs, locks them, sets the
 * title from the "similar" flag and requests the plan from the "preserve" endpoint. When the reply
 * succeeds, mCarPreserve is stored, the tabs are unlocked and tab 0 is selected. The tab listener
 * maps index 0 to loadProgram and index 1 to loadProject. Each of these puts a fragment built from
 * mCarPreserve into R.id.container. The merchant button opens MerchantListActivity with the same
 * preserve id.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.fragment.ProgramPreviewItemFragment;
import com.car.slave.fragment.ProgramPreviewResultFragment;
import com.car.slave.model.CarPreserve;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.SegmentedView;
import com.car.slave.widget.SegmentedView.OnValueChageListener;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 方案详情
 * 
 */
public class ProgramDetailActivity extends AbstractActivity {
    private ImageView    mBack;
    private TextView     mTitle;
    private SegmentedView mSegmentedView;
    private Button       mMerchant;
    
    /**
     * preserveId and isFromSimilar come from the "preserveId" and "similar" extras; isFromSimilar
     * defaults to false. mCarPreserve stays null until the detail request succeeds.
     */
    private String      preserveId;
    private CarPreserve mCarPreserve;
    private boolean     isFromSimilar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_detail);
        init();
    }

    @Override
    public void initData() {
        preserveId = getIntent().getStringExtra("preserveId");
        isFromSimilar = getIntent().getBooleanExtra("similar", false);
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mSegmentedView = (SegmentedView) findViewById(R.id.segmetedView);
        mMerchant = (Button) findViewById(R.id.merchant);
    }

    @Override
    public void initViewData() {
        mSegmentedView.setTabTextColorId(R.color.tab_text_color_feedback);
        mSegmentedView.setTabTextSize(14);
        mSegmentedView.setTabTextBold(false);
        mSegmentedView.addTabWithLabel("方案", R.drawable.segmented_tab_left);
        mSegmentedView.addTabWithLabel("项目", R.drawable.segmented_tab_right);
        // The tabs open only once the detail has arrived; their fragments need mCarPreserve.
        mSegmentedView.setCanChange(false);
        // A plan opened from the similar list hides the whole merchant row by hiding the button's
        // parent view.
        if (isFromSimilar) {
            ((View)mMerchant.getParent()).setVisibility(View.GONE);
            mTitle.setText("车友方案");
        } else {
            mTitle.setText("我的方案");
        }
        String userId = UserPreferences.getInstance().getUser(this).userId;
        setProgramDetail(this, userId, preserveId);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });
        
        mSegmentedView.setOnValueChageListener(new OnValueChageListener() {
            @Override
            public void valueChange(int index) {
                if (index == 0) {
                    loadProgram();
                } else if (1 == index) {
                    loadProject();
                }
            }
        });
        
        mMerchant.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgramDetailActivity.this, MerchantListActivity.class);
                intent.putExtra("preserveId", preserveId);
                startActivityWithAnim(intent);
            }
        });
    }
    
    /**
     * 加载方案
     */
    private void loadProgram() {
        FragmentManager manager = getSupportFragmentManager();
        // A fragment still held under the tag "item" is reused as is. Otherwise a new one is built
        // whose arguments take the current mCarPreserve and the similar flag.
        Fragment fragment = manager.findFragmentByTag("item");
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("carPreserve", mCarPreserve);
            bundle.putBoolean("isFromSimilar", isFromSimilar);
            fragment = new ProgramPreviewItemFragment();
            fragment.setArguments(bundle);
        }
        // commitAllowingStateLoss lets this transaction go through even after the activity has
        // saved its state.
        manager.beginTransaction().replace(R.id.container, fragment, "item").commitAllowingStateLoss();
    }
    
    /**
     * 加载项目
     */
    private void loadProject() {
        FragmentManager manager = getSupportFragmentManager();
        // The same reuse-or-create pattern as loadProgram, under the tag "result" and without the
        // similar flag.
        Fragment fragment = manager.findFragmentByTag("result");
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("carPreserve", mCarPreserve);
            fragment = new ProgramPreviewResultFragment();
            fragment.setArguments(bundle);
        }
        // A plain commit throws IllegalStateException if it runs after the activity has saved its
        // state.
        manager.beginTransaction().replace(R.id.container, fragment, "result").commit();
    }
    
    /**
     * 获取方案详情
     */
    private void setProgramDetail(Context context, String userId, String preserveId) {
        // This request is a GET with the parameters encoded into the URL by
        // RequestUtil.getRequestGetUrl, whereas the submit screens POST. Only a successful reply
        // changes any state.
        String api = Constant.host() + "preserve";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("preserve_id", preserveId);
        ZJSONRequest request = new ZJSONRequest(context, 
        		RequestUtil.getRequestGetUrl(api, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("方案详情%s", response.toString());
                if (ParserJsonUtil.isSuccess(ProgramDetailActivity.this, response)) {
                    mCarPreserve = CarPreserve.parserFromJson(response);
                    mSegmentedView.setCanChange(true);
                    mSegmentedView.setTabSelected(0);
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
