/*
 * Signs in through QQ or WeChat via UmengLoginUtil, then exchanges the returned identity with the
 * server through OtherLoginRequest. A successful exchange saves the user, opens MainActivity,
 * finishes this screen and starts the IM session and history sync. A user the server does not
 * allow to log in gets NewUserDialogView instead, and its back callback closes this screen.
 * unionID is filled in the login callback before otherLogin reads it.
 */
package com.car.slave.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.car.slave.R;
import com.car.slave.application.SystemFunc;
import com.car.slave.base.CzlBaseActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.im.IMClient;
import com.car.slave.model.User;
import com.car.slave.request.OtherLoginRequest;
import com.car.slave.util.UmengLoginUtil;
import com.car.slave.view.NewUserDialogView;

public class OtherLoginActivity extends CzlBaseActivity implements
		NewUserDialogView.backCallBack {

	private ImageView mBack;
	private Button qqLogin;
	private Button wxLogin;
	/**
	 * Union id from the last successful login that supplied one; it is kept across attempts when a
	 * later login lacks it.
	 */
	private String unionID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_login);
		init();
	}

	@Override
	public void initView() {
		mBack = (ImageView) findViewById(R.id.back);
		qqLogin = (Button) findViewById(R.id.qqLogin);
		wxLogin = (Button) findViewById(R.id.wxLogin);

	}

	@Override
	public void initViewData() {

	}

	@Override
	public void initViewListener() {

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivityWithAnim();
			}
		});

		qqLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLoginUtil umengLoginUtil = new UmengLoginUtil(
						OtherLoginActivity.this);
				umengLoginUtil.qqLogin(new UmengLoginUtil.UmengLoginCallback() {

					@Override
					public void start() {
						// The loading dialog cannot be cancelled; error() dismisses it.
						showDialogMessage("正在加载", false);
					}

					@Override
					public void error() {
						dismissDialogMessage();
					}

					@Override
					public void success(UmengLoginUtil.UmengLoginBean loginBean) {
						if (loginBean.unionid != null) {
							unionID = loginBean.unionid;
						}
						// Type 3 marks a QQ login; the openid is sent as the account.
						otherLogin(loginBean.openid, loginBean.headimgurl,
								loginBean.nickname, 3);
					}

				});
			}
		});

		wxLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengLoginUtil umengLoginUtil = new UmengLoginUtil(
						OtherLoginActivity.this);
				umengLoginUtil.weixinLogin(new UmengLoginUtil.UmengLoginCallback() {

					@Override
					public void start() {
						showDialogMessage("正在加载", false);
					}

					@Override
					public void error() {
						dismissDialogMessage();
					}

					@Override
					public void success(UmengLoginUtil.UmengLoginBean loginBean) {
						if (loginBean.unionid != null) {
							unionID = loginBean.unionid;
						}
						// Type 2 marks a WeChat login, the only type for which the union id is
						// sent.
						otherLogin(loginBean.openid, loginBean.headimgurl,
								loginBean.nickname, 2);
					}

				});
			}
		});
	}

	private void otherLogin(String account, String avatar, String nickname,
			int type) {
		String uId = "";
		// For QQ the union id is sent as an empty string.
		if (type == 2) {
			uId = unionID;
		}
		OtherLoginRequest loginRequest = new OtherLoginRequest(this, account,
				type, avatar, nickname, uId);
		loginRequest.start(new Response.Listener<User>() {

			@Override
			public void onResponse(User response) {

				// The server decides: when login is not allowed, a prompt is shown and nothing is
				// saved.
				if (!response.user_allow_login) {
					showDialogToLogin();
				} else {
					UserPreferences.getInstance().saveUser(
							OtherLoginActivity.this, response);
					Intent intent = new Intent(OtherLoginActivity.this,
							MainActivity.class);
					startActivityWithAnim(intent);

					// RESULT_OK tells the screen that started this one that the login succeeded.
					setResult(RESULT_OK);
					finish();

					// IM login, version record and history sync run only after the user has been
					// saved.
					SystemFunc.loginIM(OtherLoginActivity.this);

					// 保存用户使用App的版本
					SystemFunc.saveUseVersion(OtherLoginActivity.this);

					// 消息防丢逻辑
					IMClient.shareInstance().syncHistoryMessages(
							OtherLoginActivity.this);
				}

			}
		}, null);
	}

	/**
	 * 拉新用户弹窗
	 */
	protected void showDialogToLogin() {
		NewUserDialogView d = new NewUserDialogView(OtherLoginActivity.this);
		d.show();
		// The listener lets back() close this screen when the dialog asks for it.
		d.setmListener(this);
	}

	@Override
	public void back() {
		finishActivityWithAnim();
	}
}
