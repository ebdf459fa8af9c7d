package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Umeng share SDK: a platform handler; a platform works only once its handler
 * was added.
 */
public abstract class UMSsoHandler {
	private static final Set<SHARE_MEDIA> ADDED = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

	protected abstract SHARE_MEDIA platform();

	public void addToSocialSDK() {
		ADDED.add(platform());
	}

	public static boolean isAdded(SHARE_MEDIA platform) {
		return ADDED.contains(platform);
	}
}
