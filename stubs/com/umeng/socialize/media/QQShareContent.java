package com.umeng.socialize.media;

/**
 * Stand-in for the Umeng share SDK: content shared to QQ.
 */
public class QQShareContent extends ShareContent {
}
