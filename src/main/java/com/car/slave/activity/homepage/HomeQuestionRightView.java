/*
 * Builds a single chat row from a HomeChart entry on the user side, using the question_right
 * layout and putting the entry's content in the user-ask text. The data is stored before init so
 * that it is in place when the layout is set up. showPic loads a round avatar, or shows a fallback
 * drawable.
 */
package com.car.slave.activity.homepage;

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
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.util.BitmapUtil;

public class HomeQuestionRightView extends CzlBaseView {
    private HomeBaseMessage.HomeChart mData;
    private ImageView userPic;
    private TextView userAsk;

    public HomeQuestionRightView(CzlBaseActivity activity, HomeBaseMessage.HomeChart data) {
        super(activity);

        mData = data;

        init(R.layout.view_home_question_right);
    }

    @Override
    public void initView() {
        userAsk = (TextView) findViewById(R.id.user_ask);
        userPic = (ImageView) findViewById(R.id.user_pic);
    }

    @Override
    public void initViewData() {
        userAsk.setText(mData.content);
    }

    @Override
    public void initViewListener() {

    }

    /**
     * An empty URL gives the fallback drawable at once. Otherwise Volley's loader fetches the
     * image, and a non-null bitmap is turned into a circle sized to the view's layout width. A
     * null bitmap from an immediate callback is skipped, and an error shows the fallback.
     */
    private void showPic(String url, final ImageView img, final int resid) {
        if (TextUtils.isEmpty(url)) {
            img.setImageResource(resid);
        } else {
            CzlApplication.getInstance().imageLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bmp = response.getBitmap();
                    if (bmp != null) {
                        Bitmap bit = BitmapUtil.getCircleBitmap(getActivity(), img
                                        .getLayoutParams().width,
                                bmp, "CHAT");
                        img.setImageBitmap(bit);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    img.setImageResource(resid);
                }
            });
        }

    }
}
