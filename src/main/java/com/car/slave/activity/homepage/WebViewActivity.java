/*
 * Shows an H5 page in a web-view fragment, with a comment box, a collect toggle and a share button
 * around it. The intent extras "type", "id", "url" and "data" feed the page load and every server
 * request. Collect state is shown by which of two icons is visible, and each collect response
 * swaps them. The fragment calls back into loadReplay, delete and shareH5. The reply dialog and
 * delete popup call back into refurbish and refurbishList, which reload the page so new or removed
 * comments appear.
 */
package com.car.slave.activity.homepage;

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
import com.car.slave.application.SystemFunc;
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

public class WebViewActivity extends CzlBaseActivity implements CZLWebView.WebViewLoadListener, QuestionCommentedFragment.refurbishCallBack, DeleteCommentView.CallBack {
    private CZLWebView czlWebview;
    /**
     * Swaps the shortcut layout and the send button on every edit: text that is empty after
     * trimming, such as "   ", shows the layout and hides the button; any other text does the
     * reverse.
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
            // Only warns and does not cut the text; the toast repeats on each edit while the
            // trimmed length is 140 or more, so 140 characters already triggers it.
            if (chatContent.getText().toString().trim().length() >= 140) {
                Toast.makeText(WebViewActivity.this, "评论内容不能大于140个字", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Set from the "type" extra in initViewData; the request methods read the extra again into
     * locals of the same name rather than using this field.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        init();
    }

    private EditText chatContent;
    private ImageView collect, noCollect, share;
    private Button sendBtn;
    private LinearLayout csLayout;

    private RelativeLayout delect_layout;

    @Override
    public void initView() {
        // The web view is a fragment looked up in the inflated layout, so it must be present in
        // activity_web_view before initViewData calls loadUrl on it.
        czlWebview = (CZLWebView) getSupportFragmentManager().findFragmentById(R.id.czlWebview);
        chatContent = (EditText) findViewById(R.id.chatContent);
        csLayout = (LinearLayout) findViewById(R.id.cs_layout);
        sendBtn = (Button) findViewById(R.id.sendMessage);

        collect = (ImageView) findViewById(R.id.collected);
        noCollect = (ImageView) findViewById(R.id.no_collect);
        share = (ImageView) findViewById(R.id.share);
        delect_layout = (RelativeLayout) findViewById(R.id.delect_layout);
        chatContent.addTextChangedListener(watcher);
    }

    @Override
    public void initViewData() {
        type = getIntent().getStringExtra("type");
        //判断是否是活动,活动不显示评论框
        if ("promotion".equals(type)) {
            // Hides the comment area, including the collect and share icons if they sit inside it.
            delect_layout.setVisibility(View.GONE);
        } else {
            delect_layout.setVisibility(View.VISIBLE);
        }
        // When logged out, the not-collected icon is always shown. When logged in but no "id"
        // extra is present, neither branch runs and both icons keep their layout defaults.
        if (!UserPreferences.getInstance().isLogined(this)) {
            noCollect.setVisibility(View.VISIBLE);
            collect.setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("id") != null) {
            // 资讯、活动等旧版页面不带id，没有可问的收藏状态
            loadCollectTag();
        }
        String shareUrl = getIntent().getStringExtra("url");
        // The raw "url" extra goes through H5UrlUtil.urlAppendParameter before loading; the
        // "shareUrl" name is only local, and the shared link comes from the "data" extra instead.
        String url = H5UrlUtil.urlAppendParameter(this, shareUrl);
        System.out.println("url------======>>"+url);
        czlWebview.loadUrl(url);
    }

    @Override
    public void initViewListener() {
        // The collected icon is made visible only by responses to requests sent while logged in,
        // and this handler reads the stored user without a login check.
        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelQuestionCollect();
            }
        });

        noCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap only opens the login screen; the collect action is not replayed
                // after logging in, so the user must tap again.
                if (!UserPreferences.getInstance().isLogined(WebViewActivity.this)) {
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    collectQuestionDetail();
                }
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with collecting, a logged-out tap goes to login and the typed comment stays
                // in the box for a later send.
                if (!UserPreferences.getInstance().isLogined(WebViewActivity.this)) {
                    Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    loadComment();
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard before the share sheet opens.
                SystemFunc.hideKeyboard(WebViewActivity.this);
                // Builds the share from the serialized "data" extra, using its introduction, title
                // and share_url.
                HomeBaseMessage.HomeHot data = (HomeBaseMessage.HomeHot) getIntent().getSerializableExtra("data");
                // 友盟分享
                loadShare("3");
                UmengShareUtil.getInstance().shareWeiXinCircle(WebViewActivity.this, data.introduction, data.title, data.share_url, R.drawable.blue_share, new UmengShareUtil.ShareResultListener()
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
     * Builds the same CollectQuestionRequest from user id, id and type as collectQuestionDetail;
     * only the progress text and the success handler differ. The error listener is null, so a
     * failed request leaves both icons as they were.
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
                Toast.makeText(WebViewActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * On success, shows the collected icon and hides the other. Nothing changes in the UI until
     * the response arrives.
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
                Toast.makeText(WebViewActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    /**
     * Sends the box text untrimmed and passes an empty string as the request's second argument. On
     * success the page reloads so the new comment shows. Clearing the box then fires the watcher,
     * which brings back the shortcut layout.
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
                Toast.makeText(WebViewActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                czlWebview.reloading();
                chatContent.setText("");
            }
        }, null);
    }

    /**
     * Page titles reported by the web view are ignored.
     */
    @Override
    public void title(String val) {

    }

    /**
     * Asks the server whether this user has collected the item identified by "type" and "id"; a
     * true flag shows the collected icon, and false shows the not-collected one.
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
     * Opens the reply dialog with the comment's id, reply id and nickname, and always with type
     * "article". This activity is registered as its callback, so refurbish reloads the page after
     * a reply.
     */
    @Override
    public void loadReplay(CommentH5 msg) {
        QuestionCommentedFragment mEditNameDialog = new QuestionCommentedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id",msg.id);//问答id or 文章id
        bundle.putString("qaid",msg.replyId);//问答跟回复id
        bundle.putString("name",msg.nickname);//用户name
        bundle.putString("type", "article");//类型

        mEditNameDialog.setArguments(bundle);
        mEditNameDialog.show(getSupportFragmentManager(), "CommentDialogFragment");
        mEditNameDialog.setmCallBack(this);
    }

    /**
     * Hides the keyboard, then shows the delete popup over the whole window at offset 0,0; its
     * callback reloads the page through refurbishList.
     */
    @Override
    public void delete(String id) {
        SystemFunc.hideKeyboard(this);
        DeleteCommentView popView = new DeleteCommentView(this,id);
        popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        popView.setmCallBack(this);
    }

    /**
     * A null share from the page is ignored; otherwise the share popup covers the window.
     */
    @Override
    public void shareH5(Share share) {
        if (share != null) {
            CZLWebViewShare popView = new CZLWebViewShare(this, share);
            popView.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Called by the reply dialog; reloading the fragment refreshes the comment list inside the
     * page.
     */
    @Override
    public void refurbish() {
        czlWebview.reloading();
    }

    /**
     * Called by the delete popup after a comment is removed.
     */
    @Override
    public void refurbishList() {
        czlWebview.reloading();
    }

    /**
     * The user id stays empty when logged out, so the request is still sent anonymously. The type
     * is fixed at "5" whatever the "type" extra holds, and the response is ignored.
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
     * Built the same way as loadShare but sent through ShareSuccessRequest; it runs only after a
     * successful share.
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
