package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.ShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng share and sign-in SDK. No platform app is called: a share ends with the
 * code in {@link #shareCode} (200 is success, anything else a failure or cancel), a sign-in ends
 * as {@link #loginResult} says ("ok", "cancel" or "error") and hands back the user
 * {@link #loginUid} / {@link #loginName}. Results arrive on the main looper. A platform whose
 * handler was not added fails.
 */
public class UMSocialService {
	public static volatile int shareCode = Integer.getInteger("car.share.code", 200);
	public static volatile String loginResult = System.getProperty("car.login.result", "ok");
	public static volatile String loginUid = System.getProperty("car.login.uid", "stub-uid-10001");
	public static volatile String loginName = System.getProperty("car.login.name", "stub-user");
	/** The last content posted and its platform, for tests. */
	public static volatile ShareContent lastShared;
	public static volatile SHARE_MEDIA lastPlatform;

	private final String descriptor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Config config = new Config();
	private ShareContent media;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public Config getConfig() {
		return config;
	}

	public void setShareMedia(ShareContent media) {
		this.media = media;
	}

	public void postShare(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		lastShared = media;
		lastPlatform = platform;
		final int code = UMSsoHandler.isAdded(platform) ? shareCode : -1;
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<SocializeListeners.SnsPostListener> all = config.listeners();
				if (listener != null) {
					all.add(0, listener);
				}
				for (SocializeListeners.SnsPostListener l : all) {
					l.onStart();
				}
				SocializeEntity entity = new SocializeEntity(descriptor);
				for (SocializeListeners.SnsPostListener l : all) {
					l.onComplete(platform, code, entity);
				}
			}
		});
	}

	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!UMSsoHandler.isAdded(platform)) {
					listener.onError(new SocializeException("no handler for " + platform), platform);
				} else if ("cancel".equals(loginResult)) {
					listener.onCancel(platform);
				} else if ("error".equals(loginResult)) {
					listener.onError(new SocializeException("sign-in failed"), platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", loginUid);
					value.putString("openid", loginUid);
					value.putString("access_token", "token-" + loginUid);
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		handler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> info = new HashMap<String, Object>();
				if (platform == SHARE_MEDIA.QQ) {
					info.put("screen_name", loginName);
					info.put("profile_image_url", "");
				} else {
					info.put("nickname", loginName);
					info.put("headimgurl", "");
					info.put("openid", loginUid);
					info.put("unionid", loginUid);
				}
				listener.onComplete(200, info);
			}
		});
	}

	/** Settings of one service: toasts and the share listeners registered on it. */
	public static class Config {
		private final List<SocializeListeners.SnsPostListener> listeners = new ArrayList<SocializeListeners.SnsPostListener>();
		/** The stand-in shows no toasts of its own. */
		public void closeToast() {
		}

		public synchronized void registerListener(SocializeListeners.SnsPostListener listener) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		public synchronized void unregisterListener(SocializeListeners.SnsPostListener listener) {
			listeners.remove(listener);
		}

		synchronized List<SocializeListeners.SnsPostListener> listeners() {
			return new ArrayList<SocializeListeners.SnsPostListener>(listeners);
		}
	}
}
