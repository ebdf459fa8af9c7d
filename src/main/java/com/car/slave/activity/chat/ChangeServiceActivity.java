/*
 * Lists the customer-service agents available to the current user. It requests their cards with
 * the stored user id and shows them through ChangeServiceAdapter. Choosing an agent in the adapter
 * returns that agent's id to the calling activity.
 */
package com.car.slave.activity.chat;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.request.ServiceCardRequest;

import java.util.List;

public class ChangeServiceActivity extends CzlBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_service);
        init();
    }

    @Override
    public void initView() {
        // mListView is used later in the response callback, so it must be bound before the
        // request's response arrives.
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    public void initViewData() {
        requestServiceList();
    }

    @Override
    public void initViewListener() {

    }

    private void requestServiceList() {
        String userId = UserPreferences.getInstance().getUserId(this);
        ServiceCardRequest request = new ServiceCardRequest(this, userId);
        // The first argument is the progress text shown while loading. The error listener is null,
        // so a failed request leaves the list unset.
        request.start("正在获取客服信息", new Response.Listener<List<IMServiceCardMessage>>() {
            @Override
            public void onResponse(List<IMServiceCardMessage> response) {
                ChangeServiceAdapter adapter = new ChangeServiceAdapter(ChangeServiceActivity.this);
                adapter.setData(response);
                mListView.setAdapter(adapter);
                // The empty view is attached only after a successful response with no agents, so
                // no placeholder shows while loading.
                if (response.size() == 0)
                    mListView.setEmptyView(findViewById(R.id.empty_layout));
            }
        }, null);
    }

    private ListView mListView;
}
