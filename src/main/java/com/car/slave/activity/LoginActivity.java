/*
 * Signs a user in with a phone number and a one-time SMS code. The activity binds its views in
 * initView, pre-fills the phone field from the stored user in initViewData, and wires three
 * buttons in initViewListener. That last step dereferences the fields bound in initView, so it
 * must run after it. The send-code button requests an SMS and starts the countdown once the
 * request succeeds. The login button validates both fields and posts them to the login endpoint,
 * and a successful reply is saved as the current user before MainActivity opens and this screen
 * closes with RESULT_OK.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.model.User;
import com.car.slave.util.CommonRequestData;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.application.SystemFunc;
import com.car.slave.util.LogUtil;
import com.car.slave.util.SystemUtil;
import com.car.slave.util.TalkingDataUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CountDownTextView;

import java.util.TreeMap;

import org.json.JSONObject;

public class LoginActivity extends AbstractActivity {
    private ImageView mBack;

    /**
     * mPassword holds the SMS code the user types; login sends it as the authcode parameter, not
     * as a password.
     */
    private EditText mUsername;
    private EditText mPassword;
    /**
     * Tapping mSendCode requests a code, and countDown is called on it only after the server
     * reports success.
     */
    private CountDownTextView mSendCode;
    private Button mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        init();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);

        mUsername = (EditText) findViewById(R.id.userName);
        mPassword = (EditText) findViewById(R.id.password);
        mSendCode = (CountDownTextView) findViewById(R.id.sendCode);
        mLogin = (Button) findViewById(R.id.login);
    }

    @Override
    public void initViewData() {
        loadDefaultUserData();
    }

    @Override
    public void initViewListener() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivityWithAnim();
            }
        });

        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed like the login path, so isPhone decides on the text without
                // surrounding spaces.
                String mobile = mUsername.getText().toString().trim();
                // An invalid number stops here with a toast, so no request is sent and no progress
                // dialog is shown.
                if (!CommonUtil.isPhone(mobile)) {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is not cancelable and is closed at the start of the response
                    // listener, before the success check, so a rejected reply closes it too.
                    showDialogMessage("正在发送", false);
                    CommonRequestData.sendSMS(mobile, 2,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    dismissDialogMessage();
                                    LogUtil.v("验证码%s", response.toString());
                                    if (ParserJsonUtil.isSuccess(LoginActivity.this, response)) {
                                        Toast.makeText(LoginActivity.this, "验证码已发送请注意查收", Toast.LENGTH_SHORT).show();
                                        mSendCode.countDown();
                                    }
                                }
                            });
                }
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and login is called only when validateInput passes; login
                // receives the same trimmed values that were validated.
                if (validateInput()) {
                    SystemUtil.hideKeyboard(LoginActivity.this);
                    login(mUsername.getText().toString().trim(),
                            mPassword.getText().toString().trim());
                }
            }
        });
    }

    /**
     * 验证输入框输入是否有效
     *
     * @return 输入有效时返回 true
     */
    private boolean validateInput() {
        // Checks run in a fixed order and only the first failure is shown: empty phone, then empty
        // code, then phone format. For example, a phone of " 138 " trims to "138" and passes the
        // empty checks when a code is entered, then gets the format toast if isPhone rejects it. A
        // blank phone field shows only the first toast, even when the code is also blank.
        boolean result = false;
        String userNmae = mUsername.getText().toString().trim();
        String pwd = mPassword.getText().toString().trim();
        if ("".equals(userNmae)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }else if ("".equals(pwd)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
        }else if(!CommonUtil.isPhone(mUsername.getText().toString().trim())){
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Posts the phone, the code and the device token stored in UserPreferences. The parameters go
     * in a TreeMap, so getRequestPostParams sees them in key order: authcode, device_token,
     * mobile.
     */
    public void login(final String username, final String password) {
        String url = Constant.host() + "user/login-sms";
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", username);
        params.put("authcode", password);
        params.put("device_token", UserPreferences.getInstance().getDeviceToken(this));

        showDialogMessage("正在加载", false);
        ZJSONRequest request = new ZJSONRequest(url, RequestUtil.getRequestPostParams(url, params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtil.v("登陆结果%s", response);
                dismissDialogMessage();
                if (ParserJsonUtil.isSuccess(LoginActivity.this, response)) {
                    // Nothing below runs unless isSuccess accepts the reply, so a failed login
                    // leaves the stored user and this screen unchanged.
                    User user = User.parserFromJson(response);
                    // Overwrites username and passwd with the submitted values; the stored user
                    // holds the phone, and saveUser keeps no code.
                    user.username = username;
                    user.passwd = password;
                    UserPreferences.getInstance().saveUser(LoginActivity.this, user);
                    // The user is saved before MainActivity is started and before this activity
                    // finishes.
                    SystemFunc.saveUseVersion(LoginActivity.this);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivityWithAnim(intent);
                    TalkingDataUtil.clickEvent(LoginActivity.this, "c101");
                    // setResult is called only on this success path in this class, so a caller
                    // waiting for a result can tell a completed login from other exits.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        // The request runs on the application-wide Volley queue. login returns at once, and the
        // listener above runs when the reply arrives.
        CzlApplication.getInstance().requestQueue.add(request);
    }

    /**
     * 加载用户的缓存登录信息
     */
    private void loadDefaultUserData() {
        // getUser's result is dereferenced without a null check, so it must return an object. Only
        // a non-null username is copied into the phone field; otherwise the field stays empty.
        User user = UserPreferences.getInstance().getUser(this);
        if (null != user.username) {
            mUsername.setText(user.username);
        }
    }
}
