/*
 * Renders the comments under a question, one row per Comment, with floor number, author, optional
 * reply target, text, time and avatar. The delete icon appears only on the logged-in user's own
 * comments. Tapping it opens a DeleteCommentView popup whose result goes to the hosting activity.
 * The context must be a QuestionDetailActivity, because the delete handler casts it to that type.
 * Avatars come from the shared Volley ImageLoader, are tagged with their URL so late results for
 * recycled rows are ignored, and are cut into circles.
 */
package com.car.slave.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.activity.homepage.DeleteCommentView;
import com.car.slave.activity.homepage.QuestionDetailActivity;
import com.car.slave.application.CzlApplication;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.base.CzlBaseAdapter;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.Comment;
import com.car.slave.util.BitmapUtil;

public class QuestionCommentListAdapter extends CzlBaseAdapter<Comment> implements DeleteCommentView.CallBack {
    public QuestionCommentListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.adapter_question_comment, null);
        }

        final Comment mData = getData().get(position);
        TextView floor = (TextView) convertView.findViewById(R.id.floor);
        final ImageView commentPic = (ImageView) convertView.findViewById(R.id.comment_pic);
        TextView commentName = (TextView) convertView.findViewById(R.id.comment_name);
        TextView replyName = (TextView) convertView.findViewById(R.id.reply_name);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        LinearLayout replyLayout = (LinearLayout) convertView.findViewById(R.id.reply_layout);
        final ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete_view);
        content.setText(mData.content);
        commentName.setText(mData.user.nickname);
        // reply_user must be non-null. An empty nickname means the comment replies to no one, so
        // the reply line is hidden.
        if (!TextUtils.isEmpty(mData.reply_user.nickname)) {
            replyLayout.setVisibility(View.VISIBLE);
            replyName.setText(mData.reply_user.nickname);
        } else {
            replyLayout.setVisibility(View.GONE);
        }
        time.setText(mData.created_at);
        // Floors count from 1: position 0 shows 1 followed by the floor suffix.
        floor.setText((position + 1) +"楼");
        if (!UserPreferences.getInstance().isLogined(context)) {
            deleteView.setVisibility(View.GONE);
        } else {
            // Ownership is decided by comparing user ids, so the stored user id must be non-null
            // while logged in.
            String id = UserPreferences.getInstance().getUser(context).user_id;
            if (id.equals(mData.user.user_id)) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        View a = convertView.findViewById(R.id.emptView);
        // Only the last row shows this extra view; every other row hides it, including a recycled
        // row that used to be last.
        if (position ==getData().size() - 1) {
            a.setVisibility(View.VISIBLE);
        } else {
            a.setVisibility(View.GONE);
        }

        commentPic.setTag(mData.user.avatar);
        if (TextUtils.isEmpty(mData.user.avatar)) {
            commentPic.setImageResource(R.drawable.pc_head_pic);
        } else {
            // The placeholder is set before loading, so a recycled row does not show the previous
            // author's avatar.
            commentPic.setImageResource(R.drawable.pc_head_pic);
            CzlApplication.getInstance().imageLoader.get(mData.user.avatar, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap responseBitmap = response.getBitmap();
                    if (responseBitmap != null && mData.user.avatar.equals(commentPic.getTag())) {
                        // The circle is sized from the avatar view's layout width rather than from
                        // the downloaded bitmap.
                        Bitmap bitmap = BitmapUtil.getCircleBitmap(context, commentPic.getLayoutParams().width, responseBitmap, "CHAT");
                        commentPic.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mData.user.avatar.equals(commentPic.getTag())) {
                        commentPic.setImageResource(R.drawable.pc_head_pic);
                    }
                }
            });
        }
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, and the popup is anchored to the window's decor
                // view at offset 0,0 with no gravity.
                SystemFunc.hideKeyboard((CzlBaseActivity) context);
                DeleteCommentView popView = new DeleteCommentView((CzlBaseActivity) context, mData.id);
                popView.showAtLocation(((CzlBaseActivity) context).getWindow().getDecorView(),
                        Gravity.NO_GRAVITY, 0, 0);
                // The popup reports to the activity, not to this adapter's own CallBack method.
                popView.setmCallBack((QuestionDetailActivity)context);
            }
        });
        return convertView;
    }

    @Override
    public void refurbishList() {

    }
}
