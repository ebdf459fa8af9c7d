/*
 * Shows an H5 page opened from the personal collection area in a web-view fragment, with a comment
 * box, a collect toggle and a share button. The intent extras "type", "id", "url" and "data" drive
 * the page load and every request. Collect state is shown by which of two icons is visible, and
 * each collect response swaps them. The fragment calls back into loadReplay, delete and shareH5.
 * The reply and delete callbacks here do nothing, so the page is reloaded only after a comment is
 * sent.
 */
package com.car.slave.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.homepage.DeleteCommentView;
import com.car.slave.activity.homepage.QuestionCommentedFragment;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.CollectH5;
import com.car.slave.model.CommentH5;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.model.Share;
import com.car.slave.model.User;
import com.car.slave.request.AddCommentRequest;
import com.car.slave.request.CollectH5Request;
import com.car.slave.request.CollectQuestionRequest;
import com.car.slave.request.CollectRequest;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;
import com.car.slave.view.extra.webview.CZLWebView;
import com.car.slave.view.extra.webview.CZLWebViewShare;
import com.car.slave.view.extra.webview.H5UrlUtil;

public class CollectionWebViewActivity extends CzlBaseActivity implements CZLWebView.WebViewLoadListener, QuestionCommentedFragment.refurbishCallBack, DeleteCommentView.CallBack {
    private CZLWebView czlWebview;
    /**
     * Toggles between the shortcut layout and the send button depending on whether the trimmed
     * text is empty; there is no length warning, so long text is left to the server.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!"".equals(chatContent.getText().toString().trim())) {
                csLayout.setVisibility(View.GONE);
                sendBtn.setVisibility(View.VISIBLE);
            } else {
                csLayout.setVisibility(View.VISIBLE);
                sendBtn.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Filled in initViewData; the request methods read the "type" extra again instead of using
     * this field.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();
    }

    private EditText chatContent;
    private ImageView collect, noCollect;
    private ImageView share;
    private Button sendBtn;
    private LinearLayout csLayout;

    private RelativeLayout delect_layout;

    @Override
    public void initView() {
        // The web view is a fragment found in the layout, so it must exist in activity_web_view
        // before loadUrl is called.
        czlWebview = (CZLWebView) getSupportFragmentManager().findFragmentById(R.id.czlWebview);
        chatContent = (EditText) findViewById(R.id.chatContent);
        csLayout = (LinearLayout) findViewById(R.id.cs_layout);
        sendBtn = (Button) findViewById(R.id.sendMessage);
        collect = (ImageView) findViewById(R.id.collected);
        noCollect = (ImageView) findViewById(R.id.no_collect);
        share = (ImageView) findViewById(R.id.share);//分享
        delect_layout = (RelativeLayout) findViewById(R.id.delect_layout);
        chatContent.addTextChangedListener(watcher);
    }

    @Override
    public void initViewData() {
        type = getIntent().getStringExtra("type");
        //判断是否是活动,活动不显示评论框
        if ("promotion".equals(type)) {
            delect_layout.setVisibility(View.GONE);
        } else {
            delect_layout.setVisibility(View.VISIBLE);
        }
        // When logged in, the collect state is always fetched, even if the "id" extra is null, in
        // which case the request carries a null id.
        if (!UserPreferences.getInstance().isLogined(this)) {
            noCollect.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        } else {
            loadCollectTag();
        }
        String shareUrl = getIntent().getStringExtra("url");
        // The "url" extra is passed through H5UrlUtil.urlAppendParameter before loading; the
        // shared link comes from the "data" extra, not from this value.
        String url = H5UrlUtil.urlAppendParameter(this, shareUrl);
        czlWebview.loadUrl(url);
    }

    @Override
    public void initViewListener() {
        // Reads the stored user without a login check. The collected icon becomes visible only
        // through responses to requests made while logged in.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQuestionCollect();
            }
        });

        noCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap goes to the login screen and is not replayed afterwards.
                if (!UserPreferences.getInstance().isLogined(CollectionWebViewActivity.this)) {
                    Intent intent = new Intent(CollectionWebViewActivity.this, LoginActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    collectQuestionDetail();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login, and the typed text stays in the box.
                if (!UserPreferences.getInstance().isLogined(CollectionWebViewActivity.this)) {
                    Intent intent = new Intent(CollectionWebViewActivity.this, LoginActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    loadComment();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "id" read here is not used by the share call; loadShare reads the extra
                // again itself.
                HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) getIntent().getSerializableExtra("data");
                String id = getIntent().getStringExtra("id");
                // 友盟分享 到微信朋友圈
                loadShare("3");
                UmengShareUtil.getInstance().shareWeiXinCircle(CollectionWebViewActivity.this, data.introduction, "车知了", data.url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener()
                {
                    @Override
                    public void result(boolean result) {
                        if (result){
                            loadShareSuccess("0");
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the same CollectQuestionRequest as collectQuestionDetail, built from user id, id and
     * type. On success, shows the not-collected icon; with a null error listener, a failure leaves
     * the icons unchanged.
     */
    protected void cancelQuestionCollect() {
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");

        CollectQuestionRequest request = new CollectQuestionRequest(this, userId, id, type);
        request.start("取消收藏", new Response.Listener<CollectRequest>() {
            @Override
            public void onResponse(CollectRequest response) {
                noCollect.setVisibility(View.VISIBLE);
                collect.setVisibility(View.GONE);
                Toast.makeText(CollectionWebViewActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * On success, shows the collected icon; the UI does not change until the response arrives.
     */
    protected void collectQuestionDetail() {
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");

        CollectQuestionRequest request = new CollectQuestionRequest(this, userId, id, type);
        request.start("正在收藏", new Response.Listener<CollectRequest>() {
            @Override
            public void onResponse(CollectRequest response) {
                noCollect.setVisibility(View.GONE);
                collect.setVisibility(View.VISIBLE);
                Toast.makeText(CollectionWebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Sends the untrimmed box text with an empty string as the second argument. On success it
     * reloads the page and leaves the typed text in the box, so the send button stays visible.
     */
    protected void loadComment() {
        String userId = UserPreferences.getInstance().getUser(this).user_id;
        String content = chatContent.getText().toString();
        String type = getIntent().getStringExtra("type");

        String id = getIntent().getStringExtra("id");
        AddCommentRequest request = new AddCommentRequest(this, "", userId, type, id, content);
        request.start("正在提交", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                czlWebview.reloading();
                Toast.makeText(CollectionWebViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Titles reported by the page are ignored.
     */
    @Override
    public void title(String val) {

    }

    /**
     * A true flag from the server shows the collected icon; false shows the not-collected one.
     */
    private void loadCollectTag() {
        User user = UserPreferences.getInstance().getUser(this);
        String type = getIntent().getStringExtra("type");
        String id = getIntent().getStringExtra("id");
        CollectH5Request request = new CollectH5Request(this, user.user_id, type, id);
        request.start(new Response.Listener<CollectH5>() {
            @Override
            public void onResponse(CollectH5 response) {
                if (response.flag) {
                    noCollect.setVisibility(View.GONE);
                    collect.setVisibility(View.VISIBLE);
                } else {
                    noCollect.setVisibility(View.VISIBLE);
                    collect.setVisibility(View.GONE);
                }
            }
        }, null);
    }

    /**
     * Opens the reply dialog with the comment id and reply id, an empty name and type fixed to
     * "article"; this activity receives its callbacks.
     */
    @Override
    public void loadReplay(CommentH5 msg) {
        QuestionCommentedFragment mEditNameDialog = new QuestionCommentedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",msg.id);//问答id or 文章id
        bundle.putString("qaid",msg.replyId);//问答跟回复id
        bundle.putString("name","");//用户name
        bundle.putString("type", "article");//类型

        mEditNameDialog.setArguments(bundle);
        mEditNameDialog.show(getSupportFragmentManager(), "CommentDialogFragment");
        mEditNameDialog.setmCallBack(this);
    }

    /**
     * Shows the delete popup at offset 0,0 over the whole window without hiding the keyboard
     * first.
     */
    @Override
    public void delete(String id) {
        DeleteCommentView popView = new DeleteCommentView(this,id);
        popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        popView.setmCallBack(this);
    }

    /**
     * Left empty, so after a reply is posted from the dialog the page is not reloaded.
     */
    @Override
    public void refurbish() {

    }

    /**
     * Empty as well, so a deleted comment stays on the page until it is reloaded by some other
     * path.
     */
    @Override
    public void refurbishList() {

    }

    @Override
    public void shareH5(Share share) {
        // Ignores a null share; otherwise the share popup covers the window.
        if (share != null) {
            CZLWebViewShare popView = new CZLWebViewShare(this, share);
            popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Uses an empty user id when logged out and a fixed type of "5"; the response is discarded.
     */
    protected void loadShare(String tag) {
        String user_id = "";
        if (!UserPreferences.getInstance().isLogined(this)) {
        } else {
            user_id = UserPreferences.getInstance().getUser(this).user_id;
        }
        String id = getIntent().getStringExtra("id");
        String type = "5";
        ShareRequest request = new ShareRequest(this, user_id, id, type, tag);
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null);
    }

    /**
     * Same request shape as loadShare, sent through ShareSuccessRequest after the share callback
     * reports success.
     */
    protected void loadShareSuccess(String tag) {
        String user_id = "";
        if (!UserPreferences.getInstance().isLogined(this)) {
        } else {
            user_id = UserPreferences.getInstance().getUser(this).user_id;
        }
        String id = getIntent().getStringExtra("id");
        String type = "5";
        ShareSuccessRequest request = new ShareSuccessRequest(this, user_id,id, type, tag);
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null);
    }

}
