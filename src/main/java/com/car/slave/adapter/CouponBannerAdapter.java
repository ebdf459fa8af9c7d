/*
 * Feeds a ViewPager with banner pages that loop without end. getCount reports Integer.MAX_VALUE
 * when there are two or more banners. instantiateItem maps each page position back onto the list
 * with a modulo, inflates a new page, loads its image through the shared Volley ImageLoader and
 * tags the page with its Banner. One shared click listener reads that tag and opens AdvertActivity
 * with the banner's url. setData must be called before the pager asks for pages, because
 * instantiateItem reads data directly.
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
import com.car.slave.activity.coupon.AdvertActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.model.Banner;

import java.util.List;

public class CouponBannerAdapter extends PagerAdapter {

    private List<Banner> data;
    private CzlBaseActivity activity;

    public CouponBannerAdapter(CzlBaseActivity activity) {
        this.activity = activity;
    }

    public void setData(List<Banner> data) {
        this.data = data;
    }

    /**
     * Gives the number of real banners, unlike getCount, which is inflated for looping; it is 0
     * when no data has been set.
     */
    public int getRealCount() {
        return null == data ? 0 : data.size();
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        } else {
            // A single banner gives exactly one page, so it is not looped.
            if (data.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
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
        // Example: with 3 banners, page 7 shows banner 7 % 3 = 1.
        final Banner bb = data.get(position % data.size());
        //轮播图
        final ImageView carIcon = (ImageView) view.findViewById(R.id.netWorkImageView);
        carIcon.setImageResource(R.drawable.coupon_default);
        if (TextUtils.isEmpty(bb.image)) {
            carIcon.setImageResource(R.drawable.coupon_default);
        } else {
            CzlApplication.getInstance().imageLoader.get(bb.image, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    // Every page is newly inflated, so no tag check is needed. A null bitmap,
                    // which Volley sends on its immediate callback for an uncached image, leaves
                    // the default in place.
                    if (responseBitmap != null) {
                        carIcon.setImageBitmap(responseBitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    carIcon.setImageResource(R.drawable.coupon_default);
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
            Banner bb = (Banner) v.getTag();
            // A banner with an empty url does nothing on tap; otherwise the url travels to
            // AdvertActivity under the "tag" extra.
            if (!TextUtils.isEmpty(bb.url)) {
                Intent intent = new Intent(activity, AdvertActivity.class);
                intent.putExtra("tag", bb.url);
                activity.startActivityWithAnim(intent);
            }
        }
    };

}
