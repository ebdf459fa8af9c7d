/*
 * Drives a looping ViewPager of home-page image adverts built from HomeActivit items. getCount
 * goes to Integer.MAX_VALUE for two or more items, and instantiateItem takes the item at position
 * modulo the list size. Each page is newly inflated, holds its item as a tag and gets its image
 * from the shared Volley ImageLoader. A tap sends a user who is not logged in to LoginActivity. A
 * logged-in user goes to AdvertActivity with the item's url, if it has one.
 */
package com.car.slave.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.coupon.AdvertActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;

import java.util.List;

/**
 * 图片广告
 */
public class ImageViewAdapter extends PagerAdapter {
    /**
     * Set through setData; it must be set before the pager requests pages, because instantiateItem
     * indexes it directly.
     */
    private List<HomeBaseMessage.HomeActivit> data;
    private CzlBaseActivity activity;

    public ImageViewAdapter(CzlBaseActivity activity) {
        this.activity = activity;
    }

    public void setData(List<HomeBaseMessage.HomeActivit> data) {
        this.data = data;
    }

    /**
     * Gives the real item count, or 0 before setData; getCount cannot serve for this once looping
     * is on.
     */
    public int getRealCount() {
        return null == data ? 0 : data.size();
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            // A single item gives a single page, so a lone advert is not looped.
            if (data.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, as returned from instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_coupon_banner, null);
        container.addView(view);
        // Example: with 4 items, page 10 shows item 10 % 4 = 2.
        final HomeBaseMessage.HomeActivit bb = data.get(position % data.size());
        //轮播图
        final ImageView carIcon = (ImageView) view.findViewById(R.id.netWorkImageView);
        carIcon.setImageResource(R.drawable.hot_pic_default_1);
        if (TextUtils.isEmpty(bb.image)) {
            carIcon.setImageResource(R.drawable.hot_pic_default_1);
        } else {
            CzlApplication.getInstance().imageLoader.get(bb.image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    if (responseBitmap != null) {
                        carIcon.setImageBitmap(responseBitmap);
                    } else {
                        // A null bitmap also restores the default here, which covers Volley's
                        // immediate callback for an uncached image.
                        carIcon.setImageResource(R.drawable.hot_pic_default_1);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    carIcon.setImageResource(R.drawable.hot_pic_default_1);
                }
            });
        }
        view.setTag(bb);
        view.setOnClickListener(mListener);
        return view;
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login check runs first on every tap; the url is only read for logged-in users.
            if (!UserPreferences.getInstance().isLogined(activity)) {
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivityWithAnim(intent);
            } else {
                HomeBaseMessage.HomeActivit bb = (HomeBaseMessage.HomeActivit) v.getTag();
                if (!TextUtils.isEmpty(bb.url)) {
                    Intent intent = new Intent(activity, AdvertActivity.class);
                    intent.putExtra("tag", bb.url);
                    activity.startActivityWithAnim(intent);
                }
            }
        }
    };

}
