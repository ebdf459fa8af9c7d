/*
 * Shows one merchant's detail screen. The Merchant from the intent supplies only an id, which is
 * sent with preserveId to getMerchantInfo. The parsed MerchantDetail fills the header views and is
 * handed to each tab's fragment, the comment screen and the navigation dialog. Three segmented
 * tabs swap fragments in R.id.container under the tags "more", "introduce" and "comment". A
 * comment posted from MerchantCommentActivity returns through onActivityResult, which tells
 * MerchantListActivity by local broadcast and refreshes the count shown here.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.fragment.MerchantCommentFragment;
import com.car.slave.fragment.MerchantIntroduceFragment;
import com.car.slave.fragment.MerchantMoreFragment;
import com.car.slave.model.Merchant;
import com.car.slave.model.MerchantDetail;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.NavigationUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.NavigationChooseDialogView;
import com.car.slave.widget.SegmentedView;
import com.car.slave.widget.StarView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 商家详情
 * 
 */
public class MerchantDetailActivity extends AbstractActivity {

    /**
     * Request code for opening MerchantCommentActivity; onActivityResult acts on it only when the
     * result is RESULT_OK.
     */
    private final int REQUEST_COMMENT = 1;

    private ImageView mBack;
    private TextView mPhone;
    private TextView mAddress;
    private TextView mComment;
    private SegmentedView mSegmentedView;

