/*
 * Shows the signed-in user's own comments in a list, lets the user select several and delete them,
 * and opens the commented item when a row is tapped. The adapter keeps the comment rows and a
 * per-row selection list, isSelected. Both deleteItem and initColor read the two lists with the
 * same index, so they must stay the same length. The editor button switches edit mode on and off.
 * The delete button only acts while the textColor flag is false, and initColor is what clears that
 * flag.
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
import com.car.slave.activity.personal.model.UserComment;
import com.car.slave.adapter.UserCommentAdapter;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.request.UserCommentDeleteRequest;
import com.car.slave.request.UserCommentRequest;

import java.util.List;

// 我的-评论
public class UserCommentActivity extends CzlBaseActivity implements UserCommentAdapter.selectCallBack {

    private TextView editor;
    private TextView delect;
    private RelativeLayout delectLayout;
    /**
     * True while no row is selected, so the delete button is grey and ignores clicks. False once
     * initColor finds a selected row.
     */
    private boolean textColor = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_comment);
        init();
    }

    public void initView() {
        mListView = (ListView) findViewById(R.id.listView);
        editor = (TextView) findViewById(R.id.editor);
        delectLayout = (RelativeLayout) findViewById(R.id.delect_layout);
        delect = (TextView) findViewById(R.id.delect);
    }

    public void initViewData() {
        mAdapter = new UserCommentAdapter(this);
        mListView.setEmptyView(findViewById(R.id.empty_layout));
        mListView.setAdapter(mAdapter);
        mAdapter.setListener(this);

        showListView();
    }

    public void initViewListener() {
        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own label holds the mode. "编辑" means the list is not being edited
                // yet, so this click enters edit mode and shows the delete bar. Any other label
                // leaves edit mode.
                if ("编辑".equals(editor.getText().toString())) {
                    //在编辑模式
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
                // Deletion only runs after initColor has seen at least one selected row.
                if (!textColor) {
                    deleteItem();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = null;
                // A "qa" comment opens the question screen with its type_id. An "article" comment
                // opens the web view with the item's URL plus "&type=article", for example
                // "…?id=7" becomes "…?id=7&type=article".
                if ("qa".equals(mAdapter.getData().get(position).type)) {
                    intent = new Intent(UserCommentActivity.this, QuestionDetailActivity.class);
                    intent.putExtra("id", mAdapter.getData().get(position).type_id);
                } else if ("article".equals(mAdapter.getData().get(position).type)) {
                    UserComment data = mAdapter.getData().get(position);
                    String url = data.url + "&type=article";
                    intent = new Intent(UserCommentActivity.this, CollectionWebViewActivity.class);
                    intent.putExtra("type", "article");
                    intent.putExtra("id", data.type_id);
                    intent.putExtra("url", url);
                    intent.putExtra("data", data);
                }
                startActivityWithAnim(intent);
            }
        });
    }

    protected void deleteItem() {
        // The button is set back to grey and inactive before anything else, so another tap does
        // nothing until a new row is selected.
        delect.setTextColor(Color.parseColor("#999999"));
        textColor = true;
        // Joins the ids of the selected rows with commas. For example, selected ids "12" and "30"
        // give "12,30,". The next step drops the trailing comma, leaving "12,30".
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mAdapter.isSelected.size(); i++) {
            if (mAdapter.isSelected.get(i)) {
                String itemId = mAdapter.getData().get(i).id;
                sb.append(itemId + ",");
            }
        }
        sb.delete(sb.length() - 1, sb.length());
        // Rows are removed from the highest index down, so each removal leaves the lower indexes
        // still to be checked unchanged. With rows 1 and 3 selected, row 3 goes first and row 1 is
        // still at index 1.
        for (int i = mAdapter.isSelected.size() - 1; i >= 0; i--) {
            if (mAdapter.isSelected.get(i)) {
                mAdapter.getData().remove(i);
            }
        }
        // The rows leave the screen at once, before the server answers. The adapter's init runs
        // only after removal, while isSelected still matched the old row positions.
        mAdapter.notifyDataSetChanged();
        mAdapter.init();
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        // Sends the current user's id and the joined comment ids in a single request. No error
        // listener is given.
        UserCommentDeleteRequest request = new UserCommentDeleteRequest(this, userId, sb.toString());
        // The list is redrawn and the adapter re-initialised again on a successful response.
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mAdapter.notifyDataSetChanged();
                mAdapter.init();
            }
        }, null);
    }

    /**
     * Fetches the stored user's comments while showing a loading message. The response replaces
     * the adapter's data and init runs before the redraw.
     */
    private void showListView() {
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        UserCommentRequest request = new UserCommentRequest(this, userId);
        request.start("正在加载数据", new Response.Listener<List<UserComment>>() {
            @Override
            public void onResponse(List<UserComment> response) {
                mAdapter.setData(response);
                mAdapter.init();
                mAdapter.notifyDataSetChanged();
            }
        }, null);
    }

    /**
     * Scans the selections and stops at the first selected row, clearing textColor. When no row is
     * selected, it sets textColor to true. On an empty list the loop never runs and textColor
     * keeps its previous value. The delete button then turns red or grey to match.
     */
    public void initColor() {
        for (int i = 0; i < mAdapter.isSelected.size(); i++) {
            if (mAdapter.isSelected.get(i)) {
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

    /**
     * Shared by every method here; set in initView and initViewData.
     */
    private ListView mListView;
    private UserCommentAdapter mAdapter;

}
