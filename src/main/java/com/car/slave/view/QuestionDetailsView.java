/*
 * Shows a customer-service card with nickname, level, realm and series text and an avatar. The
 * avatar is loaded through the application's shared Volley ImageLoader, or a built-in icon is used
 * when the card has no avatar address.
 */
package com.car.slave.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseView;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.im.model.user.IMUserMessage;

/**
 * 问题详情客服主页视图
 */
public class QuestionDetailsView extends CzlBaseView {

    private ImageView servicePic;
    private TextView serviceName;
    private TextView serviceTime;
    private TextView serviceCar;
    private TextView serviceField;

    public QuestionDetailsView(CzlBaseActivity activity) {
        super(activity);
        init(R.layout.view_question_details);
    }

    @Override
    public void initView() {
        servicePic = (ImageView) findViewById(R.id.service_pic);
        serviceName = (TextView) findViewById(R.id.service_name);
        serviceTime = (TextView) findViewById(R.id.service_time);
        serviceCar = (TextView) findViewById(R.id.service_car);
        serviceField = (TextView) findViewById(R.id.service_field);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {

    }

    /**
     * The cast throws ClassCastException if the message is any IMUserMessage other than an
     * IMServiceCardMessage.
     */
    public void setData(IMUserMessage message){
        IMServiceCardMessage  msg = (IMServiceCardMessage) message;
        serviceName.setText(msg.admin_nickname);
        serviceTime.setText(msg.admin_level);
        serviceCar.setText(msg.admin_realm);
        serviceField.setText(msg.admin_series);
        // Both null and "" count as empty here, so no request is made and the local service icon
        // is shown.
        if (TextUtils.isEmpty(msg.admin_avatar)) {
            servicePic.setImageResource(R.drawable.im_service_icon);
        } else {
            // Volley's ImageLoader may call onResponse right away with isImmediate true and a null
            // bitmap when the image is not cached yet, and then again when it arrives.
            CzlApplication.getInstance().imageLoader.get(msg.admin_avatar, new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    // This skips the immediate null response, so the view keeps its current image
                    // until the real bitmap is delivered.
                    if (responseBitmap != null) {
                        servicePic.setImageBitmap(responseBitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed load the avatar falls back to the coupon_default drawable, not
                    // to the service icon used for an empty address.
                    servicePic.setImageResource(R.drawable.coupon_default);
                }
            });
        }
    }
}
