/*
 * Shows the signed-in user's questions in a list and opens each item's detail screen on tap. After
 * the layout is set, init is called. The adapter is created in initViewData and then filled by a
 * single request in showListView. Rows are typed by getType(): type 1 opens the question screen
 * and type 2 opens the article web view.
 */
package com.car.slave.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.adapter.UserQuestionAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.UserQuestionRequest;

import java.io.Serializable;
import java.util.ArrayList;

// 我的-提问
public class UserQuestionActivity extends CzlBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_question);
        init();
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.listView);
    }

    public void initViewData() {
        mAdapter = new UserQuestionAdapter(this);
        mListView.setEmptyView(findViewById(R.id.empty_layout));
        mListView.setAdapter(mAdapter);

        showListView();
    }

    public void initViewListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // Type 1 rows are cast to HomeQuestion, and its id goes to the question screen.
                if (1 == mAdapter.getData().get(position).getType()) {
                    intent = new Intent(UserQuestionActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("id", ((HomeBaseMessage.HomeQuestion) mAdapter.getData().get(position)).id);
                } else if (2 == mAdapter.getData().get(position).getType()) {
                    // Type 2 rows are cast to HomeHot. They get the same extras as the article
                    // case on the comment screen: "article", the id, the URL with "&type=article"
                    // appended, and the item itself.
                    HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) mAdapter.getData().get(position);
                    String url = data.url + "&type=article";
                    intent = new Intent(UserQuestionActivity.this, CollectionWebViewActivity.class);
                    intent.putExtra("type", "article");
                    intent.putExtra("id", data.id);
                    intent.putExtra("url", url);
                    intent.putExtra("data", (Serializable) mAdapter.getData().get(position));
                }
                startActivityWithAnim(intent);
            }
        });
    }

    /**
     * Unlike the comment screen, this one does not call an init on the adapter. It only replaces
     * the data and redraws. The error listener is null.
     */
    private void showListView() {
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        UserQuestionRequest request = new UserQuestionRequest(this, userId);
        request.start("正在加载数据", new Response.Listener<ArrayList<HomeBaseMessage>>() {
            @Override
            public void onResponse(ArrayList<HomeBaseMessage> response) {
                mAdapter.setData(response);
                mAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    private ListView mListView;
    private UserQuestionAdapter mAdapter;
}
