/*
 * Lists the user's saved questions and hot articles and lets them be opened or deleted in batches.
 * showListView loads the list once at start. The editor button toggles edit mode on the adapter
 * and shows the delete bar. Selection lives in the static UserCollectionAdapter.isSelected map,
 * keyed by row position. callHotBack and callNormalBack write to that map, and initColor and
 * deleteItem read it. deleteItem removes selected rows locally first and then sends their
 * comma-joined collect ids to the server.
 */
package com.car.slave.activity.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.activity.search.SearchHotView;
import com.car.slave.activity.search.SearchNormalView;
import com.car.slave.adapter.UserCollectionAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.request.UserCollectionDeleteRequest;
import com.car.slave.request.UserCollectionRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class UserCollectionActivity extends CzlBaseActivity implements UserCollectionAdapter.selectCallBack,SearchHotView.SelectHotCallback,SearchNormalView.SelectNormalCallback{
    private ListView mListView;
    private TextView editor;
    /**
     * True means no row is selected and the delete text is grey; false means at least one row is
     * selected, the text turns red and delete is allowed. initColor sets it, and deleteItem resets
     * it.
     */
    private boolean textColor =true;//文字的颜色标志
    private TextView delect;
    private RelativeLayout delectLayout;
    private UserCollectionAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_collection);
        init();
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        editor = (TextView) findViewById(R.id.editor);
        delectLayout = (RelativeLayout) findViewById(R.id.delect_layout);
        delect = (TextView) findViewById(R.id.delect);
    }

    @Override
    public void initViewData() {
    mAdapter = new UserCollectionAdapter(this);
        // The ListView shows this layout whenever the adapter has no rows, including before the
        // first load returns.
        mListView.setEmptyView(findViewById(R.id.empty_layout));
    mListView.setAdapter(mAdapter);
    //设置接口回调
    mAdapter.setListener(this);
    // Called after the adapter's listener is set, so the adapter already points at this activity
    // when data arrives.
    showListView();

    }

    @Override
    public void initViewListener() {
        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is chosen from the button's current text: "编辑" enters edit mode and
                // relabels the button "取消", and anything else leaves edit mode;
                // notifyDataSetChanged then redraws the rows with the new tag.
                if ("编辑".equals(editor.getText().toString())) {
                    mAdapter.setTag(true);
                    editor.setText("取消");
                    delectLayout.setVisibility(View.VISIBLE);
                } else {
                    mAdapter.setTag(false);
                    editor.setText("编辑");
                    delectLayout.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        delect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textColor) {// 如果有选中的条目 才让删除
                    deleteItem();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //如果点击的是问答，直接跳到详情即可，如果点击的是热门item，需要拼接类型为文章。
                Intent intent=null;
                // Type 1 rows are cast to HomeQuestion and opened by id; type 2 rows are cast to
                // HomeHot; no other type is handled here.
                if (1==mAdapter.getData().get(position).getType()) {
                    intent=new Intent(UserCollectionActivity.this,QuestionDetailActivity.class);
                    intent.putExtra("id",((HomeBaseMessage.HomeQuestion) mAdapter.getData().get(position)).id);
                }else if(2==mAdapter.getData().get(position).getType()){
                  HomeBaseMessage.HomeHot data=  (HomeBaseMessage.HomeHot)(mAdapter.getData().get(position));
                    // The suffix assumes the URL already has a query string; for example "a?x=1"
                    // becomes "a?x=1&type=article".
                    String u=data.url+"&type=article";
                    intent= new Intent(UserCollectionActivity.this,CollectionWebViewActivity.class);
                    intent.putExtra("type","article");
                    intent.putExtra("id", data.id);
                    intent.putExtra("url",u);
                    // The whole item is passed as Serializable, so the web view screen gets the
                    // full record along with the id and URL.
                    intent.putExtra("data",(Serializable) mAdapter.getData().get(position));
                }
                startActivityWithAnim(intent);
            }
        });


    }

    protected void deleteItem() {
        // Colour and flag go back to the no-selection state first, since the selected rows are
        // about to be removed.
        delect.setTextColor(Color.parseColor("#999999"));
        textColor = true;
        StringBuffer sb = new StringBuffer();
        // Ids are collected in position order; for example, selected rows 0 and 2 with collect ids
        // 7 and 9 give "7,9,", and the next step trims this to "7,9". Any row that is not type 1
        // is read as HomeHot.
        for (int i = 0; i < UserCollectionAdapter.isSelected.size(); i++) {
            if (UserCollectionAdapter.isSelected.get(i)) {
                String collectId;
                if (1 == mAdapter.getData().get(i).getType()) {
                    collectId = ((HomeBaseMessage.HomeQuestion) mAdapter.getData().get(i)).collect_id;
                } else {
                    collectId = ((HomeBaseMessage.HomeHot) mAdapter.getData().get(i)).collect_id;
                }
                sb.append(collectId + ",");
            }
        }
        // Drops the trailing comma. The delete click only calls this method when textColor is
        // false, which means initColor found a selected row.
        sb.delete(sb.length() - 1, sb.length());
        // The loop walks backwards so each removal leaves earlier indices unchanged; going
        // forward, removing row 0 would move the old row 2 to index 1, and remove(2) would then
        // delete the old row 3.
        for (int i = UserCollectionAdapter.isSelected.size() - 1; i >= 0; i--) {
            if (UserCollectionAdapter.isSelected.get(i)) {
                // Rows are dropped from the data right away, and the list is redrawn at once.
                mAdapter.getData().remove(i);
            }
        }
        mAdapter.notifyDataSetChanged();
        mAdapter.init();
        //执行删除的接口
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        // Rows are already gone locally and no error listener is given, so a failed server delete
        // does not bring them back.
        UserCollectionDeleteRequest request = new UserCollectionDeleteRequest(this, userId, sb.toString());
            request.start(new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    mAdapter.notifyDataSetChanged();
                    mAdapter.init();
                }
            }, null);


    }

    /**
     * 回调使显示的文字颜色改变
     */
    @Override
    public void initColor() {
        // The loop stops at the first selected row and sets the flag false; if no row is selected,
        // every pass sets it true. An empty map leaves the previous value unchanged.
        for (int i = 0; i < UserCollectionAdapter.isSelected.size(); i++) {
            if (UserCollectionAdapter.isSelected.get(i)) {
                textColor = false;
                break;
            } else {
                textColor = true;
            }
        }
        if (!textColor) {
            delect.setTextColor(Color.parseColor("#fa5151"));
        } else {
            delect.setTextColor(Color.parseColor("#999999"));
        }


    }

    private void showListView() {//获取到用户收藏的数据
        // Reads user_id from the stored user, so this screen expects a logged-in user.
        String userId = UserPreferences.getInstance().getUser(this).user_id;

        UserCollectionRequest request = new UserCollectionRequest(this, userId);
        // Starts with a loading message; the response replaces the adapter's data before the
        // redraw.
        request.start("正在加载数据", new Response.Listener<ArrayList<HomeBaseMessage>>() {
            @Override
            public void onResponse(ArrayList<HomeBaseMessage> response) {
              mAdapter.setData(response);
                mAdapter.init();
                mAdapter.notifyDataSetChanged();

            }
        }, null);
    }

    /**
     *
     * @param i 选中的position
     * @param b 选中的标志
     */
    @Override
    public void callHotBack(int i, boolean b) {
        // Stores the row's flag under its position and recomputes the delete colour and flag.
        UserCollectionAdapter.isSelected.put(i, b);
        initColor();
    }

    @Override
    public void callNormalBack(int i, boolean b) {
        // Identical to callHotBack, so both row kinds share one selection map.
        UserCollectionAdapter.isSelected.put(i, b);
        initColor();
    }
}
