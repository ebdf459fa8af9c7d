/*
 * Lets the user held in UserPreferences rate a merchant with stars and an optional text comment,
 * then posts the review to the server. The merchant arrives as a serialized MerchantDetail under
 * the "merchantDetail" extra. Its id goes, with the star count, the comment and the user id, into
 * a POST to the addMerchantComment endpoint. The StarView's callback keeps a label in step with
 * the rating, and validate blocks submission until a star is chosen. A successful reply sets
 * RESULT_OK and closes the screen.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.model.MerchantDetail;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.widget.StarView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 商家评论
 */
public class MerchantCommentActivity extends AbstractActivity {

    private ImageView mBack;
    private StarView  mStarView;
    private TextView  mStarName;
    private EditText  mComment;
    private Button    mSubmit;

    /**
     * Read once in initData; only its id is used when submitting.
     */
    private MerchantDetail merchant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_comment);
        init();
    }

    @Override
    public void initData() {
        merchant = (MerchantDetail) getIntent().getSerializableExtra("merchantDetail");
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mStarView = (StarView) findViewById(R.id.starView);
        mStarName = (TextView) findViewById(R.id.starName);
        mComment = (EditText) findViewById(R.id.comment);
        mSubmit = (Button) findViewById(R.id.submit);
    }

    @Override
    public void initViewData() {
        // Enables touch input on the star view so the rating can be chosen on this screen.
        mStarView.setCanTouch(true);
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mStarView.setStarCallback(new StarView.StarCallback() {
            @Override
            public void invoke(int curStar) {
                // The label shows the current count followed by 星, so 3 stars gives "3星".
                mStarName.setText(curStar + "星");
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the star count is checked; an empty comment is sent as an empty string.
                if (validate()) {
                    int star = mStarView.getSelectCount();
                    String content = mComment.getText().toString();
                    String userId = UserPreferences.getInstance().getUser(MerchantCommentActivity.this).userId;
                    addMerchantComment(MerchantCommentActivity.this, merchant.id, String.valueOf(star), content, userId);
                }
            }
        });
    }

    /**
     * Returns false and shows a toast when no star is selected, true otherwise.
     */
    private boolean validate() {
        boolean isPass = false;
        if (mStarView.getSelectCount() == 0) {
            Toast.makeText(this, "您还没有为星级评分", Toast.LENGTH_SHORT).show();
        } else {
            isPass = true;
        }
        return isPass;
    }

    private void addMerchantComment(final Context context, String merchantId, String star, String content, String userId) {
        String url = Constant.host() + "addMerchantComment";
        // TreeMap keeps its keys sorted, so the four parameters are held as content, merchant_id,
        // star, user_id whatever order they are put in.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("merchant_id", merchantId);
        params.put("star", star);
        params.put("content", content);
        params.put("user_id", userId);

        // The url is passed as the target, and the POST body is built separately by
        // RequestUtil.getRequestPostParams from the url and the params.
        ZJSONRequest request = new ZJSONRequest(context, url, RequestUtil.getRequestPostParams(url, params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("评论商家%s", response.toString());
                // On a reply not judged successful the screen stays open with the rating and text
                // intact, so the user can submit again.
                if (ParserJsonUtil.isSuccess(MerchantCommentActivity.this, response)) {
                    Toast.makeText(context, "谢谢你的点评", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finishActivityWithAnim();
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }
}
