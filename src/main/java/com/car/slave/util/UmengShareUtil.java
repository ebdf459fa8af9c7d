/*
 * Posts share content to QQ, WeChat or WeChat Moments through the Umeng service looked up by the
 * descriptor com.umeng.share. Every share method follows one order. It registers the platform
 * handlers and builds the content from title, text, target URL and image. It posts the content,
 * then registers a SnsPostListener that removes itself on completion and reports the result code
 * to ShareResultListener. getInstance lazily creates the single instance and turns off the SDK's
 * toasts. The methods keep no state between calls.
 */
package com.car.slave.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.car.slave.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UmengShareUtil {


    /**
     * Once created, the instance stays referenced by this static field; the class has no other
     * fields.
     */
    private static UmengShareUtil sInstance;

    public interface ShareResultListener{
        void result(boolean shareSucess);
    }

    /**
     * synchronized, so concurrent first calls create one instance and close the SDK toasts only
     * once.
     */
    public static synchronized UmengShareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UmengShareUtil();
            UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
            controller.getConfig().closeToast();
        }
        return sInstance;
    }


	 /**
     * 加载qq扩展分享
     */
    private void addQQHandler(Activity activity) {
        // 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP KEY.
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Called from every shareQQ, so the QQ handler is added before each post.
        qqSsoHandler.addToSocialSDK();
    }
    
    /**
     * Registers two handlers with the same credentials. The first is for WeChat chat; the second
     * is marked setToCircle(true) for Moments. Both have the compression toast turned off. Every
     * WeChat share calls this, so both handlers are added each time.
     */
    private void addWXHandler(Activity activity){
         UMWXHandler wxHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
         wxHandler.addToSocialSDK();
         wxHandler.showCompressToast(false);
         UMWXHandler wxCircleHandler = new UMWXHandler(activity,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
         wxCircleHandler.setToCircle(true);
         wxCircleHandler.addToSocialSDK();
         wxCircleHandler.showCompressToast(false);
    }

    public void shareQQ(final Activity activity ,String title ,String content,String url ,int  icon,final ShareResultListener listener){
        addQQHandler(activity);
        // icon is a drawable resource ID, decoded here into the share bitmap.
        UMImage image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), icon));
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(image);
        qqShareContent.setTargetUrl(url);
        // The service is looked up by descriptor instead of being kept in a field. It is final so
        // the anonymous listener can capture it and unregister itself.
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(qqShareContent);
        // The post passes no listener; the result arrives through the config listener registered
        // next.
        mController.postShare(activity, SHARE_MEDIA.QQ, null);
        // eCode 200 counts as success and shows a toast; any other code reports false. listener is
        // called without a null check, once: it leaves the service with its result.
        mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                // 每次分享只听自己的结果
                mController.getConfig().unregisterListener(this);
               if(eCode == 200){
                   Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                   listener.result(true);
                }else{
                   listener.result(false);
                }
            }

        });
    }

    /**
     * Follows the same flow as shareQQ, with WeiXinShareContent posted to SHARE_MEDIA.WEIXIN.
     */
    public void shareWeiXin(final Activity activity ,String title ,String content ,String url ,int  icon,final ShareResultListener listener){
        addWXHandler(activity);
        UMImage image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), icon));
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setTitle(title);
        weixinContent.setShareContent(content);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(image);
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(weixinContent);
        mController.postShare(activity, SHARE_MEDIA.WEIXIN, null);
        mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                // 每次分享只听自己的结果
                mController.getConfig().unregisterListener(this);
                // listener gets true only for code 200, which also shows the success toast, and
                // false for every other code.
                if(eCode == 200){
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    listener.result(true);
                }else{
                    listener.result(false);
                }
            }

        });
    }


    /**
     * Moments share that takes a drawable resource ID as its image and posts CircleShareContent to
     * SHARE_MEDIA.WEIXIN_CIRCLE.
     */
    public void shareWeiXinCircle(final Activity activity ,String title ,String content ,String url , int  icon,final ShareResultListener listener){
        addWXHandler(activity);
        UMImage image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), icon));
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(image);
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(circleMedia);
        mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, null);
        mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                // 每次分享只听自己的结果
                mController.getConfig().unregisterListener(this);
               // Same result rule as the chat share: true only for 200, false otherwise.
               if(eCode == 200){
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    listener.result(true);
                }else{
                    listener.result(false);
                }
            }
        });
    }

    /**
     * Overload that takes a Bitmap. A null icon falls back to the R.drawable.blue_share resource,
     * so a share image is always set.
     */
    public void shareWeiXinCircle(final Activity activity ,String title ,String content ,String url , Bitmap  icon,final ShareResultListener listener){
        addWXHandler(activity);
        UMImage image;
        if(icon != null){
            image = new UMImage(activity, icon);
        }else{
            image = new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(),R.drawable.blue_share));
        }
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(content);
        circleMedia.setTargetUrl(url);
        circleMedia.setShareImage(image);
        final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(circleMedia);
        mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, null);
        mController.getConfig().registerListener(new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                // 每次分享只听自己的结果
                mController.getConfig().unregisterListener(this);
               // listener is invoked without a null check, so callers of this overload must pass
               // one as well.
               if(eCode == 200){
                    Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    listener.result(true);
                }else{
                    listener.result(false);
                }
            }
        });
    }
}
