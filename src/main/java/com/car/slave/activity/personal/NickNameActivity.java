/*
 * Edits the user's nickname. It prefills the field from the "nick_name" extra and keeps a clear
 * button visible only while the trimmed text is non-empty. Save validates the name and sends a
 * UserEditRequest with the stored user id. On success it updates the IM nickname and returns the
 * new name under "name" with RESULT_OK.
 */
package com.car.slave.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.util.IMLoginStateUtil;
import com.car.slave.model.User;
import com.car.slave.request.UserEditRequest;

public class NickNameActivity extends CzlBaseActivity {
    private EditText nickName;
    private TextView save;
    private ImageView deleteView;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_nick_name);
        init();
    }

    @Override
    public void initView() {
        nickName = (EditText) findViewById(R.id.nick_name);
        save = (TextView) findViewById(R.id.save);
        deleteView = (ImageView) findViewById(R.id.delete_view);
    }

    @Override
    public void initViewData() {
        String name = getIntent().getStringExtra("nick_name");
        nickName.setText(name);

        // Puts the cursor after the prefilled text; if the extra is absent, setText(null) leaves
        // the field empty and the cursor goes to 0.
        nickName.setSelection(nickName.getText().length());

        // Whitespace-only text counts as empty, e.g. "  " trims to "" and hides the clear button
        // from the start.
        if ("".equals(nickName.getText().toString().trim())) {
            deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViewListener() {
        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the clear button's setText(""), so the
                // button's visibility always follows the trimmed content.
                if (TextUtils.isEmpty(nickName.getText().toString().trim())) {
                    deleteView.setVisibility(View.GONE);
                } else {
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed once and used for both checks and the request, so "  Tom " is saved as
                // "Tom".
                final String name = nickName.getText().toString().trim();
                // Empty is checked before length; length counts UTF-16 chars of the trimmed text,
                // so 10 Chinese characters pass and 11 show the too-long toast.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(NickNameActivity.this, "昵称不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (name.length() > 10) {
                    Toast.makeText(NickNameActivity.this, "昵称不能超过10个字",
                            Toast.LENGTH_SHORT).show();
                } else {
                    requestUpdateUsername(name);
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickName.setText("");
                // Hidden directly here as well as by the watcher, which also sees the now-empty
                // text.
                deleteView.setVisibility(View.GONE);
            }
        });
    }

    protected void requestUpdateUsername(final String name) {
        User user = UserPreferences.getInstance().getUser(this);
        // The user id comes from stored preferences; the last two arguments are passed as empty
        // strings.
        UserEditRequest request = new UserEditRequest(this, user.user_id, name,
                "", "");
        // Only the success path is handled here; with a null error listener, the screen stays open
        // and unchanged when the request fails.
        request.start(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The IM nickname gets the same trimmed name before the result is returned to the
                // caller.
                IMLoginStateUtil.updateUserNickname(NickNameActivity.this, name);

                Intent intent = new Intent();
                intent.putExtra("name", name);
                setResult(RESULT_OK, intent);
                finishActivityWithAnim();
            };
        }, null);
    }
}
