/*
 * Runs QQ or WeChat OAuth login through the Umeng social SDK for one Activity and reports the
 * outcome through UmengLoginCallback. The constructor registers both platform handlers. Each login
 * call stores the callback and starts verification. A completed auth with a uid moves on to
 * getUserInfo, which maps the profile into a UmengLoginBean. Both listeners share the callback
 * field, so a later login call replaces the callback of one still running.
 */
package com.car.slave.util;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Map;

public class UmengLoginUtil {
	private final String DESCRIPTOR = "com.umeng.login";
	private final String qqAppId = "YOUR_QQ_APP_ID";
	private final String qqAppKey = "YOUR_QQ_APP_KEY";
	private final String weixinAppID = "YOUR_WEIXIN_APP_ID";
	private final String weixinAppSecret = "YOUR_WEIXIN_APP_SECRET";
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService(DESCRIPTOR);
	private UmengLoginCallback callback;
	private Activity activity ;
	public UmengLoginUtil(Activity activity){
		this.activity = activity;
		// Both platform handlers are set up here, before either login method can be called.
		initPlatform();
	}
	private void initPlatform() {
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, qqAppId,
				qqAppKey);
		qqSsoHandler.addToSocialSDK();

		UMWXHandler wxHandler = new UMWXHandler(activity, weixinAppID,
				weixinAppSecret);
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
	}

	public void qqLogin(UmengLoginCallback callback) {
		this.callback = callback;
		mController.doOauthVerify(activity, SHARE_MEDIA.QQ, UMAuthListener);
	}

	public void weixinLogin(UmengLoginCallback callback) {
		this.callback = callback;
		mController.doOauthVerify(activity, SHARE_MEDIA.WEIXIN, UMAuthListener);
	}

	private SocializeListeners.UMAuthListener UMAuthListener = new SocializeListeners.UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
			Toast.makeText(activity, "授权开始", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.start();
			}
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.error();
			}
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			String uid = value.getString("uid");
			// An empty uid shows a toast and is reported through error().
			if (!TextUtils.isEmpty(uid)) {
				getUserInfo(platform, value);
			} else {
				Toast.makeText(activity, "授权失败...", Toast.LENGTH_LONG).show();
				if (callback != null) {
					callback.error();
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			// Cancelling is reported through error(), so callers cannot tell it apart from a
			// failure.
			Toast.makeText(activity, "授权取消", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.error();
			}
		}
	};

	/**
	 * Runs only after a completed auth with a non-empty uid. The auth bundle is passed on because
	 * QQ's openid comes from it.
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final Bundle bundle) {
		mController.getPlatformInfo(activity, platform,new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (info != null) {
					UmengLoginBean bean = new UmengLoginBean();
					// compareTo returns 0 only for the same enum constant. QQ takes openid from
					// the auth bundle, defaulting to empty. Other platforms read every field from
					// the profile map, where String.valueOf turns a missing key into the text
					// "null".
					if (platform.compareTo(SHARE_MEDIA.QQ) == 0) {
						bean.headimgurl = String.valueOf(info
								.get("profile_image_url"));
						bean.nickname = String
								.valueOf(info.get("screen_name"));
						if (bundle != null)
							bean.openid = bundle.getString("openid", "");
					} else {
						bean.headimgurl = String.valueOf(info.get("headimgurl"));
						bean.nickname = String.valueOf(info.get("nickname"));
						bean.openid = String.valueOf(info.get("openid"));
						bean.unionid = String.valueOf(info.get("unionid"));
					}
					callback.success(bean) ;
				} else if (callback != null) {
					callback.error();
				}
			}
		});
	}

	/**
	 * error() covers an auth failure, a cancel, an empty uid and a null profile. start() fires
	 * when authorization begins.
	 */
	public interface UmengLoginCallback {
		public void start();

		public void success(UmengLoginBean bean);

		public void error();
	}

	/**
	 * This is a non-static inner class, so creating one needs a UmengLoginUtil instance.
	 */
	public class UmengLoginBean {
		public String nickname;
		public String headimgurl;
		public String openid;
		public String unionid;
		public Map<String, Object> infoLogon;
	}

}
