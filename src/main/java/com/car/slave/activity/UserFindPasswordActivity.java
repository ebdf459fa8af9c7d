/*
 * Resets a forgotten password by phone number and SMS code. The phone field is prefilled from the
 * stored user when a number is saved. The send-code button checks the phone format, asks
 * CommonData to send the SMS and starts the button's countdown. Submit checks that phone, code and
 * password are non-empty and posts them to "resetPasswd". On success the user parsed from the
 * response is stored with the submitted phone number, and the screen closes.
 */
package com.car.slave.activity;

import com.car.slave.application.CzlApplication;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.data.CommonData;
import com.car.slave.model.User;
import com.car.slave.util.CommonUtil;
import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.db.UserPreferences;
import com.car.slave.util.request.ParserJsonUtil;
import com.car.slave.util.request.RequestUtil;
import com.car.slave.util.request.ZJSONRequest;
import com.car.slave.util.structure.AbstractActivity;
import com.car.slave.view.CountDownTextView;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class UserFindPasswordActivity extends AbstractActivity {

	private ImageView mBack;
	private EditText mPhone;
	private EditText mCode;
	private CountDownTextView mSendCode;
	private EditText mPassword;
	private Button mSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_find_password);
		init();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		mPhone = (EditText) findViewById(R.id.phone);
		mCode = (EditText) findViewById(R.id.code);
		mPassword = (EditText) findViewById(R.id.password);
		mSendCode = (CountDownTextView) findViewById(R.id.sendCode);
		mSubmit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initViewData() {
		// Assumes getUser never returns null, since telephone is read without a check; only a null
		// telephone is skipped.
		User user = UserPreferences.getInstance().getUser(
				UserFindPasswordActivity.this);
		if (user.telephone != null)
			mPhone.setText(user.telephone);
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
				// The number is trimmed before CommonUtil.isPhone checks it, so surrounding spaces
				// do not cause a rejection.
				String phone = mPhone.getText().toString().trim();
				if (CommonUtil.isPhone(phone)) {
					CommonData.sendSMS(UserFindPasswordActivity.this, phone,
							false);
					// The countdown starts as soon as sendSMS is called, without waiting for that
					// call to report a result.
					mSendCode.countDown();
				} else {
					Toast.makeText(UserFindPasswordActivity.this,
							"请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					resetPassword(UserFindPasswordActivity.this, mPhone
							.getText().toString().trim(), mCode.getText()
							.toString().trim(), mPassword.getText().toString()
							.trim());
				}
			}
		});
	}

	/**
	 * Checks phone, code and password in that order and toasts only the first empty one. Only
	 * emptiness after trimming is tested here; the phone format is checked only by the send-code
	 * button.
	 */
	private boolean validate() {
		boolean isOk = false;
		if ("".equals(mPhone.getText().toString().trim())) {
			Toast.makeText(UserFindPasswordActivity.this, "请输入手机号码",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(mCode.getText().toString().trim())) {
			Toast.makeText(UserFindPasswordActivity.this, "请输入验证码",
					Toast.LENGTH_SHORT).show();
		} else if ("".equals(mPassword.getText().toString().trim())) {
			Toast.makeText(UserFindPasswordActivity.this, "请输入密码",
					Toast.LENGTH_SHORT).show();
		} else {
			isOk = true;
		}
		return isOk;
	}

	/**
	 * The arguments arrive already trimmed from the submit listener; they are sent as form POST
	 * fields telephone, auth_code and password.
	 */
	public void resetPassword(final Context context, final String telephone,
			String authCode, String password) {
		String url = Constant.host() + "resetPasswd";
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("telephone", telephone);
		params.put("auth_code", authCode);
		params.put("password", password);
		ZJSONRequest request = new ZJSONRequest(context, url,
				RequestUtil.getRequestPostParams(url, params),// 模拟表单的post提交
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LogUtil.v("找回密码结果%s", response);
						if (ParserJsonUtil.isSuccess(
								UserFindPasswordActivity.this, response)) {
							Toast.makeText(UserFindPasswordActivity.this,
									"请用新密码登陆", Toast.LENGTH_SHORT).show();
							User user = User.parserFromJson(response);
							// The parsed user's telephone is overwritten with the number that was
							// submitted, so the stored user carries the number just used to reset.
							user.telephone = telephone;
							UserPreferences.getInstance().setUser(
									UserFindPasswordActivity.this, user);
							// The screen closes only on success; after a failed response it stays
							// open with the entered values.
							finishActivityWithAnim();
						}
					}
				});
		CzlApplication.getInstance().requestQueue.add(request);
	}
}
