/*
 * Drives the personal-center screen: it shows the profile fetched by UserInfoRequest, three badges
 * for questions, comments and notifications, and routes taps on each entry. Most entries open
 * LoginActivity instead of their screen when the user is not logged in. Each badge request sends a
 * timestamp kept in UserPreferences; the first time, the current time is saved and sent. Tapping a
 * visible badge hides it and saves the current time, so later checks send the newer value. The
 * userInfo kept from the last profile response is what PersonalInfoActivity receives.
 */
package com.car.slave.activity.personal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.LoginActivity;
import com.car.slave.activity.car.CarBrandActivity;
import com.car.slave.activity.setting.NotificationCenterActivity;
import com.car.slave.activity.setting.SettingActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseFragment;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.RedIcon;
import com.car.slave.model.User;
import com.car.slave.model.UserInfo;
import com.car.slave.request.CommentRedIconRequest;
import com.car.slave.request.NotificationRedIconRequest;
import com.car.slave.request.QaRedIconRequest;
import com.car.slave.request.UserInfoRequest;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.CommonUtil;

public class PersonalFragment extends CzlBaseFragment {
    private ImageView headPic;
    private TextView nickName;
    private TextView collectionNumber;
    private TextView questionNumber;
    private TextView commentNumber;
    private TextView carType;
    private ImageView shareFirends;
    private LinearLayout settting;
    private TextView notificationCenter;

    /**
     * Badge views switch between VISIBLE and INVISIBLE, so their layout space is kept either way.
     */
    private ImageView question_red;
    private ImageView comment_red;
    private ImageView notification_red;

    /**
     * Null until the first UserInfoRequest succeeds; whatever it holds at tap time is put in the
     * "userInfo" extra.
     */
    private UserInfo userInfo;

