/*
 * Turns push broadcasts into app actions: the extras' integer action picks the branch. Action
 * 10001 parses a JSON payload into a notification, and 10002 stores the client ID in
 * UserPreferences. In the payload branch, the JSON field type chooses which screen the
 * notification opens. The field data is parsed into a Push, whose title, content, url, id and
 * share_url fill the custom view and the intent extras.
 */
package com.car.slave.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.car.slave.R;
import com.car.slave.activity.chat.ChatActivity;
import com.car.slave.activity.homepage.WebViewActivity;
import com.car.slave.activity.personal.UserCommentActivity;
import com.car.slave.activity.personal.UserQuestionActivity;
import com.car.slave.db.UserPreferences;
import com.car.slave.model.HomeBaseMessage;
import com.car.slave.model.Push;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		System.out.println("onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				try {
					// Bytes are decoded with the platform default charset. type is required,
					// because getString throws on a missing key, while a missing data becomes an
					// empty string. A JSONException means no notification is shown.
					JSONObject obj = new JSONObject(new String(payload));
					String type = obj.getString("type");
					Push data = Push.parserFromJson(obj.optString("data"));
					showNotifition(context, data, type);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");

			System.out.println("cid=======>>"+cid);
			
			// A null or empty ID is not saved.
			if(!TextUtils.isEmpty(cid)){
				UserPreferences.getInstance().saveClientId(context, cid);
			}
			break;

		default:
			break;
		}
	}

	private void showNotifition(Context context, Push data, String type) {
		Notification notification = getCustomNotification(context, data);
		PendingIntent pIntent = getPendingIntent(context, data, type);
		notification.contentIntent = pIntent;
		NotificationManager nmanager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed ID 1 makes each new push replace the previous notification instead of
		// stacking.
		nmanager.notify(1, notification);
	}

	public Notification getCustomNotification(Context context, Push data) {
		// Auto-cancel removes the notification when it is tapped. DEFAULT_ALL turns on the default
		// sound, vibration and lights.
		Notification notification = new Notification();
		{
			notification.icon = R.drawable.ic_launcher;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_ALL;
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews myNotificationView = new RemoteViews(
				context.getPackageName(), R.layout.notification_view);
		myNotificationView.setTextViewText(R.id.notification_text, data.content);
		myNotificationView.setTextViewText(R.id.title, data.title);
		builder.setContent(myNotificationView);
		// The notification displays this RemoteViews layout, filled with the push title and
		// content.
		notification.contentView = myNotificationView;
		return notification;
	}

	private PendingIntent getPendingIntent(Context context, Push data,
			String type) {
		Intent resultIntent = null;
		if ("chat".equals(type)) {
			resultIntent = new Intent(context, ChatActivity.class);
		} else if ("comment".equals(type)) {
			resultIntent = new Intent(context, UserCommentActivity.class);
		} else if ("promotion".equals(type)) {
			resultIntent = new Intent(context, WebViewActivity.class);
			resultIntent.putExtra("type", "promotion");
			resultIntent.putExtra("url", data.url);
			resultIntent.putExtra("id", data.id);
		} else if ("article".equals(type)) {
			resultIntent = new Intent(context, WebViewActivity.class);
			HomeBaseMessage.HomeHot hot = new HomeBaseMessage.HomeHot(data.title, data.content, data.share_url);
			// The marker is joined with &, so it extends a query string already present in the
			// url.
			String u = data.url + "&type=article";
			resultIntent.putExtra("type", "article");
			resultIntent.putExtra("id", data.id);
			resultIntent.putExtra("url", u);
			resultIntent.putExtra("data", hot);
		} else if ("qa".equals(type)) {
			resultIntent = new Intent(context, UserQuestionActivity.class);
		} else {
			// An unrecognised type opens the app's launcher activity.
			resultIntent = context.getPackageManager().getLaunchIntentForPackage(
					context.getPackageName());
		}
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
		// extras with these, so the newest push's data wins.
		return PendingIntent.getActivity(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
