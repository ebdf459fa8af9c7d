/*
 * Binds each Coupon in the list to a row that shows only its lock_image picture. getView inflates
 * a row or reuses one, sizes the image from the screen width, and shows the default coupon
 * drawable. It then asks the application's shared Volley ImageLoader for the picture. The URL is
 * stored as the ImageView's tag, so a late callback for a recycled row can tell that it no longer
 * owns the view.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.model.Coupon;

/**
 * 通用物品Adapter
 */
public class CouponAdapter extends CzlBaseAdapter<Coupon> {
    public CouponAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon, null);
        }
        final Coupon mData = getData().get(position);
        //显示物品的ImageView
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.welfare_bg);
        ViewGroup.LayoutParams para;
        para = imageView.getLayoutParams();
        //物品高度 = 屏幕宽度 * 230 / 616 （图片物理尺寸）
        para.height = (int) (context.getResources().getDisplayMetrics().widthPixels * 230 / 616f);
        para.width = ViewGroup.LayoutParams.MATCH_PARENT;
        imageView.setLayoutParams(para);
        imageView.setImageResource(R.drawable.coupon_default);
        // The tag records which URL this view should show now; both callbacks below compare
        // against it.
        imageView.setTag(mData.lock_image);
        if (TextUtils.isEmpty(mData.lock_image)) {
            imageView.setImageResource(R.drawable.coupon_default);
        } else {
            CzlApplication.getInstance().imageLoader.get(mData.lock_image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley first calls back immediately with a null bitmap when the image is not
                    // cached, so the null check keeps the default until the real bitmap arrives.
                    Bitmap responseBitmap = response.getBitmap();

                    if (responseBitmap != null && mData.lock_image.equals(imageView.getTag())) {
                        imageView.setImageBitmap(responseBitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mData.lock_image.equals(imageView.getTag())) {
                        imageView.setImageResource(R.drawable.coupon_default);
                    }
                }
            });
        }
        return convertView;
    }
}
