/*
 * Renders one text message sent by the local user. setMsg stores the message and calls loadData,
 * which loads the avatar, sets the sending, arrived or failed indicator, and fills in the text and
 * the time. Unlike the image view, the status is applied at once rather than after a load
 * completes. A long press copies the shown text to the clipboard, and a tap on the failure icon
 * asks the hosting ChatActivity to resend the message.
 */
package com.car.slave.activity.chat.content;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.util.SmileUtils;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMTextMessage;
import com.car.slave.im.model.user.IMUserMessage;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;

/**
 * 显示用户文字消息，也就是我发给别人的消息的文字封装类
 */
public class IMMessageUserTextView extends CzlBaseView {

    private TextView sendContent;

    private ImageView msgStatus;

    private ProgressBar mBar;

    private IMTextMessage msg;

    private TextView textTime;

    private ImageView userIcon;


    public IMMessageUserTextView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.im_view_message_user_text);
    }


    public void setMsg(IMUserMessage msg) {
        // Requires an IMTextMessage; any other subtype throws ClassCastException.
        this.msg = (IMTextMessage) msg;
        loadData();
    }

    @Override
    public void initView() {
        mBar = (ProgressBar) findViewById(R.id.progress_bar);
        sendContent = (TextView) findViewById(R.id.content_text);
        textTime = (TextView) findViewById(R.id.text_time);
        msgStatus = (ImageView) findViewById(R.id.fail);
        userIcon = (ImageView) findViewById(R.id.icon);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        // 长按拷贝内容
        sendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the displayed text, which is the content after hideStringPhone, not the
                // raw message.
                cmb.setText(sendContent.getText().toString());
                Toast.makeText(getActivity(), "复制成功", Toast.LENGTH_SHORT)
                        .show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        // The failure icon is only visible for failed messages; the cast requires the hosting
        // activity to be a ChatActivity.
        msgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatActivity)getActivity()).resendMessage(msg);
            }
        });

    }

    public void loadData() {
        setIcon();
        // 消息发送状态
        if(msg.sentStatus == IMUserMessage.STATUS_SENDING){
            // Status is applied before the text is set; a status other than sending, arrived or
            // failure leaves both indicators unchanged.
            msgStatus.setVisibility(View.GONE);
            mBar.setVisibility(View.VISIBLE);
        } else if(msg.sentStatus == IMUserMessage.STATUS_ARRIVED){
            mBar.setVisibility(View.GONE);
            msgStatus.setVisibility(View.GONE);
        } else if(msg.sentStatus == IMUserMessage.STATUS_FAILURE){
            mBar.setVisibility(View.GONE);
            msgStatus.setVisibility(View.VISIBLE);
        }
        // Unlike the server text view, no markers are stripped here; the content only goes through
        // hideStringPhone before smiley spans are built on the result.
        String val = CommonUtil.hideStringPhone(msg.messageContent);
        Spannable span = SmileUtils.getSmiledText(getActivity(),val);
        sendContent.setVisibility(View.VISIBLE);
        sendContent.setText(span, TextView.BufferType.SPANNABLE);
        textTime.setText(CommonUtil.getFormatedDateTime(Long.valueOf(msg.createTime)));
    }

    private void setIcon() {
        String avatarUrl = msg.userAvatar;
        // Null or empty URLs go straight to the default icon without making a request; a failed
        // load also falls back to it.
        if(avatarUrl != null && !TextUtils.isEmpty(avatarUrl)){
            CzlApplication.getInstance().imageLoader.get(avatarUrl, new ImageLoader.ImageListener() {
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
}
