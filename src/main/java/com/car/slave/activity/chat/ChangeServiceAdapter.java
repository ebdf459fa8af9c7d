/*
 * Builds one row per service agent card, with nickname, level, series, realm, service number and a
 * round avatar. The avatar loads asynchronously through the application's Volley ImageLoader. The
 * view's tag records which URL the row currently expects, so a late image is not drawn onto a
 * recycled row. Pressing the row's button ends the hosting activity with RESULT_OK and the agent's
 * id under "service_uin". ChatActivity reads that value back.
 */
package com.car.slave.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.im.model.user.IMServiceCardMessage;
import com.car.slave.util.BitmapUtil;

public class ChangeServiceAdapter extends CzlBaseAdapter<IMServiceCardMessage> {
    public ChangeServiceAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A reused convertView still holds the previous row's texts and image
        // until they are overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_change_service, null);
        }

        // The row data comes from the base adapter's list set through setData, and position
        // indexes it directly.
        final IMServiceCardMessage sc = getData().get(position);
        Button quizBtn = (Button) convertView.findViewById(R.id.quiz);
        TextView nickName = (TextView) convertView.findViewById(R.id.service_nick_name);
        TextView adminLevel = (TextView) convertView.findViewById(R.id.admin_level);
        TextView adminSeries = (TextView) convertView.findViewById(R.id.admin_series);
        TextView adminRealm = (TextView) convertView.findViewById(R.id.admin_realm);
        TextView serviceNumber = (TextView) convertView.findViewById(R.id.service_number);
        final ImageView serviceHeadPic = (ImageView) convertView.findViewById(R.id.service_head_pic);
        nickName.setText(sc.admin_nickname);
        adminLevel.setText(sc.admin_level);
        adminSeries.setText(sc.admin_series);
        adminRealm.setText(sc.admin_realm);
        serviceNumber.setText(sc.service_number);

        // The tag is the URL this row now waits for. The listeners below compare against it, so an
        // image for an older row that loads late into this reused view is dropped.
        serviceHeadPic.setTag(sc.admin_avatar);
        if (TextUtils.isEmpty(sc.admin_avatar)) {
            serviceHeadPic.setImageResource(R.drawable.im_service_icon);
        } else {
            // The placeholder is set before loading so a recycled row does not keep showing the
            // previous agent's avatar while the new one downloads.
            serviceHeadPic.setImageResource(R.drawable.im_service_icon);
            CzlApplication.getInstance().imageLoader.get(sc.admin_avatar, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    // Volley can call onResponse right away with a null bitmap when the image is
                    // not cached, and then again with the image. Only a non-null bitmap for the
                    // URL still in the tag is drawn.
                    if (responseBitmap != null && sc.admin_avatar.equals(serviceHeadPic.getTag())) {
                        // The circle is sized to the ImageView's layout width, so that width must
                        // be a real pixel value, not a wrap or match constant.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(context, serviceHeadPic.getLayoutParams().width, responseBitmap, "CHAT");
                        serviceHeadPic.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a failed download a different default head picture replaces the
                    // placeholder, but only if the row still expects this URL.
                    if (sc.admin_avatar.equals(serviceHeadPic.getTag())) {
                        serviceHeadPic.setImageResource(R.drawable.pc_head_pic);
                    }
                }
            });
        }

        quizBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the adapter's context to be a CzlBaseActivity.
                // ChangeServiceActivity passes itself.
                CzlBaseActivity activity = (CzlBaseActivity) context;
                Intent intent = new Intent();
                // ChatActivity.onActivityResult reads this "service_uin" extra and passes it to
                // IMClient.changeService.
                intent.putExtra("service_uin", sc.admin_id);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finishActivityWithAnim();
            }
        });

        return convertView;
    }
}