    /**
     * Read from the intent; only its id is used here, as the merchant_id of the detail request.
     */
    private Merchant mMerchant;
    /**
     * Null until the detail response parses; once set, the header, getBundle, the comment screen
     * and the navigation dialog all read this one object.
     */
    private MerchantDetail mMerchantDetail;
    /**
     * Forwarded unchanged from the caller's intent as the preserve_id request parameter.
     */
    private String preserveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_detail);
        init();
    }

    @Override
    public void initData() {
        mMerchant = (Merchant) getIntent().getSerializableExtra("merchant");
        preserveId = getIntent().getStringExtra("preserveId");
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mAddress = (TextView) findViewById(R.id.address);
        mComment = (TextView) findViewById(R.id.comment);
        mPhone = (TextView) findViewById(R.id.phone);
        mSegmentedView = (SegmentedView) findViewById(R.id.segmetedView);
    }

    @Override
    public void initViewData() {
        mSegmentedView.setTabTextColorId(R.color.tab_text_color_feedback);
        mSegmentedView.setTabTextSize(14);
        mSegmentedView.setTabTextBold(false);
        mSegmentedView.addTabWithLabel("配件价格", R.drawable.segmented_tab_left);
        mSegmentedView.addTabWithLabel("商家介绍", R.drawable.segmented_tab_center_2);
        mSegmentedView.addTabWithLabel("点评", R.drawable.segmented_tab_right);
        
        // Starts the network load; the header and the first tab are filled only when its response
        // succeeds.
        setMerchantDetail(this,mMerchant.id,preserveId);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole detail object goes to the comment screen, so this relies on
                // mMerchantDetail having been loaded.
                Intent intent = new Intent(MerchantDetailActivity.this, MerchantCommentActivity.class);
                intent.putExtra("merchantDetail", mMerchantDetail);
                startActivityForResultWithAnim(intent, REQUEST_COMMENT);
            }
        });

        ((View) mAddress.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 导航
                if(NavigationUtil.getNavigationList(MerchantDetailActivity.this).size() == 0){
                    Toast.makeText(MerchantDetailActivity.this, "目前仅支持百度地图和高德地图", Toast.LENGTH_SHORT).show();
                }else{
                    NavigationChooseDialogView dialog = new NavigationChooseDialogView(MerchantDetailActivity.this, mMerchantDetail);
                    dialog.show();
                }
            }
        });

        ((View) mPhone.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone text, as before the detail has loaded, dials nothing.
                if (!"".equals(mPhone.getText().toString())) {
                    // 调用系统拨号
                    SystemUtil.callPhone(MerchantDetailActivity.this, mPhone.getText().toString());
                }
            }
        });

        mSegmentedView.setOnValueChageListener(new SegmentedView.OnValueChageListener() {
            @Override
            public void valueChange(int position) {
                // Positions follow the order of the addTabWithLabel calls: 0 part prices, 1
                // merchant introduction, 2 comments.
                if (position == 0) {
                    loadMore();
                } else if (1 == position) {
                    loadIntroduce();
                } else if (2 == position) {
                    loadComment();
                }
            }
        });
    }

    /**
     * 配件价格
     */
    private void loadMore() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment still held by the manager under this tag is reused with the arguments it was
        // first built with; only a newly created one gets the current getBundle.
        Fragment merchantMoreFragment = fragmentManager.findFragmentByTag("more");
        if(merchantMoreFragment == null){
            merchantMoreFragment = new MerchantMoreFragment();
            merchantMoreFragment.setArguments(getBundle());
        }
        // Each switch replaces the container content and adds a back-stack entry, which keeps the
        // replaced fragments known to the manager and findable by tag.
        fragmentManager.beginTransaction().replace(R.id.container, merchantMoreFragment, "more").addToBackStack(null)
                .commit();
    }

    /**
     * 商家介绍
     */
    private void loadIntroduce() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment merchantIntroduceFragment = fragmentManager.findFragmentByTag("introduce");
        if(merchantIntroduceFragment==null){
            merchantIntroduceFragment = new MerchantIntroduceFragment();
            merchantIntroduceFragment.setArguments(getBundle());
        }
        fragmentManager.beginTransaction()
                .replace(R.id.container, merchantIntroduceFragment, "introduce").addToBackStack(null).commit();
    }

    /**
     * 点评
     */
    private void loadComment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
       // The "comment" tag is also the one onActivityResult removes before calling this method
       // again.
       Fragment  merchantCommentFragment = fragmentManager.findFragmentByTag("comment");
       if(merchantCommentFragment==null){
           merchantCommentFragment = new MerchantCommentFragment();
           merchantCommentFragment.setArguments(getBundle());
       }
        
        fragmentManager.beginTransaction().replace(R.id.container, merchantCommentFragment,"comment").addToBackStack(null)
                .commit();
    }

    private Bundle getBundle() {
        Bundle bundle = new Bundle();
        // Carries whatever mMerchantDetail holds at call time, so the result depends on the detail
        // response having arrived.
        bundle.putSerializable("merchantDetail", mMerchantDetail);
        return bundle;
    }

    /**
     * 获取商家详细信息
     */
    private void setMerchantDetail(Context context, String merchantId, String preserveId) {
        String url = Constant.host() + "getMerchantInfo";
        // Parameters go in a TreeMap, so getRequestGetUrl receives them sorted by key.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("merchant_id", merchantId);
        map.put("preserve_id", preserveId);
        double[] longLatitude = UserPreferences.getInstance().getLongLatitude(this);
        // The stored pair is joined with a comma into the "latitude" value, e.g. {30.5, 114.3}
        // becomes "30.5,114.3".
        map.put("latitude", new StringBuilder(String.valueOf(longLatitude[0])).append(",").append(longLatitude[1])
                .toString());

        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.v("商家详情%s", response.toString());
                        // Responses that fail isSuccess leave the screen as it is.
                        if (ParserJsonUtil.isSuccess(MerchantDetailActivity.this, response)) {
                            mMerchantDetail = MerchantDetail.parserObjFromJson(response);
                            // Order matters: the detail is stored before the header is drawn and
                            // before tab 0 is selected, so the first fragment's bundle carries the
                            // loaded detail.
                            loadData();
                            mSegmentedView.setTabSelected(0);
                        }
                    }
                });
        // Queued on the application-wide Volley queue; Volley calls the listener back on the main
        // thread.
        CzlApplication.getInstance().requestQueue.add(request);
    }

    private void loadData() {
        // Looks the views up on each call, so it can be run again after a new comment to redraw
        // the header.
        mPhone.setText(mMerchantDetail.telephone);
        mAddress.setText(mMerchantDetail.address);

        NetworkImageView icon = (NetworkImageView) findViewById(R.id.icon);
        TextView name = (TextView) findViewById(R.id.name);
        TextView distance = (TextView) findViewById(R.id.distance);
        TextView commentNumber = (TextView) findViewById(R.id.commentNumber);
        TextView shortAddress = (TextView) findViewById(R.id.shortAddress);
        ImageView insure = (ImageView) findViewById(R.id.insure);
        StarView star = (StarView) findViewById(R.id.star);
        // The default image shows until the icon URL has loaded.
        icon.setDefaultImageResId(R.drawable.default_merchant);
        icon.setImageUrl(mMerchantDetail.icon, CzlApplication.getInstance().imageLoader);
        name.setText(mMerchantDetail.name);
        distance.setText(mMerchantDetail.distance);
        // The count is shown with the "条" suffix, e.g. 12 becomes "12条".
        commentNumber.setText(mMerchantDetail.commentNumber + "条");
        star.setStar(mMerchantDetail.star);
        shortAddress.setText(mMerchantDetail.shortAddress);
        // Only insure == 1 shows the badge; any other value hides it with GONE.
        if (mMerchantDetail.insure == 1) {
            insure.setVisibility(View.VISIBLE);
        } else {
            insure.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results from the comment screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_COMMENT:
                Intent intent = new Intent();
                // Lets MerchantListActivity raise the count on its selected row without a new
                // request.
                intent.setAction(MerchantListActivity.RECEIVER_ACTION);
                // 发送广播
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                mMerchantDetail.addCommentNumber();

                // 更新UI
                if (mSegmentedView.getTabSelected() == 2) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("comment")).commit();
                    loadComment();
                }
                // Redraws the header so the raised comment count appears.
                loadData();
                break;

            default:
                break;
            }
        }
    }
}
