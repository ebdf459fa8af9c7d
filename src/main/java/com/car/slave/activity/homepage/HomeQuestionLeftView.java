/*
 * Builds a single chat row from a HomeChart entry on the service side, using the question_left
 * layout and showing the entry's content as text. The data is stored before init so that it is in
 * place when the layout is set up. showPic loads a round avatar into an ImageView, or shows a
 * fallback drawable.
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

public class HomeQuestionLeftView extends CzlBaseView {
    private HomeBaseMessage.HomeChart mData;
    private ImageView servicePic;
    private TextView questionContent;

    public HomeQuestionLeftView(CzlBaseActivity activity, HomeBaseMessage.HomeChart data) {
        super(activity);

        mData = data;

        init(R.layout.view_home_question_left);
    }

    @Override
    public void initView() {
        servicePic = (ImageView) findViewById(R.id.service_pic);
        questionContent = (TextView) findViewById(R.id.question_content);
    }

    @Override
    public void initViewData() {
        questionContent.setText(mData.content);
    }

    @Override
    public void initViewListener() {

    }

    /**
     * An empty URL shows the fallback drawable right away. Otherwise the app-wide Volley image
     * loader fetches the image, and a non-null bitmap is cropped to a circle as wide as the image
     * view's layout width. A null bitmap, which Volley can deliver as an immediate callback before
     * the download finishes, is ignored.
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
                    // A failed download falls back to the same drawable that an empty URL would
                    // show.
                    img.setImageResource(resid);
                }
            });
        }

    }
}