    /**
     * Captured once here so the avatar callback, which can arrive later, has an activity to pass
     * to getCircleBitmap.
     */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the fragment is started, e.g. after returning from an edit
        // screen, so the profile is fetched again then.
        User user = UserPreferences.getInstance().getUser(getActivity());
        if (!TextUtils.isEmpty(user.user_id)) {
            // A user with an empty id gets no request, leaving the placeholder name and picture
            // that initViewData set.
            requestUserInfo();
        }
    }

    @Override
    public void initView() {
        // getView() is non-null only after onCreateView has returned, so these lookups must not
        // run before it.
        headPic = (ImageView) getView().findViewById(R.id.head_pic);
        nickName = (TextView) getView().findViewById(R.id.userName);
        collectionNumber = (TextView) getView().findViewById(
                R.id.collection_number);
        questionNumber = (TextView) getView().findViewById(R.id.question_number);
        commentNumber = (TextView) getView().findViewById(R.id.comment_number);
        carType = (TextView) getView().findViewById(R.id.carType);
        shareFirends = (ImageView) getView().findViewById(R.id.share_firends);
        settting = (LinearLayout) getView().findViewById(R.id.setting);
        notificationCenter = (TextView) getView().findViewById(R.id.notification_center);

        notification_red = (ImageView) getView().findViewById(R.id.notification_red);
        question_red = (ImageView) getView().findViewById(R.id.question_red);
        comment_red = (ImageView) getView().findViewById(R.id.comment_red);
    }

    @Override
    public void initViewData() {
        User user = UserPreferences.getInstance().getUser(getActivity());
        // The logged-out placeholder is chosen by an empty user_id, while the badge requests below
        // check isLogined instead.
        if (TextUtils.isEmpty(user.user_id)) {
            nickName.setText("未登录");
            headPic.setImageResource(R.drawable.pc_head_pic);
        }

        if (UserPreferences.getInstance().isLogined(getActivity())) {
            User users = UserPreferences.getInstance().getUser(getActivity());
            String qaTimeStamp;
            // First check: the current millis, as a decimal string, is saved and sent; later
            // checks reuse the saved string until a tap on the visible badge replaces it.
            if (TextUtils.isEmpty(UserPreferences.getInstance().getQaRedDate(getActivity()))) {
                qaTimeStamp = System.currentTimeMillis() + "";
                UserPreferences.getInstance().saveQaRedDate(getActivity(), qaTimeStamp);
            } else {
                qaTimeStamp = UserPreferences.getInstance().getQaRedDate(getActivity());
            }
            QaRedIconRequest request = new QaRedIconRequest(getActivity(), users.user_id, qaTimeStamp);
            request.start(new Response.Listener<RedIcon>() {
                @Override
                public void onResponse(RedIcon response) {
                    // The qa flag alone decides this badge; the other two responses use comment
                    // and notice.
                    if (response.qa) {
                        question_red.setVisibility(View.VISIBLE);
                    } else {
                        question_red.setVisibility(View.INVISIBLE);
                    }
                }
            }, null);
        }

        if (UserPreferences.getInstance().isLogined(getActivity())) {
            User users = UserPreferences.getInstance().getUser(getActivity());
            String commentTimeStamp;
            // Same timestamp pattern as above, kept under the separate comment key.
            if (TextUtils.isEmpty(UserPreferences.getInstance().getCommentRedDate(getActivity()))) {
                commentTimeStamp = System.currentTimeMillis() + "";
                UserPreferences.getInstance().saveCommentRedDate(getActivity(), commentTimeStamp);
            } else {
                commentTimeStamp = UserPreferences.getInstance().getCommentRedDate(getActivity());
            }
            CommentRedIconRequest request = new CommentRedIconRequest(getActivity(), users.user_id, commentTimeStamp);
            request.start(new Response.Listener<RedIcon>() {
                @Override
                public void onResponse(RedIcon response) {
                    if (response.comment) {
                        comment_red.setVisibility(View.VISIBLE);
                    } else {
                        comment_red.setVisibility(View.INVISIBLE);
                    }
                }
            }, null);
        }

        if (UserPreferences.getInstance().isLogined(getActivity())) {
            User users = UserPreferences.getInstance().getUser(getActivity());
            String notificationTimeStamp;
            // Same pattern again, with its own notification key, so each badge's timestamp moves
            // independently.
            if (TextUtils.isEmpty(UserPreferences.getInstance().getNotificationRedDate(getActivity()))) {
                notificationTimeStamp = System.currentTimeMillis() + "";
                UserPreferences.getInstance().saveNotificationRedDate(getActivity(), notificationTimeStamp);
            } else {
                notificationTimeStamp = UserPreferences.getInstance().getNotificationRedDate(getActivity());
            }
            NotificationRedIconRequest request = new NotificationRedIconRequest(getActivity(), users.user_id, notificationTimeStamp);
            request.start(new Response.Listener<RedIcon>() {
                @Override
                public void onResponse(RedIcon response) {
                    if (response.notice) {
                        notification_red.setVisibility(View.VISIBLE);
                    } else {
                        notification_red.setVisibility(View.INVISIBLE);
                    }
                }
            }, null);
        }

    }

    @Override
    public void initViewListener() {
        // 个人信息
        ((View) headPic.getParent())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                PersonalInfoActivity.class);
                        if (!UserPreferences.getInstance().isLogined(
                                getActivity())) {
                            intent = new Intent(getActivity(),
                                    LoginActivity.class);
                        }
                        // The extra is added to the login intent too, and is null if the profile
                        // has not loaded yet.
                        intent.putExtra("userInfo", userInfo);
                        PersonalFragment.this.startActivityWithAnim(intent);
                    }
                });

        // 我的问答
        ((View) questionNumber.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserQuestionActivity.class);
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                PersonalFragment.this.startActivityWithAnim(intent);

                // Badges only become visible through requests made while logged in, so this reset
                // effectively runs for logged-in users; saving now makes the next check send a
                // later timestamp.
                if (question_red.getVisibility() == View.VISIBLE) {
                    question_red.setVisibility(View.INVISIBLE);
                    UserPreferences.getInstance().saveQaRedDate(getActivity(), System.currentTimeMillis() + "");
                }
            }
        });

        // 我的收藏
        ((View) collectionNumber.getParent())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                UserCollectionActivity.class);
                        if (!UserPreferences.getInstance().isLogined(
                                getActivity())) {
                            intent = new Intent(getActivity(),
                                    LoginActivity.class);
                        }
                        PersonalFragment.this.startActivityWithAnim(intent);
                    }
                });

        // 我的评论
        ((View) commentNumber.getParent())
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                UserCommentActivity.class);
                        if (!UserPreferences.getInstance().isLogined(
                                getActivity())) {
                            intent = new Intent(getActivity(),
                                    LoginActivity.class);
                        }
                        PersonalFragment.this.startActivityWithAnim(intent);

                        // Same reset as the question badge, for the comment timestamp.
                        if (comment_red.getVisibility() == View.VISIBLE) {
                            comment_red.setVisibility(View.INVISIBLE);
                            UserPreferences.getInstance().saveCommentRedDate(getActivity(), System.currentTimeMillis() + "");
                        }
                    }
                });

        // 汽车品牌
        ((View) carType.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CarBrandActivity.class);
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                PersonalFragment.this.startActivityWithAnim(intent);
            }
        });

        //通知中心
        ((View) notificationCenter.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationCenterActivity.class);
                if (!UserPreferences.getInstance().isLogined(getActivity())) {
                    intent = new Intent(getActivity(), LoginActivity.class);
                }
                PersonalFragment.this.startActivityWithAnim(intent);
                // Same reset, for the notification timestamp.
                if (notification_red.getVisibility() == View.VISIBLE) {
                    notification_red.setVisibility(View.INVISIBLE);
                    UserPreferences.getInstance().saveNotificationRedDate(getActivity(), System.currentTimeMillis() + "");
                }
            }
        });

        // 设置
        settting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                PersonalFragment.this.startActivityWithAnim(intent);
            }
        });

        // 分享
        shareFirends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                PersonalFragment.this.startActivityWithAnim(intent);
            }
        });

    }

    /**
     * Called from onStart only when the stored user id is non-empty.
     */
    private void requestUserInfo() {
        User user = UserPreferences.getInstance().getUser(getActivity());
        UserInfoRequest request = new UserInfoRequest(getActivity(),
                user.user_id);
        request.start(new Response.Listener<UserInfo>() {
            @Override
            public void onResponse(UserInfo response) {
                // Stored before rendering so the avatar row's tap forwards the latest profile.
                userInfo = response;
                loadUserInfoData(response);
            }
        }, null);
    }

    protected void loadUserInfoData(UserInfo ui) {
        nickName.setText(ui.nickname);
        // The count fields go straight into setText as they come in the response.
        questionNumber.setText(ui.question_count);
        collectionNumber.setText(ui.collect_count);
        commentNumber.setText(ui.comment_count);
        // Car text is shown only when none of the three ids is invalid per CommonUtil.isInvalid;
        // e.g. brand "A", series "B", type "C" gives "A B C".
        if (!CommonUtil.isInvalid(ui.car.brand_id)
                && !CommonUtil.isInvalid(ui.car.series_id)
                && !CommonUtil.isInvalid(ui.car.type_id)) {
            carType.setText(ui.car.brand_name + " " + ui.car.series_name + " "
                    + ui.car.type_name);
        } else {
            carType.setText("未填写");
        }
        if (TextUtils.isEmpty(ui.avatar)) {
            headPic.setImageResource(R.drawable.pc_head_pic);
        } else {
            // Volley's ImageLoader may call onResponse immediately with a null bitmap when the
            // image is not cached, then again once loaded; the null check keeps the current
            // picture for that first call.
            CzlApplication.getInstance().imageLoader.get(ui.avatar,
                    new ImageLoader.ImageListener() {

                @Override
                public void onResponse(ImageLoader.ImageContainer response,
                        boolean isImmediate) {
                    final Bitmap responseBitmap = response.getBitmap();
                    if (responseBitmap != null) {
                        // The circle is sized to the avatar view's layout width; "CHAT" is passed
                        // through as given.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(mActivity,
                                headPic.getLayoutParams().width,
                                responseBitmap, "CHAT");
                        headPic.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed load falls back to the default head picture.
                    headPic.setImageResource(R.drawable.pc_head_pic);
                }
            });
        }
    }

}
