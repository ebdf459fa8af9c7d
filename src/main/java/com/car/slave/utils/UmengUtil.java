/*
 * Receives Umeng custom push messages and turns them into app state and optional notifications. A
 * caller first gets the shared instance with a context, then calls init, which enables the push
 * agent and registers the handler. Each message is handled on the main thread. It is tracked as a
 * click, and its extras set unread flags and fire local broadcasts. If automatic notifications are
 * allowed, a custom-layout notification is posted, and its tap action depends on the message type.
 */
package com.car.slave.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.car.slave.R;
import com.car.slave.application.CzlApplication;
import com.car.slave.activity.ReserveDetectionDetailActivity;
import com.car.slave.db.UserPreferences;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class UmengUtil {
    private static UmengUtil sInstance = new UmengUtil();

    private Context context;

    /**
     * Overwrites the stored context on every call, so the last caller's context is used for
     * notifications, intents and broadcasts; it must run before init.
     */
    public static UmengUtil getInstance(Context context) {
        sInstance.context = context;
        return sInstance;
    }

    public void init() {
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.enable();
        mPushAgent.setDebugMode(CzlApplication.debug);
        // Quiet period from 23:00 to 07:00, given as start hour, start minute, end hour, end
        // minute.
        mPushAgent.setNoDisturbMode(23, 0, 7, 0);
        mPushAgent.setMessageHandler(messageHandler);
    }
    private final UmengMessageHandler messageHandler = new UmengMessageHandler() {
        /**
         * 自定义消息的回调方法
         * */
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // Posting to the main looper keeps notification and broadcast work on the UI thread
            // whatever thread the callback arrives on.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //自定义消息的点击统计
                    UTrack.getInstance(context).trackMsgClick(msg);
                    sendBroadcast(msg);
                    if (UserPreferences.getInstance().isAutoNotification(context)) {
                        // 将自定义消息自己处理成通知形式
                        Notification notification = getCustomNotification(msg);
                        PendingIntent pIntent = getPendingIntent(msg);
                        notification.contentIntent = pIntent;
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 1 makes each new message replace the notification already
                        // shown instead of stacking.
                        manager.notify(1, notification);
                    }
                }
            });
        }


        /**
         * 自定义通知栏样式的回调方法
         * */
        @Override
        public Notification getNotification(Context context, UMessage msg) {
            return null;
        }
    };

    /**
     * 自定义消息的处理方式
     */
    private Notification getCustomNotification(UMessage msg) {
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        // Auto-cancel removes the notification once tapped; DEFAULT_ALL asks for default sound,
        // vibration and lights.
        notification.flags = notification.flags|Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Building uses the context stored by getInstance, not the callback's context.
        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, messageHandler.getLargeIcon(context, msg));
        builder.setContent(myNotificationView);
        notification.contentView = myNotificationView;
        return notification;
    }

    /**
     * Only a notify_type of OrderCheck gets a tap action, which opens
     * ReserveDetectionDetailActivity with the order_id extra; any other type, or an exception such
     * as missing extras, returns null, so the notification opens nothing.
     */
    private PendingIntent getPendingIntent(UMessage msg) {
        PendingIntent pIntent = null;
        Map<String, String> extra = msg.extra;
        try {
            if ("OrderCheck".equals(extra.get("notify_type"))) {
                Intent intent = new Intent(context, ReserveDetectionDetailActivity.class);
                intent.putExtra("orderId", extra.get("order_id"));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces
                // its extras, so after messages for orders A then B, tapping opens B.
                pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pIntent;
    }

    /**
     * Does nothing unless extras contain status. Status 4 marks my-program messages unread, and
     * any other value, e.g. 2, marks personal messages; the main activity is notified either way.
     */
    private void sendBroadcast(UMessage msg){
        Map<String, String> extra = msg.extra;
        if(extra.containsKey("status")){
            if("4".equals(extra.get("status"))){
                UserPreferences.getInstance().setMyProgramNewMessage(context,true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.car.slave.fragment.MyProgramFragment"));
            }else {
                UserPreferences.getInstance().setPersonalNewMessage(context,true);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.car.slave.fragment.PersonalCenterFragment"));
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.car.slave.activity.MainActivity"));
        }
    }
}
