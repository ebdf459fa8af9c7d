/*
 * Shows the user's profile and lets them change the avatar and nickname. The avatar and nickname
 * come from the "userInfo" extra, and the avatar image is fetched and clipped to a circle. Tapping
 * the avatar row opens ImagePickerFragment, which calls onBitmap with a file path. That path is
 * previewed at once, uploaded through QiuniuUtil, saved to preferences and then sent to the server
 * by requestUpdateUserAvatar. Success there also updates IM and closes the screen. Tapping the
 * nickname opens NickNameActivity for REQUEST_NAME, and onActivityResult copies the returned
 * "name" into the label. The dialog field is shared by onBitmap and the callbacks that dismiss it.
 */
package com.car.slave.activity.personal;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.util.IMLoginStateUtil;
import com.car.slave.im.util.QiuniuUtil;
import com.car.slave.model.User;
import com.car.slave.model.UserInfo;
import com.car.slave.request.UserEditRequest;
import com.car.slave.util.BitmapUtil;
import com.car.slave.util.DialogUtil;

public class PersonalInfoActivity extends CzlBaseActivity implements ImagePickerFragment.ImagePickerListener {

    private ImageView headPic; // 头像
    private TextView otherName; // 昵称
    /**
     * Read from the "userInfo" serializable extra in onCreate; initViewData reads its nickname and
     * avatar, so the launching Intent has to supply it.
     */
    private UserInfo userInfo;
    /**
     * Request code for the nickname editor; onActivityResult ignores results that carry any other
     * code.
     */
    public static final int REQUEST_NAME=1000;
    /**
     * Created in onBitmap and dismissed later from the upload callback or the profile request
     * callbacks, so it spans two asynchronous steps.
     */
    private Dialog dialog;//上传头像弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");
        init();
    }

    @Override
    public void initView() {
        headPic = (ImageView) findViewById(R.id.header);
        otherName = (TextView) findViewById(R.id.other_name);
    }

    @Override
    public void initViewData() {
        if (userInfo.nickname != null) {
            otherName.setText(userInfo.nickname);
        }

        // A null or empty avatar URL shows the bundled default head image without any network
        // request.
        if (TextUtils.isEmpty(userInfo.avatar)) {
            headPic.setImageResource(R.drawable.pc_head_pic);
        } else {
            CzlApplication.getInstance().imageLoader.get(userInfo.avatar, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse right away with a null bitmap
                    // before the image arrives, so only a non-null bitmap replaces the picture.
                    Bitmap responseBitmap = response.getBitmap();
                    if (responseBitmap != null) {
                        // The circle is sized from the header view's layout width, so that width
                        // must be a real pixel size in the layout.
                        Bitmap bitmap=BitmapUtil.getCircleBitmap(PersonalInfoActivity.this,headPic.getLayoutParams().width,responseBitmap,"PERSONAL");
                        headPic.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    headPic.setImageResource(R.drawable.pc_head_pic);
                }
            });
        }
    }

    @Override
    public void initViewListener() {
        ((View) headPic.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePickerFragment ipp = new ImagePickerFragment();
                ipp.setListener(PersonalInfoActivity.this);
                ipp.showWithAnim(PersonalInfoActivity.this);
            }
        });

        otherName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PersonalInfoActivity.this,NickNameActivity.class);
                // The current label text goes out as "nick_name" so the editor starts from the
                // shown value.
                intent.putExtra("nick_name",otherName.getText().toString());
                startActivityForResultWithAnim(intent,REQUEST_NAME);
            }
        });
    }

    @Override
    public void onBitmap(String path) {
        // Shown before decoding so it covers both the upload and the later profile request.
        dialog = DialogUtil.getProgressDialog(this, "正在上传图片...");
        dialog.show();

        // The local file is previewed at once, before the upload finishes; if the upload fails,
        // the preview stays and only the dialog closes.
        Bitmap responseBitmap = BitmapFactory.decodeFile(path);
        Bitmap bitmap = BitmapUtil.getCircleBitmap(this, headPic.getLayoutParams().width, responseBitmap,"");
        headPic.setImageBitmap(bitmap);

        QiuniuUtil qu = new QiuniuUtil(this, path, QiuniuUtil.UploadType.IMAGE, new QiuniuUtil.UploadFileCallback() {
            @Override
            public void uploadResult(boolean success, String url) {
                if (success) {
                    // Preferences get the new URL before the server request runs, so the stored
                    // avatar changes even if that request later fails.
                    UserPreferences.getInstance().updataUserAvatar(PersonalInfoActivity.this,url);// 更新本地头像
                    requestUpdateUserAvatar(url);
                } else {
                    dialog.dismiss();
                }
            }
        });
        qu.uploadAvatar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_NAME) {
                // The label changes only when the editor returned a non-null "name" extra.
                if (data.getStringExtra("name") != null) { // 设置otherName
                    otherName.setText(data.getStringExtra("name"));
                }
        }
    }

    protected void requestUpdateUserAvatar(final String url) { // 上传头像
        User user = UserPreferences.getInstance().getUser(this);
        // Only the avatar URL is filled in here; the two other fields are sent as empty strings.
        UserEditRequest request = new UserEditRequest(this, user.user_id, "", url, "");
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On success the IM side is updated with the same URL, and then the screen closes
                // and the dialog is dismissed.
                IMLoginStateUtil.updateUserAvatar(PersonalInfoActivity.this,url);// 更新IM服务器

                finishActivityWithAnim();
                dialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        });
    }
}
