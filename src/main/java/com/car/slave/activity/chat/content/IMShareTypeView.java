/*
 * Shows one shared-content chat message (sender avatar, time, two text lines and a thumbnail) and
 * lets the user share it to the moments circle. setMsg stores the message and calls loadData,
 * which fills the text views and starts two Volley image loads. Each load first cancels any
 * request still pending from an earlier message, so a late reply cannot paint an old image. The
 * thumbnail bitmap kept in responseBitmap is reused as the share image. A circle click reports the
 * share attempt with loadShare and, if UmengShareUtil reports success, reports it again with
 * loadShareSuccess.
 */
package com.car.slave.activity.chat.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.model.user.IMShareTypeMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.im.util.IMSendUtil;
import com.car.slave.request.ShareRequest;
import com.car.slave.request.ShareSuccessRequest;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.util.UmengShareUtil;

/**
 * @describe 分享类型的消息视图
 */
public class IMShareTypeView extends CzlBaseView {

    /**
     * Holds the pending avatar load so setIcon can cancel it when a new message is bound.
     */
    private ImageView serviceIcon;
    private ImageLoader.ImageContainer serviceIconRequest;
    private TextView time;
    private TextView title;
    private TextView content;
    private ImageView sharePic;
    private RelativeLayout circle;

    private IMShareTypeMessage msg;
    /**
     * Last thumbnail bitmap received; null until the thumbnail arrives or when the message has no
     * thumb, and passed as-is to the share call.
     */
    private Bitmap responseBitmap;
    /**
     * Holds the pending thumbnail load so showSharePic can cancel it before starting a new one.
     */
    private ImageLoader.ImageContainer sharePicRequest;

    public IMShareTypeView(CzlBaseActivity activity) {
        super(activity);
        this.init(R.layout.im_view_share_type);
    }

    /**
     * The cast throws ClassCastException if the message is not an IMShareTypeMessage; every call
     * rebinds all views to the new message.
     */
    public void setMsg(IMUserMessage msg) {
        this.msg = (IMShareTypeMessage) msg;
        this.loadData();
    }

    @Override
    public void initView() {
        this.serviceIcon = (ImageView) this.findViewById(R.id.icon);
        this.time = (TextView) this.findViewById(R.id.text_time);
        this.title = (TextView) this.findViewById(R.id.title);
        this.content = (TextView) this.findViewById(R.id.content);
        this.sharePic = (ImageView) this.findViewById(R.id.share_pic);
        this.circle = (RelativeLayout) this.findViewById(R.id.circle);
    }

    @Override
    public void initViewData() {

    }

    @Override
    public void initViewListener() {
        // The share reads msg and responseBitmap at click time, so setMsg must have been called
        // first, and the image may be null if the thumbnail has not loaded yet.
        this.circle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                IMShareTypeView.this.loadShare("3");
                IMSendUtil.sharePyq(IMShareTypeView.this.getActivity(), IMShareTypeView.this.msg.messageId, IMShareTypeView.this.msg.title);
                UmengShareUtil.getInstance().shareWeiXinCircle(IMShareTypeView.this.getActivity(), IMShareTypeView.this.msg.title, IMShareTypeView.this.msg.tips, IMShareTypeView.this.msg.url, IMShareTypeView.this.responseBitmap, new UmengShareUtil.ShareResultListener() {

                    @Override
                    public void result(boolean success) {
                        if (success) {
                            // Only a reported success sends the second report; a failed or
                            // cancelled share sends nothing more.
                            IMShareTypeView.this.loadShareSuccess("0");
                        }
                    }
                });
            }
        });
    }

    public void loadData() {
        this.setIcon();
        this.time.setText(CommonUtil.getFormatedDateTime(Long.valueOf(this.msg.createTime)));
        // The title view shows the message's tips and the content view shows its title.
        this.title.setText(this.msg.tips);
        this.content.setText(this.msg.title);
        this.showSharePic();
    }

    private void showSharePic() {
        // Cleared first so that a share made before the new thumbnail arrives does not use the
        // previous message's picture.
        this.responseBitmap = null;
        if (this.sharePicRequest != null) {
            this.sharePicRequest.cancelRequest();
            this.sharePicRequest = null;
        }
        // Placeholder is shown at once, so the view never keeps the previous message's picture
        // while the new one loads.
        this.sharePic.setImageResource(R.drawable.ic_launcher);
        if (TextUtils.isEmpty(this.msg.thumb)) {
            this.sharePic.setImageResource(R.drawable.ic_launcher);
        } else {
            this.sharePicRequest = CzlApplication.getInstance().imageLoader.get(this.msg.thumb, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    IMShareTypeView.this.sharePic.setImageResource(R.drawable.ic_launcher);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley can call this at once with a null bitmap when the image is not cached
                    // and again later with the bitmap; the null check keeps the placeholder in the
                    // first case.
                    IMShareTypeView.this.responseBitmap = response.getBitmap();
                    if (IMShareTypeView.this.responseBitmap != null) {
                        IMShareTypeView.this.sharePic.setImageBitmap(IMShareTypeView.this.responseBitmap);
                    }
                }
            });
        }
    }

    private void setIcon() {
        if (this.serviceIconRequest != null) {
            this.serviceIconRequest.cancelRequest();
            this.serviceIconRequest = null;
        }
        if (TextUtils.isEmpty(this.msg.serivceAvatar)) {
            this.serviceIcon.setImageResource(R.drawable.service_default_pic);
        } else {
            this.serviceIconRequest = CzlApplication.getInstance().imageLoader.get(this.msg.serivceAvatar, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    IMShareTypeView.this.serviceIcon.setImageResource(R.drawable.service_default_pic);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    if (responseBitmap != null) {
                        // Crops the avatar to a circle sized to the icon's layout width.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(IMShareTypeView.this.getActivity(), IMShareTypeView.this.serviceIcon.getLayoutParams().width, responseBitmap, "CHAT");
                        IMShareTypeView.this.serviceIcon.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    protected void loadShare(String tag) {
        String user_id;
        // Logged-out users are reported with an empty user_id rather than skipping the request.
        if (!UserPreferences.getInstance().isLogined(this.getActivity())) {
            user_id = "";
        } else {
            user_id = UserPreferences.getInstance().getUser(this.getActivity()).user_id;
        }
        // The third argument is the constant "3", and tag is the caller's value ("3" from the
        // circle click); the server reply is ignored.
        ShareRequest request = new ShareRequest(this.getActivity(), user_id, this.msg.shareId, "3", tag);
        request.start(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, null);
    }

    protected void loadShareSuccess(String tag) {
        String user_id;
        if (!UserPreferences.getInstance().isLogined(this.getActivity())) {
            user_id = "";
        } else {
            user_id = UserPreferences.getInstance().getUser(this.getActivity()).user_id;
        }
        // Same arguments as loadShare but a different request type, sent only after a successful
        // share with tag "0".
        ShareSuccessRequest request = new ShareSuccessRequest(this.getActivity(), user_id, this.msg.shareId, "3", tag);
        request.start(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, null);
    }
}
