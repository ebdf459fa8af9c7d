package com.car.slave.view.extra.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.model.CommentH5;
import com.car.slave.model.Share;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/*
 * Webview页面
 */
public class CZLWebView extends Fragment {

    private WebView webView;
    private LinearLayout errorLayout;
    private WebViewLoadListener callback;
    private ImageView reload;
    private String url;
    /**
     * Set to true after a load error and cleared when reload is pressed; while it is true,
     * onPageStarted leaves the error panel showing.
     */
    private boolean tag;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here at attach time, not later
            // when a callback is needed.
            callback = (WebViewLoadListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implements WebViewLoadListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.czl_webview, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up before setupWebview and setupListener run, because both methods
        // use them.
        webView = (WebView) getView().findViewById(R.id.webView);
        errorLayout = (LinearLayout) getView().findViewById(R.id.errorLayout);
        reload = (ImageView) getView().findViewById(R.id.reload);
        setupWebview();
        setupListener();
    }

    /**
     * This only stores the address; the page is loaded in setupWebview. A later call changes
     * nothing on screen until the reload button finds no current page.
     */
    public void loadUrl(String url) {
        this.url = url;
    }

    /**
     * webView is set only in onActivityCreated, so calling this or goBack earlier throws
     * NullPointerException.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    private void setupWebview() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings mWebSettings = webView.getSettings();
        // LOAD_NO_CACHE makes every load fetch from the network, so pages always show server-side
        // changes.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        // Below API 19, automatic image loading starts off so text can render first;
        // onPageFinished turns it back on.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebSettings.setLoadsImagesAutomatically(true);
        } else {
            mWebSettings.setLoadsImagesAutomatically(false);
        }
        webView.loadUrl(url);
    }

    private void setupListener() {
        reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the error flag lets onPageStarted for this new load hide the error
                // panel again.
                tag = false;
                // When no page was ever loaded, reload() has nothing to repeat, so the stored url
                // is loaded instead.
                if (webView.getUrl() == null) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The panel is hidden only when no error has been flagged since the last reload click.
            if (errorLayout.getVisibility() == View.VISIBLE && !tag) {
                errorLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("url==========>>" + url);
            // A custom-scheme link from a page on another host is dropped: returning true stops
            // the load and no callback runs.
            if (!isTrustedPage(view) && (url.startsWith("share://") || url.startsWith("chat://")
                    || url.startsWith("comment://") || url.startsWith("delete://"))) {
                return true;
            }
            if (url.startsWith("share://")) {
                showShareView(url);
            } else if (url.startsWith("chat://")) {
                // 聊天链接
                toChartActivity();
            } else if(url.startsWith("comment://")){
                //评论问题
                replayComment(url);
            } else if(url.startsWith("delete://")){
                //删除评论
                deleteComment(url);
            } else {
                // Ordinary links load in this same view, and returning true tells the WebView it
                // has been handled.
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This turns images back on after the first finished page on older APIs and does
            // nothing once they are already on.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            webView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            // Setting the flag keeps later onPageStarted calls from hiding the error panel until
            // the user presses reload.
            tag = true;
        }

    }

    public void replayComment(String url) {
        CommentH5 msg = stringToComment(url);
        if (callback != null) {
            callback.loadReplay(msg);
        }
    }

    public void deleteComment(String url){
        CommentH5 msg =  stringToDelete(url);
        if (callback != null) {
            callback.delete(msg.replyId);
        }
    }

    /**
     * 分享链接
     */
    public void showShareView(String url) {
        Share share = stringToShare(url);
        if (callback != null) {
            callback.shareH5(share);
        }
    }

    public void reloading() {
        webView.reload();
    }

    /**
     * Compares, case-insensitively, the host of the page now shown with the host of the stored
     * url, so different paths on the same host pass. It returns false when either address is null
     * or the stored url has no host.
     */
    private boolean isTrustedPage(WebView view) {
        String current = view.getUrl();
        if (current == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Each page title received is passed straight to the host activity.
            callback.title(title);
        }
    }

    private CommentH5 stringToComment(String val) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Everything after the scheme is split on "&", and each part is split on "=". A part
            // with no "=" maps to "", and a value that itself holds "=" keeps only the text before
            // its next "=". Later duplicate keys overwrite earlier ones.
            String[] splitQuestion = val.split("comment://")[1].split("&");
            for (int i = 0; i < splitQuestion.length; i++) {
                String[] m = splitQuestion[i].split("=");
                if (m.length <= 1) {
                    map.put(m[0], "");
                } else {
                    // URLDecoder turns "+" into a space and %XX escapes into UTF-8 characters.
                    map.put(m[0], URLDecoder.decode(m[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        // A key missing from the link gives null for that field.
        String id = map.get("id");
        String replay = map.get("user_id");
        String nickName = map.get("nickname");
        return new CommentH5(id, replay,nickName);
    }
    
    private CommentH5 stringToDelete(String val) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String[] splitQuestion = val.split("delete://")[1].split("&");
            for (int i = 0; i < splitQuestion.length; i++) {
                String[] m = splitQuestion[i].split("=");
                if (m.length <= 1) {
                    map.put(m[0], "");
                } else {
                    map.put(m[0], URLDecoder.decode(m[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        String replay = map.get("id");
        return new CommentH5(replay);
    }

    /**
     * Reads title, content, url, from_type, share_channels and from_id with the same key=value
     * parsing as stringToComment; any missing key becomes null.
     */
    private Share stringToShare(String val) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            String[] splitQuestion = val.split("share://")[1].split("&");
            for (int i = 0; i < splitQuestion.length; i++) {
                String[] m = splitQuestion[i].split("=");
                if (m.length <= 1) {
                    map.put(m[0], "");
                } else {
                    map.put(m[0], URLDecoder.decode(m[1], "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        String title = map.get("title");
        String content = map.get("content");
        String url = map.get("url");
        String from = map.get("from_type");
        String channels = map.get("share_channels");
        String typeId = map.get("from_id");
        return new Share(title, content, url, from, channels, typeId);
    }

    /**
     * Opens ChatActivity with the host's animated start and then finishes the host, which must be
     * a CzlBaseActivity or the cast throws ClassCastException.
     */
    private void toChartActivity() {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        ((CzlBaseActivity) getActivity()).startActivityWithAnim(intent);
        ((CzlBaseActivity) getActivity()).finish();
    }

    /**
     * The host activity receives page titles, parsed share requests, comment reply targets and
     * comment ids to delete.
     */
    public interface WebViewLoadListener {
        public void title(String title);

        public void shareH5(Share share);

        public void loadReplay(CommentH5 msg);

        public void delete(String id);
    }

}
