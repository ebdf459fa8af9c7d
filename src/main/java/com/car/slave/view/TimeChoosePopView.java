/*
 * Slides up a date-time wheel picker that starts at the current moment, and returns the picked
 * time as a String through an optional callback. initData builds the wheel from the layout's
 * timepicker view, the screen height and the current Calendar fields. The complete handler closes
 * the pop view and then reads mWheelMain.getTime().
 */
package com.car.slave.view;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.car.slave.R;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractRiseAnimPopView;
import com.car.slave.widget.time.ScreenInfo;
import com.car.slave.widget.time.WheelMain;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
public class TimeChoosePopView extends AbstractRiseAnimPopView {

    private TextView mComplete;

    private WheelMain mWheelMain;

    public TimeChoosePopView(AbstractActivity activity) {
        super(activity);
        init(R.layout.popview_time_choose);
    }

    @Override
    public View getAnimLayout() {
        return findViewById(R.id.layout);
    }

    @Override
    public void initData() {
        // The wheel is built here from findViewById(R.id.timepicker), so the layout must already
        // be inflated when initData runs.
        initWheelMain();
    }

    @Override
    public void initView() {
        mComplete = (TextView) findViewById(R.id.complete);
    }

    @Override
    public void initViewData() {
    }

    @Override
    public void initViewListener() {
        mComplete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pop view is dismissed before the callback runs. mWheelMain is still readable
                // afterwards because it is a field.
                dismissPopWindow();
                if (callback != null)
                    callback.invoke(mWheelMain.getTime());
            }
        });
    }

    private void initWheelMain() {
        ScreenInfo screenInfo = new ScreenInfo(getActivity());
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0) and is passed unchanged, so WheelMain
        // receives that convention.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        mWheelMain = new WheelMain(findViewById(R.id.timepicker), true);
        // Assigned before initDateTimePicker so the value is in place when the picker is
        // initialised.
        mWheelMain.screenheight = screenInfo.getHeight();
        mWheelMain.initDateTimePicker(year, month, day, hour, min);
    }

    private TimeChooseCallback callback;

    public void setCallback(TimeChooseCallback callback) {
        this.callback = callback;
    }

    public interface TimeChooseCallback {
        void invoke(String time);
    }
}
