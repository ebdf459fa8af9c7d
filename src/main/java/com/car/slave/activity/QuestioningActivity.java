/*
 * Lets the user type a question and posts it, with their user id, to the addQuestion endpoint.
 * validateInput rejects text that is blank after trimming and shows a toast. On a successful reply
 * the screen shows a confirmation toast, sets RESULT_OK for the caller and closes. Leaving through
 * the back arrow sets no result, so the caller gets the default RESULT_CANCELED.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 提问界面
 * 
 */
public class QuestioningActivity extends AbstractActivity {
    private ImageView mBack;
    private TextView mQuestion;
    private Button mSubmit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questioning);
        init();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mQuestion = (TextView) findViewById(R.id.content);
        mSubmit = (Button) findViewById(R.id.submit);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });
        
        mSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // The untrimmed text is sent. Trimming happens only inside validateInput, to
                    // detect blank input.
                    String question = mQuestion.getText().toString();
                    String userId = UserPreferences.getInstance().getUser(QuestioningActivity.this).userId;
                    addQuestion(QuestioningActivity.this, userId, question);
                }
            }
        });
    }
    
    /**
     * 验证输入数据
     */
    private boolean validateInput() {
        boolean result = false;
        String question = mQuestion.getText().toString().trim();
        // Whitespace-only input such as "   " trims to an empty string and is rejected here.
        if ("".equals(question)) {
            Toast.makeText(this, "请先输入问题", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
    
    /**
     * 添加问题
     * 
     * @param context
     * @param userId - 用户id
     * @param question - 问题内容
     */
    private void addQuestion(Context context, final String userId, final String question) {
        // The TreeMap orders the parameters as content then user_id before RequestUtil builds the
        // POST parameters.
        String api = Constant.host() + "addQuestion";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", userId);
        params.put("content", question);
        ZJSONRequest request = new ZJSONRequest(context, api, RequestUtil.getRequestPostParams(api, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("提问%s" , response.toString());
                if (ParserJsonUtil.isSuccess(QuestioningActivity.this, response)) {
                    Toast.makeText(QuestioningActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
                    // The result must be set before finishing so that the caller's
                    // onActivityResult sees RESULT_OK.
                    setResult(RESULT_OK);
                    finishActivityWithAnim();
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
