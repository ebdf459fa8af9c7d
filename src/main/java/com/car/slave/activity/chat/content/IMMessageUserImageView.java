/*
 * Renders one image message sent by the local user. setMsg stores the message and calls loadData,
 * which loads the avatar, writes the time, sizes the picture box from the screen width, and then
 * shows either a local file or a remote image. The send-status indicators are only updated through
 * showPicture, so they change once a bitmap is ready or a remote load fails. Tapping the picture
 * opens a full preview, and tapping the failure icon asks the hosting ChatActivity to resend the
 * message.
 */
package com.car.slave.activity.chat.content;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMImageMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;
import com.car.slave.view.PopViewImage;

/**
 * 用户显示的是我发送的图片封装类
 */
public class IMMessageUserImageView extends CzlBaseView {


    private ImageView sendPic;

    private RelativeLayout sendLayout;

    private ImageView msgStatus;

    private ProgressBar mBar;

    private IMImageMessage msg;

    /**
     * Pending remote picture load; loadData cancels it before starting a new one so a late
     * response for an earlier message cannot replace the current picture.
     */
    private ImageLoader.ImageContainer picRequest;

    private TextView imageTime;

    private ImageView userIcon;


    public IMMessageUserImageView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.im_view_message_user_image);
    }


    public void setMsg(IMUserMessage msg) {
        // Requires an IMImageMessage; other subtypes throw ClassCastException.
        this.msg = (IMImageMessage) msg;
        loadData();
    }

    @Override
    public void initView() {
        sendLayout = (RelativeLayout) findViewById(R.id.content_pic_rl);
        mBar = (ProgressBar) findViewById(R.id.progress_bar);
        userIcon = (ImageView) findViewById(R.id.icon);
        sendPic = (ImageView) findViewById(R.id.content_pic);
        msgStatus = (ImageView) findViewById(R.id.fail);
        imageTime = (TextView) findViewById(R.id.image_time);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        // 设置图片大图预览
        sendPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMImageMessage imageMsg = msg;
                PopViewImage pop;
                // The preview prefers the remote URL whenever it is non-null and falls back to the
                // local path. This is the reverse of the order loadData uses to choose what to
                // display.
                if (imageMsg.imageFileUrl != null) {
                    pop = new PopViewImage(getActivity(), PopViewImage.ImageType.URL, imageMsg.imageFileUrl);
                } else {
                    pop = new PopViewImage(getActivity(), PopViewImage.ImageType.FILE, imageMsg.imageFilePath);
                }
                pop.showPop();
            }
        });


        // Resending requires the hosting activity to be a ChatActivity, otherwise the cast throws;
        // the whole message object is handed over.
        msgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatActivity)getActivity()).resendMessage(msg);
            }
        });
    }

    public void loadData() {
        setIcon();
        String dataTime = CommonUtil.getFormatedDateTime(msg.createTime);
        imageTime.setText(dataTime);
        // The box is half the screen width wide and two thirds of that high, e.g. a
        // 1080-pixel-wide screen gives 540 by 360.
        int picWidth = CommonUtil.getPixelsWidth(getActivity()) / 2;
        final DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        sendLayout.setVisibility(View.VISIBLE);
        sendLayout.setLayoutParams(new RelativeLayout.LayoutParams(CommonUtil.getPixelsWidth(getActivity()) / 2,
                picWidth * 2 / 3));
        // A placeholder is shown at once so that the previous message's picture does not stay
        // visible while the new one loads.
        sendPic.setImageResource(R.drawable.chart_default_icon);
        String uri;
        // A non-empty local path wins over the URL, so a message that has both is read from disk.
        if (!TextUtils.isEmpty(msg.imageFilePath)) {
            uri = msg.imageFilePath;
        } else {
            uri = msg.imageFileUrl;
        }
        if (picRequest != null) {
            picRequest.cancelRequest();
            picRequest = null;
        }
        if (!TextUtils.isEmpty(msg.imageFilePath)) {
            // Local files are decoded synchronously here and scaled against the display metrics,
            // so the status views are updated right away.
            Bitmap bitmap = BitmapUtil.manageLocatBitmap(uri, dm);
            showPicture(bitmap);
        } else {
            // Remote images go through the shared Volley ImageLoader, which decodes them no larger
            // than the screen's pixel width and height.
            picRequest = CzlApplication.getInstance().imageLoader.get(uri, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    // Volley can first call onResponse with a null bitmap while the request is
                    // still running; that call is skipped, and the later call with the bitmap
                    // shows the picture.
                    if (bitmap != null) {
                        Bitmap newBitmap = BitmapUtil.manageUrlBitmap(bitmap, dm);
                        showPicture(newBitmap);
                    }
                }

                // On failure the status views are applied and the placeholder is put back.
                @Override
                public void onErrorResponse(VolleyError error) {
                    showPicture(null);
                    sendPic.setImageResource(R.drawable.chart_default_icon);
                }
            }, dm.widthPixels, dm.heightPixels);
        }
    }

    private void setIcon() {
        String avatarUrl = msg.userAvatar;

        // Null or empty avatar URLs use the default user icon without making a request; a failed
        // load also falls back to it.
        if (avatarUrl != null && !TextUtils.isEmpty(avatarUrl)){
            CzlApplication.getInstance().imageLoader.get(avatarUrl, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    if(null != responseBitmap){
                        // The circle diameter is taken from the icon's layout width, so the layout
                        // must give the icon a fixed width.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(),
                                userIcon.getLayoutParams().width, responseBitmap,
                                "CHAT");
                        userIcon.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    userIcon.setImageResource(R.drawable.user_default_icon);
                }
            });
        } else{
            userIcon.setImageResource(R.drawable.user_default_icon);
        }
    }

    /**
     * The send status is applied once a bitmap is ready. Local files reach here
     * synchronously, remote ones when the load succeeds or fails.
     */
    private void showPicture(Bitmap bm){
        // 图片发送状态
        if(msg.sentStatus == IMUserMessage.STATUS_SENDING){
            // Sending shows the progress bar, arrived hides both indicators, and failure shows the
            // tappable failure icon. Any other status leaves both views as they were.
            msgStatus.setVisibility(View.GONE);
            mBar.setVisibility(View.VISIBLE);
        } else if(msg.sentStatus == IMUserMessage.STATUS_ARRIVED){
            mBar.setVisibility(View.GONE);
            msgStatus.setVisibility(View.GONE);
        } else if(msg.sentStatus == IMUserMessage.STATUS_FAILURE){
            msgStatus.setVisibility(View.VISIBLE);
            mBar.setVisibility(View.GONE);
        }

        // bm is null after a failed remote load; the caller then sets the placeholder straight
        // after this call.
        sendPic.setImageBitmap(bm);
    }
}
