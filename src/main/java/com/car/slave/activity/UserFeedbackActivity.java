/*
 * Collects a feedback text from the user and posts it, together with the stored user's id, to the
 * feedback endpoint. Views are bound in initView, and the listeners attached in initViewListener
 * rely on them. A tap on submit runs validateInput, hides the keyboard, reads the id from
 * UserPreferences and calls addFeedback. If the server reports success, the reply listener thanks
 * the user and closes the screen.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;

import java.util.TreeMap;

import org.json.JSONObject;

public class UserFeedbackActivity extends AbstractActivity {
    private ImageView mBack;

    private EditText mContent;
    private TextView mSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        init();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mContent = (EditText) findViewById(R.id.content);
        mSubmit = (TextView) findViewById(R.id.submit);
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }

        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInput only rejects text that is empty after trimming. The text that is
                // sent is read again without trim, so surrounding spaces and newlines stay in the
                // submitted feedback.
                if (validateInput()) {
                    SystemUtil.hideKeyboard(UserFeedbackActivity.this);
                    // The user id is looked up on each tap rather than cached, so it reflects
                    // whichever user is stored at that moment.
                    String userId = UserPreferences.getInstance().getUser(UserFeedbackActivity.this).userId;
                    String content = mContent.getText().toString();
                    addFeedback(UserFeedbackActivity.this, userId, content);
                }
            }
        });
    }

    /**
     * 验证输入框输入是否有效
     *
     * @return 输入有效时返回 true
     */
    private boolean validateInput() {
        // For example, a content of three spaces trims to "" and shows the toast, while " ok "
        // passes.
        boolean result = false;
        String content = mContent.getText().toString().trim();
        if ("".equals(content)) {
            Toast.makeText(this, "请先输入反馈建议", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds a POST with user_id and content in a TreeMap, which iterates them as content, then
     * user_id. The request is added to the application request queue, and the method returns
     * before the reply arrives.
     */
    private void addFeedback(Context context, String userId, String content) {
        String url = Constant.host() + "op/feedback";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("content", content);

        // The non-cancelable dialog is dismissed first thing in the listener, whatever the result.
        showDialogMessage("正在提交您的建议", false);
        ZJSONRequest request = new ZJSONRequest(url,
                RequestUtil.getRequestPostParams(url, params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissDialogMessage();
                        LogUtil.v("用户反馈%s", response.toString());
                        // Only a successful reply thanks the user and finishes the activity.
                        // Otherwise the screen and its typed text stay, so the user can submit
                        // again.
                        if (ParserJsonUtil.isSuccess(UserFeedbackActivity.this, response)) {
                            Toast.makeText(UserFeedbackActivity.this, "感谢您的建议", Toast.LENGTH_SHORT).show();
                            finishActivityWithAnim();
                        }
                    }
                });
        CzlApplication.getInstance().requestQueue.add(request);
    }

}
