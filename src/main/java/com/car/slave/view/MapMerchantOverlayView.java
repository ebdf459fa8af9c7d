/*
 * Shows one merchant as a clickable card with its icon, name and star rating, and opens the
 * merchant's detail screen on tap. The constructor keeps the merchant and its preserveId.
 * initViewData copies the merchant's fields into the widgets. The click listener forwards both
 * values to MerchantDetailActivity as intent extras.
 */
package com.car.slave.view;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.MerchantDetailActivity;
import com.car.slave.model.Merchant;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractView;
import com.car.slave.widget.StarView;

public class MapMerchantOverlayView extends AbstractView {

    private String preserveId;
    private Merchant merchant;

    private NetworkImageView mIcon;
    private TextView mName;
    private StarView mStar;

    public MapMerchantOverlayView(AbstractActivity activity, String preserveId, Merchant merchant) {
        super(activity);
        this.preserveId = preserveId;
        this.merchant = merchant;
        init(R.layout.view_map_merchant_overlay);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mIcon = (NetworkImageView) findViewById(R.id.icon);
        mName = (TextView) findViewById(R.id.name);
        mStar = (StarView) findViewById(R.id.star);
    }

    @Override
    public void initViewData() {
        // The default image is set before the URL so a placeholder shows while NetworkImageView
        // loads merchant.icon through the shared imageLoader.
        mIcon.setDefaultImageResId(R.drawable.default_merchant);
        mIcon.setImageUrl(merchant.icon, CzlApplication.getInstance().imageLoader);
        mName.setText(merchant.name);
        mStar.setStar(merchant.star);
    }

    @Override
    public void initViewListener() {
        // The listener goes on the whole card, not one child, so a tap anywhere on it opens the
        // detail screen.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
                // MerchantDetailActivity must read these same keys, "preserveId" and "merchant";
                // putExtra only accepts merchant because Merchant is Serializable or Parcelable.
                intent.putExtra("preserveId", preserveId);
                intent.putExtra("merchant", merchant);
                getActivity().startActivityWithAnim(intent);
            }
        });
    }

}
