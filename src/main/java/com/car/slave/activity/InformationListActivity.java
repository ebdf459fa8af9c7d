/*
 * Shows a list of news items fetched from the server and opens the chosen item's page in a web
 * view. The adapter is made in initData and bound to the list before setInformationList sends a
 * GET to the getNewsList endpoint. The response listener fills that same adapter and notifies it,
 * so the parsed rows appear once a successful reply arrives. Tapping a row takes that row's
 * Information and passes its url, with a fixed title, to WebViewActivity.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.adapter.InformationListAdapter;
import com.car.slave.model.Information;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 资讯列表界面
 */
public class InformationListActivity extends AbstractActivity {

    private ImageView mBack;
    private ListView  mListView;

    /**
     * Created once in initData; the response handler replaces its data instead of making a new
     * adapter, so the list keeps observing the same instance.
     */
    private InformationListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_list);
        init();
    }

    @Override
    public void initData() {
        mAdapter = new InformationListAdapter(this);
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void initViewData() {
        mListView.setAdapter(mAdapter);
        // Must follow setAdapter, because the response handler updates mAdapter and relies on the
        // list already being bound to it.
        setInformationList(this);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item for the tapped row, which is cast
                // to Information for its url.
                Information infromation = (Information) parent.getItemAtPosition(position);

                // 跳转到html显示
                Intent intent = new Intent(InformationListActivity.this, WebViewActivity.class);
                intent.putExtra("title", "资讯详情");
                intent.putExtra("url", infromation.url);
                startActivityWithAnim(intent);
            }
        });
    }
    
    private void setInformationList(Context context){
        String url = Constant.host() + "getNewsList";
        // The endpoint takes no parameters; the empty map is still passed so RequestUtil builds
        // the GET URL from it.
        TreeMap<String, String> params = new TreeMap<String, String>();
        
        ZJSONRequest request = new ZJSONRequest(context, RequestUtil.getRequestGetUrl(url, params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("咨询列表%s", response.toString());
                // Only a reply that ParserJsonUtil accepts replaces the data; any other reply
                // leaves the list as it was.
                if (ParserJsonUtil.isSuccess(InformationListActivity.this, response)) {
                    mAdapter.setData(Information.parserArrayFromJson(response));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // Queued on the application-wide Volley queue; this call returns at once and the listener
        // runs when the reply arrives.
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
