/*
 * Shows a full-screen translucent dialog that offers to share an IMShareTypeMessage to WeChat
 * Moments. onActivityCreated reads the message from the "share_circle_msg" argument and then binds
 * the views, fills them and sets the listeners, in that order, because each step uses fields set
 * by the one before. The thumbnail, loaded through the application's Volley ImageLoader, is kept
 * in responseBitmap and reused as the image of the share. A tap on the circle row reports the
 * share to the server, notifies through IMSendUtil and starts the Umeng share, and a positive
 * result is reported as a success. Cancel reports the cancellation and closes the dialog.
 */
package com.car.slave.activity.chat.function;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.model.user.IMShareTypeMessage;
import com.car.slave.im.util.IMSendUtil;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.UmengShareUtil;

public class IMShareCircleFragment extends DialogFragment {

    private RelativeLayout mCircle;
    private TextView title, content;
    private ImageView sharePic;
    private Button cancel;
    private Activity mActivity;

    private IMShareTypeMessage shareMsg;
    /**
     * Stays null until the thumbnail loads, so a share started earlier, or after a failed load,
     * passes a null image.
     */
    private Bitmap responseBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar);
        // Back presses and outside touches do not close the dialog; only the two buttons do.
        setCancelable(false);
        // Kept for loadShare and loadShareSuccess, which build their requests with it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_share_circle,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold an IMShareTypeMessage under this key; a missing key leaves
        // shareMsg null, and initViewData then throws.
        shareMsg = (IMShareTypeMessage) getArguments().getSerializable("share_circle_msg");
        initView();
        initViewData();
        initViewListener();

    }

    private void initView() {
        mCircle = (RelativeLayout) getView().findViewById(R.id.circle);
        title = (TextView) getView().findViewById(R.id.title);
        content = (TextView) getView().findViewById(R.id.content);
        sharePic = (ImageView) getView().findViewById(R.id.share_pic);
        cancel = (Button) getView().findViewById(R.id.cancel);
    }

    private void initViewData() {
        // The message's tips fill the title view, and its title fills the content view.
        title.setText(shareMsg.tips);
        content.setText(shareMsg.title);
        showSharePic();
    }

    private void initViewListener() {

        mCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Each tap reports type "3"; the success request reports "0", and only when the
                // Umeng callback reports true.
                loadShare("3");
                IMSendUtil.sharePyq(getActivity(), shareMsg.messageId, shareMsg.title);

                // 调用友盟的分享功能
                UmengShareUtil.getInstance().shareWeiXinCircle(getActivity(), shareMsg.title, shareMsg.tips, shareMsg.url, responseBitmap,
                        new UmengShareUtil.ShareResultListener() {
                            @Override
                            public void result(boolean shareResult) {
                                if (shareResult) {
                                    loadShareSuccess("0");
                                }
                            }
                        });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IMSendUtil.shareCancel(getActivity(), shareMsg.messageId, shareMsg.title);
                dismiss();
            }
        });
    }

    private void showSharePic() {
        // The launcher icon is the placeholder until a thumbnail arrives; an empty thumb URL keeps
        // it.
        sharePic.setImageResource(R.drawable.ic_launcher);
        if (TextUtils.isEmpty(shareMsg.thumb)) {
            sharePic.setImageResource(R.drawable.ic_launcher);
        } else {
            CzlApplication.getInstance().imageLoader.get(shareMsg.thumb,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response,
                                               boolean isImmediate) {
                            // Volley may call onResponse at once with a null bitmap when the image
                            // is not cached, and then again with the loaded bitmap; the null check
                            // keeps the placeholder in the first case.
                            responseBitmap = response.getBitmap();
                            if (responseBitmap != null) {
                                sharePic.setImageBitmap(responseBitmap);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            sharePic.setImageResource(R.drawable.ic_launcher);
                        }
                    });
        }
    }

    /**
     * The uid stays empty for a user who is not logged in. The request carries the message's
     * shareId, a fixed "3" and the given type, and it ignores the response and has no error
     * listener.
     */
    protected void loadShare(String type) {
        String uid = "";
        if (!UserPreferences.getInstance().isLogined(mActivity)) {
            uid = "";
        } else {
            uid = UserPreferences.getInstance().getUser(mActivity).user_id;
        }
        ShareRequest request = new ShareRequest(mActivity, uid, shareMsg.shareId, "3", type);
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null);
    }

    /**
     * Sends the same fields as loadShare, but through ShareSuccessRequest; it runs only from the
     * positive share callback.
     */
    protected void loadShareSuccess(String type) {
        String uid = "";
        if (!UserPreferences.getInstance().isLogined(mActivity)) {
            uid = "";
        } else {
            uid = UserPreferences.getInstance().getUser(mActivity).user_id;
        }
        ShareSuccessRequest request = new ShareSuccessRequest(mActivity, uid, shareMsg.shareId, "3", type);
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, null);
    }
}
