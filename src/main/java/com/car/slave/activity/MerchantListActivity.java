/*
 * Lists the merchants for the intent's preserveId, fetched from getMerchantList and sorted by the
 * chosen tab: distance, price or grade. Each tab change sends a new request, and its response
 * replaces the adapter's data. Tapping a row records that Merchant and opens
 * MerchantDetailActivity, and the map button passes the current rows to MerchantMapListActivity. A
 * receiver registered in onCreate and removed in onDestroy listens for RECEIVER_ACTION, which
 * MerchantDetailActivity broadcasts after a comment is posted, and raises the recorded merchant's
 * count.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.adapter.MerchantListAdapter;
import com.car.slave.model.Merchant;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.SegmentedView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 商家列表
 */
public class MerchantListActivity extends AbstractActivity {

    /**
     * Action string shared with MerchantDetailActivity; both sides must use this exact value for
     * the local broadcast to arrive.
     */
    public static final String RECEIVER_ACTION = "com.car.slave.activity.MerchantListActivity.UpdateCommentNumber";

    private ImageView mBack;
    private TextView mMap;

    private SegmentedView mSegmentedView;
    private ListView mListView;

    private MerchantListAdapter mAdapter;
    /**
     * Forwarded from the intent to every list request, to the detail screen and to the map screen.
     */
    private String preserveId;

    /**
     * Set on each row tap; the receiver updates this object, so the count rises on the last
     * merchant opened from the list.
     */
    private Merchant mSelectedMerchant;

    /**
     * Held in a final field, so the receiver object registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private final UpdateCommentNumberReceiver receiver = new UpdateCommentNumberReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_list);
        init();
        // Only tab changes call setMerchantList, so the list is filled once a tab is selected;
        // this picks the distance tab.
        mSegmentedView.setTabSelected(0);
        
        IntentFilter filter=new IntentFilter(RECEIVER_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent within this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    public void initData() {
        mAdapter = new MerchantListAdapter(this);
        preserveId = getIntent().getStringExtra("preserveId");
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mMap = (TextView) findViewById(R.id.map);
        mSegmentedView = (SegmentedView) findViewById(R.id.segmetedView);
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mSegmentedView.setTabTextColorId(R.color.tab_text_color_feedback);
        mSegmentedView.setTabTextSize(14);
        mSegmentedView.setTabTextBold(false);
        mSegmentedView.addTabWithLabel("按距离", R.drawable.segmented_tab_left);
        mSegmentedView.addTabWithLabel("按价格", R.drawable.segmented_tab_center_2);
        mSegmentedView.addTabWithLabel("按评分", R.drawable.segmented_tab_right);

        mListView.setAdapter(mAdapter);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantListActivity.this, MerchantMapListActivity.class);
                // The rows travel as a Serializable extra, hence the cast of the adapter's data to
                // ArrayList.
                ArrayList<Merchant> merchantList = (ArrayList<Merchant>) mAdapter.getData();
                intent.putExtra("preserveId", preserveId);
                intent.putExtra("merchantList", merchantList);
                startActivityWithAnim(intent);
            }
        });

        mSegmentedView.setOnValueChageListener(new SegmentedView.OnValueChageListener() {
            @Override
            public void valueChange(int position) {
                // Positions follow the addTabWithLabel order, and each maps to the type value sent
                // to the server.
                if (position == 0) {
                    setMerchantList(MerchantListActivity.this, "distance");
                } else if (1 == position) {
                    setMerchantList(MerchantListActivity.this, "price");
                } else if (2 == position) {
                    setMerchantList(MerchantListActivity.this, "grade");
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedMerchant = (Merchant) ((Adapter) parent.getAdapter()).getItem(position);
                Intent intent = new Intent(MerchantListActivity.this, MerchantDetailActivity.class);
                intent.putExtra("preserveId", preserveId);
                intent.putExtra("merchant", mSelectedMerchant);
                startActivityWithAnim(intent);
            }

        });
    }

    /**
     * 获取商家列表
     */
    private void setMerchantList(Context context, String type) {
        String url = Constant.host() + "getMerchantList";
        TreeMap<String, String> map = new TreeMap<String, String>();
        double[] longLatitude = UserPreferences.getInstance().getLongLatitude(this);
        // The stored pair is joined with a comma, e.g. {30.5, 114.3} becomes "30.5,114.3".
        map.put("latitude", new StringBuilder(String.valueOf(longLatitude[0])).append(",").append(longLatitude[1])
                .toString());
        // One of "distance", "price" or "grade", as passed by the tab listener.
        map.put("type", type);
        map.put("preserve_id", preserveId);

        ZJSONRequest request = new ZJSONRequest(context,  RequestUtil.getRequestGetUrl(url, map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtil.v("商家列表%s", response.toString());
                        // A failed response leaves the current rows on screen.
                        if (ParserJsonUtil.isSuccess(MerchantListActivity.this, response)) {
                            List<Merchant> data = Merchant.parserArrayFromJson(response);
                            // The new rows replace the old ones entirely rather than being
                            // appended.
                            mAdapter.setData(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        CzlApplication.getInstance().requestQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
    
    
    private class UpdateCommentNumberReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Raises the count on the merchant picked in the list and redraws the list; no new
            // request is made. A detail opened from the map picked none here.
            if (mSelectedMerchant == null) {
                return;
            }
            mSelectedMerchant.commentNumber++;
            mAdapter.notifyDataSetChanged();
        }
        
    }

}
