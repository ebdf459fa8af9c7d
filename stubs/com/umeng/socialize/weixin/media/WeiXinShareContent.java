package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.ShareContent;

/**
 * Stand-in for the Umeng share SDK: content shared to a WeChat chat.
 */
public class WeiXinShareContent extends ShareContent {
}
