/*
 * Home screen fragment that shows the logged-in user's phone number and mileage, a billboard
 * carousel loaded from the server, and four tiles that open other screens. Billboards are fetched
 * only while mBillboardList is still null, so a recreated view reuses the stored list instead of
 * fetching it again. A Handler runnable turns the carousel one page at a time and reposts itself
 * every interval ms. Touching the pager pauses the runnable, lifting the finger restarts it, and
 * onDestroyView removes it. Tiles that need login start LoginActivity for a result, and
 * onActivityResult then opens the screen the user first asked for.
 */
package com.car.slave.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.InformationListActivity;
import com.car.slave.activity.ProgramApplySubmitInfoActivity;
import com.car.slave.activity.ReserveDetectionActivity;
import com.car.slave.activity.SimilarProgramListActivity;
import com.car.slave.activity.UserInfoActivity;
import com.car.slave.activity.LoginActivity;
import com.car.slave.adapter.BillboardPageAdapter;
import com.car.slave.model.Billboard;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.ViewPagerScroller;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.util.structure.AbstractFragment;

import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class HomePageFragment extends AbstractFragment {
    /**
     * These request codes record which tile sent the user to login, so onActivityResult knows
     * which screen to open after a successful login.
     */
    private static final int REQUEST_PROGRAM_LOGIN = 0x02;
    private static final int REQUEST_RESERVE_LOGIN = 0x03;

    private RelativeLayout mNeedProgram;
    private RelativeLayout mInformation;
    private RelativeLayout mReserveDetection;
    private RelativeLayout mSimilarProgram;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private ImageView mAvatar;
    private TextView mUsername;
    private TextView mMileage;
    private List<Billboard> mBillboardList;
    /**
     * Delay in milliseconds between automatic page turns, and also the wait after a touch ends
     * before auto-scrolling starts again.
     */
    private final int interval = 4000;
    private final Handler handler = new Handler();
    /**
     * Each run turns the pager one page and posts itself again, so a single post keeps the loop
     * going until handler.removeCallbacks(runnable) is called.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int current = mViewPager.getCurrentItem();
            int nextPage = current + 1;
            // nextPage reaches Integer.MAX_VALUE only when current is Integer.MAX_VALUE - 1, and
            // in that case the pager goes back to page 0.
            if ( nextPage >= Integer.MAX_VALUE ) {
                nextPage = 0;
            }
            // While the fragment is not resumed the page is left alone, but the runnable still
            // reposts, so page turns start again as soon as the fragment is resumed.
            if ( isResumed() ) {
                mViewPager.setCurrentItem(nextPage);
            }
            handler.postDelayed(this, interval);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so the labels match the current login state after the user
        // comes back from login or user info.
        setLoginVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop so it no longer touches the destroyed pager; loadBillboardLayout posts it
        // again when a new view has more than one billboard.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        mNeedProgram = (RelativeLayout) getView().findViewById(R.id.needProgram);
        mInformation = (RelativeLayout) getView().findViewById(R.id.information);
        mReserveDetection = (RelativeLayout) getView().findViewById(R.id.reserveDetection);
        mSimilarProgram = (RelativeLayout) getView().findViewById(R.id.similarProgram);
        mViewPager = (ViewPager) getView().findViewById(R.id.viewPage);
        mRadioGroup = (RadioGroup) getView().findViewById(R.id.radioGroup);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        mUsername = (TextView) getView().findViewById(R.id.username);
        mMileage = (TextView) getView().findViewById(R.id.mileage);
    }

    @Override
    public void initViewData() {
        // The ViewPagerScroller is given a 2000 ms scroll duration and fitted to the pager before
        // any adapter is set.
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        scroller.setScrollDuration(2000);
        scroller.initViewPagerScroll(mViewPager);
        setBillboarLayoutHeight();
        // After a successful fetch the list is stored, so a later view is built straight from
        // mBillboardList; after a failed fetch it stays null and the next initViewData fetches
        // again.
        if ( mBillboardList == null) {
            setBillboardList(getActivity());
        } else {
            loadBillboardLayout(mBillboardList);
        }
    }

    @Override
    public void initViewListener() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Turns the pager position into an indicator index with a modulo on the adapter's
                // real count, so with 3 billboards position 7 selects button 1.
                int realIndex = position % ((BillboardPageAdapter)mViewPager.getAdapter()).getRealCount();
                RadioButton rb = (RadioButton)mRadioGroup.getChildAt(realIndex);
                // With zero or one billboard no indicator buttons are built, so getChildAt returns
                // null and nothing is checked.
                if ( rb != null ) {
                    rb.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging cancels the pending page turn. On release the old post is removed
                // before a new one is made, so only one copy of the loop runs, and a full interval
                // passes from the moment of release.
                if ( event.getAction() == MotionEvent.ACTION_MOVE ) {
                    handler.removeCallbacks(runnable);
                } else if ( event.getAction() == MotionEvent.ACTION_UP
                        && mBillboardList != null
                        && mBillboardList.size() > 1) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, interval);
                }
                // Returning false leaves the touch to the ViewPager, so manual swiping still
                // works.
                return false;
            }
        });

        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar is not started for a result, because onStart refreshes the labels
                // anyway when the user comes back.
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityWithAnim(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                    startActivityWithAnim(intent);
                }
            }
        });

        mNeedProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user is not logged in, login is started with REQUEST_PROGRAM_LOGIN, and
                // onActivityResult opens ProgramApplySubmitInfoActivity after login succeeds.
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResultWithAnim(intent, REQUEST_PROGRAM_LOGIN);
                } else {
                    Intent intent = new Intent(getActivity(), ProgramApplySubmitInfoActivity.class);
                    startActivityWithAnim(intent);
                }
            }
        });

        // Information and similar programs open without any login check.
        mInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InformationListActivity.class);
                startActivityWithAnim(intent);
            }
        });

        mReserveDetection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the program tile, with REQUEST_RESERVE_LOGIN leading on to
                // ReserveDetectionActivity.
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResultWithAnim(intent, REQUEST_RESERVE_LOGIN);
                } else {
                    Intent intent = new Intent(getActivity(), ReserveDetectionActivity.class);
                    startActivityWithAnim(intent);
                }
            }
        });

        mSimilarProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimilarProgramListActivity.class);
                startActivityWithAnim(intent);
            }
        });
    }

    /**
     * Builds one indicator button per billboard and checks the first one. The group is cleared
     * first, so loading the list again does not add duplicate buttons.
     */
    private void initRadioGroupLayout(int size) {
        mRadioGroup.removeAllViews();
        for (int i = 0 ; i < size ; i ++ ) {
            RadioButton rb = (RadioButton)LayoutInflater.from(getActivity())
                    .inflate(R.layout.view_radio_button, null);
            if ( i == 0) {
                rb.setChecked(true);
            }
            // Each button's id is its index, 0 to size-1, matching the child index that
            // onPageSelected looks up.
            rb.setId(i);
            // 8 dp converted to pixels is used as each dot's width, height and right margin; at
            // density 2.0 that is 16 px.
            int paddding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    getResources().getDisplayMetrics());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(paddding, paddding);
            lp.rightMargin = paddding;
            mRadioGroup.addView(rb, lp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login that returns RESULT_OK carries on to the requested screen; a cancelled
        // login does nothing.
        if ( resultCode == Activity.RESULT_OK ) {
            if ( requestCode == REQUEST_PROGRAM_LOGIN) {
                Intent intent = new Intent(getActivity(), ProgramApplySubmitInfoActivity.class);
                startActivityForResultWithAnim(intent, REQUEST_PROGRAM_LOGIN);
            } else if ( requestCode == REQUEST_RESERVE_LOGIN) {
                Intent intent = new Intent(getActivity(), ReserveDetectionActivity.class);
                startActivityWithAnim(intent);
            }
        }
    }

    /**
     * Logged-in users see their telephone number as the user name and their mileage formatted by
     * CommonUtil.mileageFormat; everyone else sees a prompt to tap the avatar to log in.
     */
    private void setLoginVisible() {
        if (UserPreferences.getInstance().isLogined(getActivity())) {
            User user = UserPreferences.getInstance().getUser(getActivity());
            mUsername.setText("用户名:" + user.telephone);
            mMileage.setText("当前公里数:" + CommonUtil.mileageFormat(user.curMileage));
        } else {
            mUsername.setText("未登陆");
            mMileage.setText("点击头像登陆");
        }
    }

    private void setBillboarLayoutHeight() {
        RelativeLayout billboard = (RelativeLayout) mViewPager.getParent();
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)billboard.getLayoutParams();
        // Gives the banner a 1242:494 width-to-height ratio. For example, a 1080 px wide screen
        // gives 1080*494/1242.0 ≈ 429.6, which the cast cuts to 429 px.
        lp.height = (int)(getResources().getDisplayMetrics().widthPixels * 494 / 1242.0f);
        billboard.setLayoutParams(lp);
    }

    /**
     * Sends a GET with no parameters. The parsed list is stored even if the view is gone, but it
     * is drawn only while getView() is non-null, so a response that arrives after the view is
     * destroyed is still used by the next initViewData.
     */
    private void setBillboardList(final Context context) {
        String url = Constant.host() + "billboard";
        TreeMap<String, String> params = new TreeMap<>();
        ZJSONRequest request = new ZJSONRequest(RequestUtil.getRequestGetUrl(url, params),
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("首页广告%s", response.toString());
                if ( ParserJsonUtil.isSuccess(getActivity(), response) ) {
                    mBillboardList = Billboard.parserArrayFromJson(response);
                    if ( getView() != null ) {
                        loadBillboardLayout(mBillboardList);
                    }
                }
            }
        });
        CzlApplication.getInstance().requestQueue.add(request);
    }

    /**
     * A new adapter is set on every call. The indicator dots and auto-scrolling are set up only
     * when there is more than one billboard, so a single billboard stays still.
     */
    private void loadBillboardLayout(List<Billboard> billboardList) {
        BillboardPageAdapter adapter = new BillboardPageAdapter((AbstractActivity)getActivity(), billboardList);
        mViewPager.setAdapter(adapter);
        if ( billboardList.size() > 1) {
            initRadioGroupLayout(billboardList.size());
            handler.postDelayed(runnable, interval);
        }
    }
}
