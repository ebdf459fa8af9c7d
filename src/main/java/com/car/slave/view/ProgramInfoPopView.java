/*
 * Shows an info bubble for one Preserve item, with text chosen by its itemStatus and a vertical
 * position taken from caller-supplied coordinates. initView picks the text. onAttachedToWindow
 * then sets the top margin from location[1].
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.model.Preserve;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractPopView;

@SuppressLint("ViewConstructor")
public class ProgramInfoPopView extends AbstractPopView {

    private Preserve preserve;
    private int[] location;

    private TextView mInfo;

    public ProgramInfoPopView(AbstractActivity activity, Preserve preserve, int[] location) {
        super(activity);
        this.preserve = preserve;
        this.location = location;
        init(R.layout.popview_program_info);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mInfo = (TextView) findViewById(R.id.info);
        // Status 1 uses a non-blank remark, else a non-blank product name prefixed "配件：", else
        // "暂无配件"; blank means null or only whitespace after trim.
        if (1 == preserve.itemStatus) {
            if (preserve.itemRemark != null && !"".equals(preserve.itemRemark.trim()))
                mInfo.setText(preserve.itemRemark);
            else if (preserve.productName != null && !"".equals(preserve.productName.trim()))
                mInfo.setText("配件：" + preserve.productName);
            else
                mInfo.setText("暂无配件");
        } else if (4 == preserve.itemStatus) {
            // Status 4 uses the non-blank remark or falls back to "暂无提醒".
            if (preserve.itemRemark != null && !"".equals(preserve.itemRemark.trim()))
                mInfo.setText(preserve.itemRemark);
            else
                mInfo.setText("暂无提醒");
        } else if (2 == preserve.itemStatus) {
            // Any status other than 1, 4 or 2 sets no text, leaving what the layout defines.
            mInfo.setText("可免费预约上门检测");
        }
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mInfo.getLayoutParams();
        // The margin is location[1] minus 40dp converted to pixels; y=500 at density 3 gives 500 -
        // 120 = 380px, truncated by the int cast. The cast above requires mInfo's parent to be a
        // LinearLayout.
        params.topMargin = (int) (location[1] - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics()));
        mInfo.setLayoutParams(params);
    }
}
