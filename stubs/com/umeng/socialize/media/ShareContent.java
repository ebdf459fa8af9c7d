package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK: what a share carries (title, text, link, image).
 */
public class ShareContent {
	public String title;
	public String content;
	public String targetUrl;
	public UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
