/*
 * Renders one incoming text message from the service side. setMsg stores the message and calls
 * loadData, which fills in the avatar, the text and the timestamp using the child views that
 * initView looked up. The avatar comes from the application's shared Volley ImageLoader and is
 * cropped to a circle. The default picture is used when there is no URL or the load fails. A long
 * press on the text copies it to the clipboard. The pending avatar request is kept in a field so
 * that a later setMsg can cancel it before starting its own.
 */
package com.car.slave.activity.chat.content;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.util.SmileUtils;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;

/**
 * 服务端的文字消息封装类
 */
public class IMMessageServerTextView extends CzlBaseView {

    private TextView receiverContent;

    private IMTextMessage msg;

    private TextView textTime;

    private ImageView serviceIcon;
    /**
     * Handle of the avatar load in flight; loadIcon cancels it so a response for an earlier
     * message cannot overwrite the icon of the current one.
     */
    private ImageLoader.ImageContainer serviceIconRequest;

    public IMMessageServerTextView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.im_view_message_server_text);
    }


    public void setMsg(IMUserMessage msg) {
        // The cast requires an IMTextMessage; any other IMUserMessage subtype throws
        // ClassCastException here.
        this.msg = (IMTextMessage) msg;
        loadData();
    }


    @Override
    public void initView() {

        textTime = (TextView) findViewById(R.id.text_time);
        receiverContent = (TextView) findViewById(R.id.content_text);
        serviceIcon = (ImageView) findViewById(R.id.icon);

    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        // 长按拷贝内容
        receiverContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the text as displayed, after loadData's marker stripping and
                // hideStringPhone processing, not the raw message content.
                cmb.setText(receiverContent.getText().toString());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT)
                        .show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
    }

    private void loadData() {
        // 加载头像
        loadIcon();
        // Removes every occurrence of the two markers independently and keeps the text between
        // them, e.g. "<(abc)>" becomes "abc".
        String val = msg.messageContent.replace("<(", "").replace(")>", "");
        val = CommonUtil.hideStringPhone(val);
        // Smiley spans are built last, on the already processed string, so their positions match
        // the text that is shown.
        Spannable span = SmileUtils.getSmiledText(getActivity(), val);
        receiverContent.setVisibility(View.VISIBLE);
        receiverContent.setText(span, TextView.BufferType.SPANNABLE);
        textTime.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
    }

    private void loadIcon(){
        if (serviceIconRequest != null) {
            // Cancelling before the new load starts means the old listener is not notified, so it
            // cannot set the icon after this one.
            serviceIconRequest.cancelRequest();
            serviceIconRequest = null;
        }
        if(TextUtils.isEmpty(msg.serivceAvatar)){
            serviceIcon.setImageResource(R.drawable.service_default_pic);
        } else{
            serviceIconRequest = CzlApplication.getInstance().imageLoader.get(msg.serivceAvatar, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    // Volley can first call onResponse with a null bitmap while the request is
                    // still running; that call is skipped, and the later call with the bitmap sets
                    // the icon.
                    if(null != responseBitmap){
                        // The circle diameter is taken from the icon's layout width, so the layout
                        // must give the icon a fixed width.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(getActivity(),
                                serviceIcon.getLayoutParams().width, responseBitmap,
                                "CHAT");
                        serviceIcon.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    serviceIcon.setImageResource(R.drawable.service_default_pic);
                }
            });
        }
    }
}
